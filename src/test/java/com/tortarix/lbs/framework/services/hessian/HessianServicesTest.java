/*
 * Starts one embedded Jetty that holds HessianServlet serving VehicleHessianService, a filter that
 * adds a second cookie when a session is created, and a servlet that always answers 503. The tests
 * call the service through three clients: a session-keeping proxy, a failover proxy over several
 * URLs, and RemoteHessianRequestParser. They check that calls are refused until a login call
 * stores a user in the session, that each proxy keeps its own session under concurrency, that each
 * write runs once, and that failover passes over the dead address. The last test runs the parser's
 * main in a separate JVM.
 */
package com.tortarix.lbs.framework.services.hessian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caucho.hessian.client.HessianConnectionException;
import com.caucho.hessian.server.HessianServlet;
import com.tortarix.lbs.framework.services.hessian.client.RemoteHessianRequestParser;
import com.tortarix.lbs.framework.services.hessian.client.session.HessianProxyServiceFactoryBean;
import com.tortarix.lbs.framework.services.hessian.client.session.SessionHessianProxyFactoryBean;
import com.tortarix.lbs.framework.services.hessian.server.IHessianBaseService;
import com.tortarix.lbs.framework.utils.GZipUtil;
import com.tortarix.lbs.framework.utils.XmlUtil;
import com.tortarix.lbs.testing.LocalWebServer;
import com.tortarix.lbs.testing.MainProcess;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BasicServiceImpl behind Hessian's HessianServlet in an embedded Jetty, with the project's
 * Spring context in the same web application, and the three Hessian clients.
 */
public class HessianServicesTest {

	/**
	 * Asks for page 1 with 2 rows per page. Over the five vehicles this gives total 5, two vehicle
	 * elements and 3 pages.
	 */
	private static final String LIST = "<request server=\"vehicleService\"><data type=\"listVehicles\">"
			+ "<vehicle page=\"1\" size=\"2\"/></data></request>";
	/**
	 * Shared between DeadServlet and the failover test, which resets it before counting.
	 */
	private static final AtomicInteger deadHits = new AtomicInteger();
	private static LocalWebServer web;
	private static String url;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Sets a second cookie beside the session's, as a balancer's route would. */
	public static class RouteFilter implements Filter {
		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
			// Only a request that arrives without a session gets the route cookie and a new
			// session, so the response that opens a session sets two cookies.
			if (((HttpServletRequest) req).getSession(false) == null) {
				((HttpServletResponse) resp).addCookie(new Cookie("route", "a"));
				((HttpServletRequest) req).getSession(true);
			}
			chain.doFilter(req, resp);
		}

