/*
 * dom4j helpers that parse a string into a Document, print a Document back as text, and copy an
 * element's attributes into an ordered map.
 */
package com.tortarix.lbs.framework.utils;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * dom4j的XML公用方法集合类
 */
public class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * 把字符串解析为Document，不解析外部实体；解析失败抛出RuntimeException
	 */
	public static Document StringTodocument(String xml) {
		try {
			SAXReader reader = new SAXReader();
			// With external general entities, external parameter entities and external DTD loading
			// all turned off, a DOCTYPE pointing at files or URLs is not fetched during parsing.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the underlying parser lacks one of these features, setFeature throws; the catch
			// below rethrows that just like a parse error.
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return reader.read(new StringReader(xml));
		} catch (Exception e) {
			throw new RuntimeException("解析XML字符串出错," + e.getLocalizedMessage(), e);
		}
	}

	public static String documentToString(Document doc) {
		return doc == null ? null : doc.asXML();
	}

	/**
	 * 元素的属性名到属性值，按文档顺序
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> elementToMap(Element element) {
		// LinkedHashMap keeps the attributes in document order when the map is iterated or written
		// as JSON.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Only attributes are copied; child elements and text are ignored, and every value is a
		// String.
		for (Attribute attribute : (List<Attribute>) element.attributes()) {
			map.put(attribute.getName(), attribute.getValue());
		}
		return map;
	}
}
