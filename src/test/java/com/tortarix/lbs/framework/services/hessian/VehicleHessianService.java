package com.tortarix.lbs.framework.services.hessian;

import com.tortarix.lbs.framework.services.hessian.server.impl.BasicServiceImpl;

/**
 * The test application's remote service: BasicServiceImpl with a login that puts the user in the
 * HTTP session, reached through objectService.
 */
public class VehicleHessianService extends BasicServiceImpl {

	public String login(String user) {
		getHttpRequest().getSession(true).setAttribute("user", user);
		return "ok";
	}
}
