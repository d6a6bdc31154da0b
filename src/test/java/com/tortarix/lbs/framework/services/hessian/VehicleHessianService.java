package com.tortarix.lbs.framework.services.hessian;

import com.tortarix.lbs.framework.services.hessian.server.impl.BasicServiceImpl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The test application's remote service: BasicServiceImpl with a login that puts the user in the
 * HTTP session, and a ping, reached through objectService.
 */
public class VehicleHessianService extends BasicServiceImpl {

	public String login(String user) {
		getHttpRequest().getSession(true).setAttribute("user", user);
		return "ok";
	}

	public static final AtomicInteger pings = new AtomicInteger();

	/** A remote method that answers nothing; counts its calls. */
	public void ping() {
		pings.incrementAndGet();
	}
}
