package com.common.ajax.server;

import static org.junit.Assert.assertEquals;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.utils.XmlUtil;
import com.tortarix.lbs.testing.LocalWebServer;

import javax.xml.namespace.QName;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.axis2.transport.http.AxisServlet;
import org.dom4j.Element;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * RequestSOAPParser against BasicServiceImpl (the test application's subclass) deployed as an
 * Axis2 POJO service in an AxisServlet on an embedded Jetty.
 */
public class SoapDispatchTest {

	/**
	 * Asks for page 1 of size 2 over the five vehicles, so answers show total 5, pages 3 and plate
	 * A001 first.
	 */
	private static final String LIST = "<request server=\"vehicleService\"><data type=\"listVehicles\">"
			+ "<vehicle page=\"1\" size=\"2\"/></data></request>";
	private static ClassPathXmlApplicationContext context;
	private static LocalWebServer web;
	private static Constants constant;

	@BeforeClass
	public static void startServer() throws Exception {
		context = new ClassPathXmlApplicationContext("applicationContext.xml", "dispatch-test.xml");
		web = new LocalWebServer("/axis2", null);
		web.context.addServlet(new ServletHolder(new AxisServlet()), "/services/*");
		String base = web.start();
		ConfigurationContext axis = (ConfigurationContext) web.context.getServletContext().getAttribute(
				AxisServlet.CONFIGURATION_CONTEXT);
		AxisService service = AxisService.createService(VehicleSoapService.class.getName(), axis.getAxisConfiguration());
		// Transport-session scope gives each HTTP session its own service context, so the user
		// stored by login is seen by later calls in the same session.
		service.setScope(org.apache.axis2.Constants.SCOPE_TRANSPORT_SESSION);
		axis.getAxisConfiguration().addService(service);

		constant = new Constants();
		// The endpoint is built from the base URL that start returned plus the service's
		// registered name.
		constant.setEndpoint(base + "/services/" + service.getName());
		constant.setNameSpace(service.getSchemaTargetNamespace());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Jetty is stopped before Spring is closed.
		web.server.stop();
		context.close();
	}

	@Test
	public void soapRequestsAnswerOnceTheServiceContextHoldsAUser() throws Exception {
		RequestSOAPParser parser = new RequestSOAPParser();
		parser.setConstant(constant);
		// init runs after setConstant, so the Constants object is in place by then.
		parser.init();
		SessionMap session = new SessionMap(RequestDispatchTest.newHttpSession());

		// Before login the service context holds no user, so the root of the answer carries result
		// -1.
		Element refused = XmlUtil.StringTodocument(parser.request(LIST, session)).getRootElement();
		assertEquals("-1", refused.attributeValue("result"));

		// The parser keeps its RPCServiceClient in the session under "rpcClient". Reusing that
		// client sends login in the same transport session that xmlService uses.
		RPCServiceClient client = (RPCServiceClient) session.getAttribute("rpcClient");
		// The action is set to urn:login for this one call and switched back to urn:xmlService
		// afterwards, because the parser's later requests use this same client.
		client.getOptions().setAction("urn:login");
		Object[] login = client.invokeBlocking(new QName(constant.getNameSpace(), "login"), new Object[] { "admin" },
				new Class<?>[] { String.class });
		assertEquals("ok", login[0]);
		client.getOptions().setAction("urn:xmlService");

		// After login, the String form answers total 5 with two vehicles, and the Document form
		// answers pages 3 with A001 first.
		Element data = XmlUtil.StringTodocument(parser.request(LIST, session)).getRootElement().element("data");
		assertEquals("5", data.attributeValue("total"));
		assertEquals(2, data.elements("vehicle").size());
		data = parser.request(XmlUtil.StringTodocument(LIST), session).getRootElement().element("data");
		assertEquals("3", data.attributeValue("pages"));
		assertEquals("A001", data.element("vehicle").attributeValue("plate"));
	}
}
