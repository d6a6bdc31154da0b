/*
 * Checks the expected outputs of the string, XML and JSON helpers on small literal inputs,
 * including null, blank and malformed cases. Each test stands alone, with no fixtures or shared
 * state.
 */
package com.tortarix.lbs.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * StringUtils, XmlUtil, W3cXmlUtil and JsonUtil.
 */
public class TextUtilsTest {

	@Test
	public void splitToArrayDropsEmptyPartsAndTrimsOnRequest() {
		// Leading, trailing and repeated separators yield no empty parts, and trimming turns " b "
		// into "b".
		assertArrayEquals(new String[] { "a", "b" }, StringUtils.splitToArray(",a,, b ,", ",", true));
		// Without trimming " b " keeps its spaces, yet the empty part is still dropped.
		assertArrayEquals(new String[] { "a", " b " }, StringUtils.splitToArray("a,, b ", ",", false));
		assertArrayEquals(new String[] { "127.0.0.1", "6379" }, StringUtils.splitToArray("127.0.0.1:6379", ":", true));
		// Null input gives an empty array, not null.
		assertEquals(0, StringUtils.splitToArray(null, ",", true).length);
		// Trimming happens before the empty check: both parts of " , " trim to "" and are dropped.
		assertEquals(0, StringUtils.splitToArray(" , ", ",", true).length);
		assertEquals("a,b", StringUtils.joinArrays(new String[] { "a", "b" }, ","));
		assertTrue(StringUtils.isNullOrBlank(" \t"));
		assertFalse(StringUtils.isNullOrBlank(" x"));
		assertEquals("d", StringUtils.null2default(null, "d"));
		// Only null is replaced; the empty string passes through.
		assertEquals("", StringUtils.null2default("", "d"));
		// Names are matched case-insensitively and in full, so "user" does not match "user_name".
		assertTrue(StringUtils.findAttributes("USER_NAME", new String[] { "id", "user_name" }));
		assertFalse(StringUtils.findAttributes("user", new String[] { "user_name" }));
	}

	@Test
	public void xmlUtilParsesWritesAndMapsAttributes() {
		Document doc = XmlUtil.StringTodocument("<request server=\"s\"><data type=\"t\" b=\"2\" a=\"1\"/></request>");
		Map<String, Object> map = XmlUtil.elementToMap(doc.getRootElement().element("data"));
		// Keys keep the source attribute order (type, b, a), not sorted order.
		assertEquals(Arrays.asList("type", "b", "a"), Arrays.asList(map.keySet().toArray()));
		assertTrue(XmlUtil.documentToString(doc).contains("<data type=\"t\" b=\"2\" a=\"1\"/>"));
		assertNull(XmlUtil.documentToString(null));
		try {
			// A parse failure comes back as a RuntimeException that wraps dom4j's
			// DocumentException.
			XmlUtil.StringTodocument("<request>");
			throw new AssertionError("unclosed text parsed");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof org.dom4j.DocumentException);
		}
	}

	@Test
	public void w3cXmlUtilReadsEditsAndWrites() throws Exception {
		org.w3c.dom.Document doc = W3cXmlUtil.readDocumentFromXmlFile(
				new ByteArrayInputStream("<a><b id=\"1\">x</b><c><b id=\"2\"/></c></a>".getBytes("UTF-8")));
		Element root = doc.getDocumentElement();
		// The first b in document order is returned, id 1, not the nested b with id 2.
		Element b = (Element) W3cXmlUtil.getElementByName(root, "b");
		assertEquals("1", W3cXmlUtil.getAttrbuteValue(b, "id"));
		W3cXmlUtil.editAttrByAttrName(b, "id", "9");
		W3cXmlUtil.addAttribute(b, "name", "n&m");
		String text = W3cXmlUtil.docToString(doc, "UTF-8", true);
		// Attribute values are escaped on output, so & is written as &amp;.
		assertTrue(text, text.contains("id=\"9\"") && text.contains("name=\"n&amp;m\""));
		assertNull(W3cXmlUtil.getElementByName(root, " "));
		// Both < and & are escaped.
		assertEquals("a&lt;b&amp;c", W3cXmlUtil.referTxtOrAttr("a<b&c"));
		assertNull(W3cXmlUtil.readDocumentFromXmlFile((java.io.InputStream) null));
	}

	@Test
	public void jsonUtilWritesBeansListsAndMaps() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("server", "s");
		map.put("list", Arrays.asList(1, 2));
		// A LinkedHashMap keeps insertion order, so the exact string can be compared, and the list
		// is written as a JSON array.
		assertEquals("{\"server\":\"s\",\"list\":[1,2]}", JsonUtil.getJsonStringFromMap(map));
		try {
			// An object with no bean properties is expected to make the writer throw.
			JsonUtil.getJsonStringFromObject(new Object());
			throw new AssertionError("empty bean written");
		} catch (RuntimeException expected) {
		}
	}
}
