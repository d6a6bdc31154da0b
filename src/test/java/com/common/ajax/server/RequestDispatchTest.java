/*
 * Integration tests that start a Spring context from applicationContext.xml and dispatch-test.xml,
 * then send request documents through the requestLocalParser bean, using a fresh logged-in session
 * for each test. The call helper wraps a type and a model in a request to vehicleService and
 * returns the reply's data element. Tests then check its attributes and children for paging, bean,
 * map and JSON rendering, add/modify/delete results, batches and error codes. The context and
 * parser are static and shared by all tests, so data changed by one test stays changed for the
 * tests after it. The batch test alters only the speeds of A001 and A002, which the other checks
 * do not read.
 */
package com.common.ajax.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.framework.dao.impl.VehicleDAO;
import com.tortarix.lbs.framework.utils.XmlUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * XML request dispatch and the iBATIS DAO, through the main config's RequestParser and
 * RequestLocalParser and the test application's VehicleService (dispatch-test.xml).
 */
public class RequestDispatchTest {

	/**
	 * Built once by startContext before any test runs and closed by closeContext after all of
	 * them.
	 */
	private static ClassPathXmlApplicationContext context;
	private static IRequest parser;
	/**
	 * logIn replaces this before each test, and errorDocuments replaces it midway to drop the
	 * login; call always uses the current value.
	 */
	private SessionMap session;