		public void destroy() {
		}
	}

	/** A service address that always fails, and counts how often it is tried. */
	public static class DeadServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Counted before failing, so a test can tell how many times this address was tried.
			deadHits.incrementAndGet();
			resp.sendError(503);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		web = new LocalWebServer("/lbs", "classpath:applicationContext.xml classpath:dispatch-test.xml");
		ServletHolder hessian = new ServletHolder(new HessianServlet());
		// home-class names the object HessianServlet serves, and home-api names the interface that
		// clients see.
		hessian.setInitParameter("home-class", VehicleHessianService.class.getName());
		hessian.setInitParameter("home-api", IHessianBaseService.class.getName());
		web.context.addServlet(hessian, "/hessian/basicService");
		web.context.addFilter(new FilterHolder(new RouteFilter()), "/hessian/basicService", EnumSet.of(DispatcherType.REQUEST));
		web.context.addServlet(new ServletHolder(new DeadServlet()), "/hessian/dead");
		url = web.start() + "/hessian/";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		web.server.stop();
	}

	private static IHessianBaseService sessionProxy() {
		// Each call builds a fresh factory, so each proxy holds its own server session.
		// afterPropertiesSet must run after the URL and interface are set and before getObject.
		SessionHessianProxyFactoryBean factory = new SessionHessianProxyFactoryBean();
		factory.setServiceUrl(url + "basicService");
		factory.setServiceInterface(IHessianBaseService.class);
		factory.afterPropertiesSet();
		return (IHessianBaseService) factory.getObject();
	}

	@Test
	public void remoteParserAnswersOnceTheSessionHoldsAUser() throws Exception {
		IHessianBaseService remote = sessionProxy();
		RemoteHessianRequestParser parser = new RemoteHessianRequestParser();
		parser.setRemoteBean(remote);
		parser.init();
		Document list = XmlUtil.StringTodocument(LIST);

		// Before login, every path is refused with -1: the string request, the Document request,
		// objectService and validSession.
		Element refused = XmlUtil.StringTodocument(parser.request(LIST, null)).getRootElement();
		assertEquals("-1", refused.attributeValue("result"));
		assertEquals("-1", parser.request(list, null).getRootElement().element("data").attributeValue("result"));
		assertEquals(-1, remote.objectService("giveMeMoney", new Object[0]));
		assertFalse(remote.validSession("cookie"));

		// login stores the user in this proxy's session, and from then on the same calls succeed.
		assertEquals("ok", remote.objectService("login", new Object[] { "admin" }));
		assertEquals(1000, remote.objectService("giveMeMoney", new Object[0]));
		assertTrue(remote.validSession("cookie"));

		Element data = XmlUtil.StringTodocument(parser.request(LIST, null)).getRootElement().element("data");
		assertEquals("5", data.attributeValue("total"));
		assertEquals(2, data.elements("vehicle").size());
		data = parser.request(list, null).getRootElement().element("data");
		// The Document form also reports pages: 5 vehicles at 2 per page make 3.
		assertEquals("3", data.attributeValue("pages"));

		// The last argument picks the packing. With 1, the answer is Base64 text that GZipUtil
		// mode 1 decompresses. With 2, mode 2 turns the answer back into exactly what mode 0
		// returns.
		String packed = remote.xmlService("cookie", LIST, 1);
		assertTrue(packed.matches("[A-Za-z0-9+/=]+"));
		assertTrue(GZipUtil.decompress(packed, 1).contains("plate=\"A002\""));
		assertEquals(remote.xmlService("cookie", LIST, 0), GZipUtil.decompress(remote.xmlService("cookie", LIST, 2), 2));

		// An unknown server name gives result -5 from both the string service and the Document
		// service.
		String unknown = remote.xmlService("cookie", "<request server=\"nobody\"><data type=\"x\"/></request>", 0);
		assertEquals("-5", XmlUtil.StringTodocument(unknown).getRootElement().element("data").attributeValue("result"));
		Document unknownDoc = remote.docService("cookie",
				XmlUtil.StringTodocument("<request server=\"nobody\"><data type=\"x\"/></request>"), 0);
		assertEquals("-5", unknownDoc.getRootElement().element("data").attributeValue("result"));

		// methodAdapter answers -4 for the name "x" and -5 for "noSuch".
		String shortName = (String) remote.objectService("methodAdapter", new Object[] { "x", new Object[0] });
		assertTrue(shortName, shortName.contains("result=\"-4\""));
		String noMethod = (String) remote.objectService("methodAdapter", new Object[] { "noSuch", new Object[0] });
		assertTrue(noMethod, noMethod.contains("result=\"-5\""));
		try {
			// A method that Object declares cannot be called, and the client gets a
			// HessianConnectionException.
			remote.objectService("toString", new Object[0]);
			fail("Object's methods are not remote");
		} catch (HessianConnectionException expected) {
		}
	}

	@Test
	public void concurrentCallsEachKeepTheirOwnSession() throws Exception {
		IHessianBaseService user = sessionProxy();
		// stranger never logs in, so its calls are refused. Its exceptions are ignored because
		// only the user's answers are checked.
		final IHessianBaseService stranger = sessionProxy();
		user.objectService("login", new Object[] { "admin" });
		Thread other = new Thread() {
			public void run() {
				for (int i = 0; i < 300; i++) {
					try {
						stranger.xmlService("cookie", LIST, 0);
					} catch (Exception e) {
					}
				}
			}
		};
		other.start();
		for (int i = 0; i < 300; i++) {
			Element data = XmlUtil.StringTodocument(user.xmlService("cookie", LIST, 0)).getRootElement().element("data");
			// All 300 of the user's answers must still show total 5, which they would not if the
			// stranger's refused session leaked into the user's calls.
			assertEquals(data.asXML(), "5", data.attributeValue("total"));
		}
		other.join();
	}

	@Test
	public void xmlServiceRunsEachWriteOnce() throws Exception {
		IHessianBaseService remote = sessionProxy();
		remote.objectService("login", new Object[] { "admin" });
		// %d gives plates H1 to H3, which are not among the five listed vehicles.
		String add = "<request server=\"vehicleService\"><data type=\"addVehicle\"><vehicle plate=\"H%d\" speed=\"1\"/>"
				+ "</data></request>";
		for (int i = 1; i <= 3; i++) {
			Element added = XmlUtil.StringTodocument(remote.xmlService("cookie", String.format(add, i), 0))
					.getRootElement().element("data").element("vehicle");
			assertEquals("添加成功!", added.attributeValue("msg"));
		}
		Element data = XmlUtil.StringTodocument(remote.xmlService("cookie", LIST, 0)).getRootElement().element("data");
		// Three adds on top of five must give 8; a higher total would mean an add ran twice.
		assertEquals("8", data.attributeValue("total"));
		for (int i = 1; i <= 3; i++) {
			// Deleting with the same models brings the table back to its five vehicles for the
			// other tests.
			remote.xmlService("cookie", String.format(add, i).replace("addVehicle", "deleteVehicle"), 0);
		}
		data = XmlUtil.StringTodocument(remote.xmlService("cookie", LIST, 0)).getRootElement().element("data");
		assertEquals("5", data.attributeValue("total"));
	}

	private static IHessianBaseService failover(String... urls) throws Exception {
		HessianProxyServiceFactoryBean factory = new HessianProxyServiceFactoryBean();
		factory.setServiceInterface(IHessianBaseService.class);
		factory.setServiceUrls(Arrays.asList(urls));
		factory.afterPropertiesSet();
		return (IHessianBaseService) factory.getObject();
	}

	@Test
	public void severalUrlsFailOverToTheLiveOneAndTryItFirstAfterwards() throws Exception {
		// dead is listed first, so the first call has to fail over.
		IHessianBaseService remote = failover(url + "dead", url + "basicService");
		deadHits.set(0);
		// The first call tries dead once, then basicService. It gets -1 because this proxy never
		// logged in.
		assertEquals(-1, remote.objectService("giveMeMoney", new Object[0]));
		assertEquals(1, deadHits.get());
		// The second call goes straight to the live URL, so the dead count stays at 1.
		assertEquals(-1, remote.objectService("giveMeMoney", new Object[0]));
		assertEquals(1, deadHits.get());

		VehicleHessianService.pings.set(0);
		// With the same URL listed twice, ping reaches the service exactly once, so a successful
		// call is not repeated on the next URL.
		assertNull(failover(url + "basicService", url + "basicService").objectService("ping", new Object[0]));
		assertEquals(1, VehicleHessianService.pings.get());
		try {
			// When every URL fails, the call ends in HessianConnectionException.
			failover(url + "dead").objectService("giveMeMoney", new Object[0]);
			fail("every server failed");
		} catch (HessianConnectionException expected) {
		}
	}

	@Test
	public void remoteHessianRequestParserMainFindsTheFactory() throws Exception {
		MainProcess main = new MainProcess(RemoteHessianRequestParser.class, tmp.newFile("main.log"));
		try {
			assertTrue(main.waitFor("Start using spring hessian proxy."));
			// Polls up to 100 times at 100 ms, about ten seconds in all, and stops early if the
			// process exits or logs an exception.
			for (int i = 0; i < 100 && main.process.isAlive() && !main.output().contains("Exception"); i++) {
				Thread.sleep(100);
			}
			assertTrue(main.output(), !main.output().contains("Exception"));
		} finally {
			main.process.destroy();
		}
	}
}
