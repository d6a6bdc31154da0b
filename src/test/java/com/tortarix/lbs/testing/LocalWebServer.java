package com.tortarix.lbs.testing;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.web.context.ContextLoaderListener;

/**
 * An embedded Jetty on loopback with one web application (sessions on), optionally with a Spring
 * context loaded by ContextLoaderListener as a deployed application would have it.
 */
public class LocalWebServer {

	public final Server server = new Server();
	public final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
	private final SelectChannelConnector connector = new SelectChannelConnector();

	public LocalWebServer(String contextPath, String springConfig) {
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		context.setContextPath(contextPath);
		if (springConfig != null) {
			context.setInitParameter("contextConfigLocation", springConfig);
			context.addEventListener(new ContextLoaderListener());
		}
		server.setHandler(context);
	}

	/** Starts the server and gives the application's base address. */
	public String start() throws Exception {
		server.start();
		return "http://127.0.0.1:" + connector.getLocalPort() + context.getContextPath();
	}
}