	@BeforeClass
	public static void startContext() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml", "dispatch-test.xml");
		parser = (IRequest) context.getBean("requestLocalParser");
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	/** A servlet session kept in a map, as a container would give it. */
	static HttpSession newHttpSession() {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getAttribute")) {
							return attributes.get(args[0]);
						} else if (method.getName().equals("setAttribute")) {
							attributes.put((String) args[0], args[1]);
						} else if (method.getName().equals("removeAttribute")) {
							attributes.remove(args[0]);
						} else if (method.getName().equals("getId")) {
							// The id comes from the map's identity hash, so each proxy normally
							// reports its own id.
							return "session-" + System.identityHashCode(attributes);
						}
						return null;
					}
				});
	}

	@Before
	public void logIn() {
		session = new SessionMap(newHttpSession());
		session.setAttribute("user", "admin");
	}

	/**
	 * Builds the request by string concatenation, so type and model must already be well-formed
	 * XML text; only the reply's data element is returned.
	 */
	private Element call(String type, String model) throws Exception {
		Document doc = XmlUtil.StringTodocument("<request server=\"vehicleService\"><data type=\"" + type + "\">" + model
				+ "</data></request>");
		return parser.request(doc, session).getRootElement().element("data");
	}

	@SuppressWarnings("unchecked")
	private static List<Element> rows(Element data) {
		return data.elements();
	}

	@Test
	public void listQueryWithPageSizeAndTopage() throws Exception {
		// Page 2 with size 2 over five vehicles gives total 5 and pages ceil(5/2) = 3. The rows
		// are the 3rd and 4th, so the first one is id 3, plate A003.
		Element data = call("listVehicles", "<vehicle page=\"2\" size=\"2\"/>");
		assertEquals("0", data.attributeValue("result"));
		assertEquals("5", data.attributeValue("total"));
		assertEquals("3", data.attributeValue("pages"));
		assertEquals(2, rows(data).size());
		Element third = rows(data).get(0);
		assertEquals("vehicle", third.getName());
		assertEquals("3", third.attributeValue("id"));
		assertEquals("A003", third.attributeValue("plate"));
		assertEquals("30", third.attributeValue("speed"));

		// topage 2, starting at page 1 with size 2, returns pages 1 through 2, which is 4 rows.
		assertEquals(4, rows(call("listVehicles", "<vehicle page=\"1\" size=\"2\" topage=\"2\"/>")).size());
		// With no paging attributes, all five rows come back and no total attribute is written.
		Element all = call("listVehicles", "<vehicle/>");
		assertNull(all.attributeValue("total"));
		assertEquals(5, rows(all).size());

		// listPlates rows carry only the plate attribute; the fifth one is A005.
		Element plates = rows(call("listPlates", "<vehicle page=\"1\" size=\"5\"/>")).get(4);
		assertEquals(1, plates.attributeCount());
		assertEquals("A005", plates.attributeValue("plate"));
	}

	@Test
	public void beanMapNamedElementAndJsonHelpers() throws Exception {
		// getVehicle answers with the vehicle matching the plate; an unknown plate produces an
		// empty data element, not an error code.
		Element one = rows(call("getVehicle", "<vehicle plate=\"A003\"/>")).get(0);
		assertEquals("30", one.attributeValue("speed"));
		assertEquals(0, rows(call("getVehicle", "<vehicle plate=\"none\"/>")).size());

		// Page 3 of size 2 leaves only the fifth vehicle, and the rows written for listMaps have
		// no speed attribute.
		Element maps = call("listMaps", "<vehicle page=\"3\" size=\"2\"/>");
		assertEquals("3", maps.attributeValue("pages"));
		assertEquals(1, rows(maps).size());
		Element fifth = rows(maps).get(0);
		assertEquals("vehicle", fifth.getName());
		assertEquals("5", fifth.attributeValue("id"));
		assertEquals("A005", fifth.attributeValue("plate"));
		assertNull(fifth.attributeValue("speed"));

		// listNamed names the first row element "first" and each later one "other".
		List<Element> named = rows(call("listNamed", "<vehicle/>"));
		assertEquals(Arrays.asList("first", "other", "other", "other", "other"),
				Arrays.asList(named.get(0).getName(), named.get(1).getName(), named.get(2).getName(),
						named.get(3).getName(), named.get(4).getName()));
		// The plate is compared in lower case, so either case passes.
		assertEquals("a001", named.get(0).attributeValue("plate").toLowerCase());

		// listJson puts a JSON array in the data element's text and keeps total as an attribute.
		// Size 2 means A002 is in the array and A003 is not.
		Element json = call("listJson", "<vehicle page=\"1\" size=\"2\"/>");
		assertEquals("5", json.attributeValue("total"));
		String text = json.getText();
		assertTrue(text, text.startsWith("[{") && text.contains("\"plate\":\"A002\"") && !text.contains("A003"));
	}

	@Test
	public void addModifyDeleteAnswerInTheResultMap() throws Exception {
		// The new vehicle follows the five existing ones, so both result and id read 6.
		Element added = rows(call("addVehicle", "<vehicle plate=\"B001\" speed=\"5\"/>")).get(0);
		assertEquals("vehicle", added.getName());
		assertEquals("添加成功!", added.attributeValue("msg"));
		assertEquals("6", added.attributeValue("result"));
		assertEquals("6", added.attributeValue("id"));

		// Adding the same plate again fails, with result 0 and id -1.
		Element duplicate = rows(call("addVehicle", "<vehicle plate=\"B001\" speed=\"5\"/>")).get(0);
		assertEquals("0", duplicate.attributeValue("result"));
		assertEquals("添加失败!", duplicate.attributeValue("msg"));
		assertEquals("-1", duplicate.attributeValue("id"));

		// A modify answer carries exactly two attributes, result and msg.
		Element modified = rows(call("modifyVehicle", "<vehicle plate=\"B001\" speed=\"9\"/>")).get(0);
		assertEquals(2, modified.attributeCount());
		assertEquals("1", modified.attributeValue("result"));
		assertEquals("修改成功!", modified.attributeValue("msg"));
		assertEquals("修改失败!", rows(call("modifyVehicle", "<vehicle plate=\"none\" speed=\"9\"/>")).get(0)
				.attributeValue("msg"));
		// Reading B001 back confirms that speed 9 was stored.
		assertEquals("9", rows(call("getVehicle", "<vehicle plate=\"B001\"/>")).get(0).attributeValue("speed"));

		// Deleting B001 takes the table back to five vehicles, which the totals of 5 in other
		// tests rely on. A second delete of the same plate finds nothing and reports failure.
		Element deleted = rows(call("deleteVehicle", "<vehicle plate=\"B001\"/>")).get(0);
		assertEquals("删除成功!", deleted.attributeValue("msg"));
		assertEquals("1", deleted.attributeValue("id"));
		assertEquals("删除失败!", rows(call("deleteVehicle", "<vehicle plate=\"B001\"/>")).get(0).attributeValue("msg"));
	}

	@Test
	public void addBussinessListRunsOneBatch() throws Exception {
		// The DAO is taken straight from the context so the batch runs without going through the
		// XML layer.
		VehicleDAO dao = (VehicleDAO) context.getBean("vehicleDAO");
		Map<String, Object> first = new HashMap<String, Object>();
		first.put("plate", "A001");
		first.put("speed", 11);
		Map<String, Object> second = new HashMap<String, Object>();
		second.put("plate", "A002");
		second.put("speed", 22);
		// Two parameter maps run as one modifyVehicle batch; the result holds keys "0" and "1",
		// one for each list index.
		Map<String, Object> result = dao.addBussinessList("modifyVehicle", Arrays.asList(first, second));
		assertEquals(2, result.size());
		assertTrue(result.containsKey("0") && result.containsKey("1"));
		// A002's speed is read back as 22 through the normal request path.
		assertEquals("22", rows(call("getVehicle", "<vehicle plate=\"A002\"/>")).get(0).attributeValue("speed"));
		// An unknown statement id must surface as SQLException. The AssertionError is not a
		// SQLException, so the catch cannot swallow it.
		try {
			dao.addBussinessList("noSuchStatement", Arrays.asList(first));
			throw new AssertionError("unknown statement ran");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void errorDocuments() throws Exception {
		// An unknown server name gives result -5, and the root echoes the server attribute.
		Document unknown = parser.request(XmlUtil.StringTodocument(
				"<request server=\"noSuchServer\"><data type=\"x\"/></request>"), session);
		assertEquals("noSuchServer", unknown.getRootElement().attributeValue("server"));
		assertEquals("-5", unknown.getRootElement().element("data").attributeValue("result"));
		assertEquals(IRequest.ERROR_CLASS_NOT_FOUND_DESC, unknown.getRootElement().element("data").attributeValue("msg"));

		// A blank type and an unknown type both give -6.
		assertEquals("-6", call(" ", "<vehicle/>").attributeValue("result"));
		assertEquals("-6", call("noSuchType", "<vehicle/>").attributeValue("result"));
		// A handler that throws gives -12, with the exception message appended to the fixed
		// prefix.
		Element failed = call("fail", "<vehicle/>");
		assertEquals("-12", failed.attributeValue("result"));
		assertEquals("调用方法出错handler failed", failed.attributeValue("msg"));
		// minSpeed "fast" only fails in the database, so the database error path gives -10 with
		// the driver's message appended.
		Element database = call("listVehicles", "<vehicle minSpeed=\"fast\"/>");
		assertEquals("-10", database.attributeValue("result"));
		String msg = database.attributeValue("msg");
		assertTrue(msg, msg.startsWith("调用数据库出错") && msg.contains("Data conversion error"));
		// A non-numeric page fails number parsing before any query runs, giving -7 with the
		// NumberFormatException message appended.
		Element argument = call("listVehicles", "<vehicle page=\"x\" size=\"2\"/>");
		assertEquals("-7", argument.attributeValue("result"));
		assertEquals("不合法的访问,缺少必要的参数For input string: \"x\"", argument.attributeValue("msg"));

		// With a fresh session that has no user, the request is refused: an ETBase child carries
		// -1 and no vehicle rows are returned.
		session = new SessionMap(newHttpSession());
		Element refused = call("listVehicles", "<vehicle/>");
		Element base = refused.element("ETBase");
		assertEquals("-1", base.attributeValue("result"));
		assertEquals("用户未登录", base.attributeValue("msg"));
		assertNull(refused.element("vehicle"));

		// SysOperatorLogin is answered without a user and stores the username in the session;
		// after it, listVehicles works again.
		call("SysOperatorLogin", "<vehicle username=\"operator\"/>");
		assertEquals("operator", session.getAttribute("user"));
		assertEquals(5, rows(call("listVehicles", "<vehicle/>")).size());
	}

	@Test
	public void requestParserAndStringForms() throws Exception {
		String xml = "<request server=\"vehicleService\"><data type=\"getVehicle\"><vehicle plate=\"A004\"/></data></request>";
		// The static RequestParser.parse answers the same document as the bean does.
		Document viaParser = RequestParser.parse(XmlUtil.StringTodocument(xml), session);
		assertEquals("40", viaParser.getRootElement().element("data").element("vehicle").attributeValue("speed"));
		// The String overload returns the reply as text; an unknown server still yields text with
		// result -5 rather than an exception.
		String text = parser.request(xml, session);
		assertTrue(text, text.contains("speed=\"40\""));
		String unknown = parser.request("<request server=\"nobody\"><data type=\"x\"/></request>", session);
		assertTrue(unknown, unknown.contains("result=\"-5\""));

		// createErrorString has to escape quotes, < and & in both the server name and the message;
		// parsing the result back and reading the attributes proves the round trip.
		String error = RequestParser.createErrorString("a\"<b>", -5, "x<y & \"z\"");
		Element root = XmlUtil.StringTodocument(error).getRootElement();
		assertEquals("a\"<b>", root.attributeValue("server"));
		assertEquals("-5", root.attributeValue("result"));
		assertEquals("x<y & \"z\"", root.element("data").element("ETBase").attributeValue("msg"));
	}
}
