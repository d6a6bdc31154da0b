package com.common.ajax.server;

import com.tortarix.lbs.framework.services.hessian.server.impl.BasicServiceImpl;

import org.apache.axis2.context.MessageContext;

/**
 * The test application's SOAP service: BasicServiceImpl with a login that puts the user in the
 * service context of the caller's session. Axis2 publishes only the methods a POJO class declares
 * itself, so xmlService is declared here and hands on to BasicServiceImpl's.
 */
public class VehicleSoapService extends BasicServiceImpl {

	@Override
	public String xmlService(String cookie, String xmlDoc, int compress) throws Exception {
		return super.xmlService(cookie, xmlDoc, compress);
	}

	public String login(String user) {
		MessageContext.getCurrentMessageContext().getServiceContext().setProperty("user", user);
		return "ok";
	}
}
