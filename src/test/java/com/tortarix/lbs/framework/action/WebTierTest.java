/*
 * Starts one embedded Jetty for the whole class. It holds the Struts2 filter on *.action and plain
 * servlets that log in and report session state, and the tests call the actions over real HTTP.
 * Each test logs in through /login and sends the returned session id back as a JSESSIONID cookie,
 * so the actions see the session a login would fill. The tests cover the parse, grid, JSON, proxy
 * and check actions, and how the interceptor handles a session that lacks the web-session mark.
 */
package com.tortarix.lbs.framework.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.utils.FileHelper;
import com.tortarix.lbs.framework.utils.SpringBUtils;
import com.tortarix.lbs.framework.utils.XmlUtil;
import com.tortarix.lbs.testing.LocalWebServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.dispatcher.filter.StrutsPrepareAndExecuteFilter;
import org.dom4j.Element;
import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BaseAction and SystemDefaultInterceptor in their real host: the Struts2 filter in an embedded
 * Jetty, the actions taken from Spring (web-test.xml) and mapped in the test struts.xml.
 */
public class WebTierTest {

	/**
	 * Shared by all tests. startServer starts it once and stopServer stops it.
	 */
	private static LocalWebServer web;
	/**
	 * The context root URL that start() returns; every request path is appended to it.
	 */
	private static String base;

	/** Stands for the application's login page: it fills the session as a login would. */
	public static class LoginServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		/**
		 * Answers with the session id, which the client then sends as its cookie. The web
		 * parameter decides whether the interceptor will let this session through.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			HttpSession session = req.getSession(true);
			session.setAttribute("user", "admin");
			// check.action compares against this code; a request with "ab12" in lower case still
			// gets true.
			session.setAttribute("RandomCheckCode", "AB12");
			if (req.getParameter("web") != null) {
				session.setAttribute(Constants.WEB_SESSION, "admin");
			}
			resp.getWriter().print(session.getId());
		}
	}

	/** Tells whether the request still belongs to a live session, and serves a page to proxy. */
	public static class PageServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("text/plain;charset=UTF-8");
			// One servlet class serves two mappings, and getServletPath tells them apart.
			// getSession(false) does not create a session, so it only reports one that already
			// exists.
			if (req.getServletPath().equals("/session")) {
				resp.getWriter().print(req.getSession(false) == null ? "no session" : "live session");
			} else {
				resp.getWriter().print("third party page");
			}
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		web = new LocalWebServer("/lbs",
				"classpath:applicationContext.xml classpath:dispatch-test.xml classpath:web-test.xml");
		ServletContextHandler context = web.context;
		// Only REQUEST dispatches pass through Struts2, so the actions run only when a *.action
		// URL is requested directly.
		context.addFilter(StrutsPrepareAndExecuteFilter.class, "*.action", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new LoginServlet()), "/login");
		context.addServlet(new ServletHolder(new PageServlet()), "/page");
		context.addServlet(new ServletHolder(new PageServlet()), "/session");
		// Jetty runs filters only for a request that some servlet maps
		context.addServlet(DefaultServlet.class, "/");
		base = web.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		web.server.stop();
	}

	private static HttpURLConnection open(String path, String session) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a test can see the interceptor's 302 and its Location
		// header.
		conn.setInstanceFollowRedirects(false);
		if (session != null) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Reads the whole body as UTF-8. For an error status, getInputStream throws an IOException
		// instead.
		return new String(FileHelper.inputStreamToByte(conn.getInputStream()), "UTF-8");
	}

	private static String get(String path, String session) throws IOException {
		HttpURLConnection conn = open(path, session);
		// Fails the test on any status other than 200, before the body is read.
		assertEquals(200, conn.getResponseCode());
		return read(conn);
	}

	private static String login() throws IOException {
		// web=1 makes the login also set the web-session mark that the interceptor requires.
		return get("/login?web=1", null);
	}

	@Test
	public void parseXmlStringBuildsTheRequestAndAnswersItsXml() throws Exception {
		String session = login();
		// xmlStr decodes to speed=1&note=a=b, so a value that contains "=" still reaches the
		// request. The answer's type is listVehicles and it holds all five vehicles.
		HttpURLConnection conn = open("/parse.action?PLATE=A002&xmlStr=speed%3D1%26note%3Da%3Db", session);
		assertEquals("text/xml;charset=UTF-8", conn.getContentType().replace(" ", ""));
		Element data = XmlUtil.StringTodocument(read(conn)).getRootElement().element("data");
		assertEquals("listVehicles", data.attributeValue("type"));
		assertEquals(5, data.elements("vehicle").size());

		// This request names its server and type itself; vehicle A002 has speed 20.
		data = XmlUtil.StringTodocument(get("/parse.action?serverName=vehicleService&typeName=getVehicle&Plate=A002",
				session)).getRootElement().element("data");
		assertEquals("getVehicle", data.attributeValue("type"));
		assertEquals("20", data.element("vehicle").attributeValue("speed"));

		data = XmlUtil.StringTodocument(get("/parse.action?typeName=getVehicle&xmlStr=plate%3DA004%26note%3Da%3Db",
				session)).getRootElement().element("data");
		assertEquals("40", data.element("vehicle").attributeValue("speed"));

		// Page 2 with 2 rows per page skips A001 and A002, so A003 comes first, while total still
		// counts all 5.
		data = XmlUtil.StringTodocument(get("/parse.action?condition.page=2&condition.rows=2", session))
				.getRootElement().element("data");
		assertEquals("5", data.attributeValue("total"));
		assertEquals("A003", ((Element) data.elements("vehicle").get(0)).attributeValue("plate"));

		data = XmlUtil.StringTodocument(get("/direct.action?typeName=noSuchType", session)).getRootElement()
				.element("data");
		// An unknown type gives result -6 through direct.action.
		assertEquals("-6", data.attributeValue("result"));
	}

	@Test
	public void gridXmlWithAndWithoutCounts() throws Exception {
		String session = login();
		String grid = get("/grid.action?condition.page=2&condition.rows=2", session);
		// For listVehicles the online counts are 0. The third vehicle, A003, is the first row on
		// page 2 and has row id 3.
		assertTrue(grid, grid.startsWith("<?xml version='1.0' encoding='utf-8'?><rows><page>2</page><total>5</total>"
				+ "<isonline>0</isonline><isnotonline>0</isnotonline><row id=\"3\">"));
		assertTrue(grid, grid.contains("<cell>A003</cell>") && grid.contains("<cell>30</cell>"));
		// Without a condition, page and total are both 0. The isonline value of 2 and isnotonline
		// value of 3 are the fixed values that countOnline adds.
		grid = get("/grid.action?typeName=countOnline", session);
		assertTrue(grid, grid.contains("<page>0</page><total>0</total><isonline>2</isonline><isnotonline>3</isnotonline>"));
	}

	@Test
	public void jsonOfTheListAndOfTheObject() throws Exception {
		String session = login();
		String list = get("/list.action?condition.page=1&condition.rows=2", session);
		// Page 1 with 2 rows per page holds only A001 and A002, so A003 must not appear.
		assertTrue(list, list.startsWith("[{") && list.contains("\"plate\":\"A002\"") && !list.contains("A003"));
		String object = get("/object.action?condition.page=1&condition.rows=1", session);
		assertTrue(object, object.contains("\"server\":\"vehicleService\""));
		assertTrue(object, object.contains("\"total\":\"5\"") && object.contains("\"result\":\"1\""));
		assertTrue(object, object.contains("\"list\":[{") && object.contains("\"plate\":\"A001\""));
	}

	@Test
	public void proxy3rdServerStreamsAPageOrSaysWhatIsMissing() throws Exception {
		String session = login();
		// Until the proxy host list names this server, the proxy refuses the URL and repeats it in
		// the refusal text.
		assertEquals("代理服务不允许访问目标地址,url=" + base + "/page", get("/proxy.action?url=" + base + "/page", session));
		((Constants) SpringBUtils.getBean("webConstants")).setProxyHosts("other:80, " + new URL(base).getAuthority());
		assertEquals("third party page", get("/proxy.action?url=" + base + "/page", session));
		// Same host and path on another port: the port is part of the match, so this URL is
		// refused.
		String elsewhere = "http://127.0.0.1:1" + new URL(base).getPath() + "/page";
		assertEquals("代理服务不允许访问目标地址,url=" + elsewhere, get("/proxy.action?url=" + elsewhere, session));
		assertEquals("代理服务缺少目标地址url参数", get("/proxy.action", session));
		String check = get("/check.action?code=ab12", session);
		assertEquals("true", check);
		HttpURLConnection conn = open("/check.action?code=xx", session);
		assertEquals("false", read(conn));
		assertEquals("no-store", conn.getHeaderField("Cache-Control"));
	}

	@Test
	public void interceptorTurnsAwayASessionWithoutWebSession() throws Exception {
		String session = get("/login", null);
		HttpURLConnection ajax = open("/parse.action", session);
		// X-Requested-With marks the request as an Ajax call. Instead of a redirect it gets status
		// 200, an "isLogined: noLogin" header and an empty body.
		ajax.setRequestProperty("X-Requested-With", "XMLHttpRequest");
		assertEquals(200, ajax.getResponseCode());
		assertEquals("noLogin", ajax.getHeaderField("isLogined"));
		assertEquals("", read(ajax));
		// The turned-away session no longer exists afterwards.
		assertEquals("no session", get("/session", session));

		session = get("/login", null);
		assertEquals("live session", get("/session", session));
		HttpURLConnection plain = open("/grid.action", session);
		assertEquals(302, plain.getResponseCode());
		// A plain request is redirected to the application's index page and carries no isLogined
		// header; that session also ends.
		assertTrue(plain.getHeaderField("Location").endsWith("/lbs/index.html"));
		assertNull(plain.getHeaderField("isLogined"));
		assertEquals("no session", get("/session", session));
	}
}
