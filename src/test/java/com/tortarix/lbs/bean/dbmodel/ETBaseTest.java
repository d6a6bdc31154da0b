/*
 * Unit tests for ETBase's bean-to-XML, XML-to-bean, JSON, map and log-level helpers. They use the
 * nested Person bean, whose secret field is listed in XmlIgnoreFieldsAnnotation and which holds a
 * nested ETBase parent. Framework.Debug is a static flag that toStringIsJsonOnlyInDebug turns off,
 * so restoreDebug sets it back to true after every test.
 */
package com.tortarix.lbs.bean.dbmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.framework.Framework;
import com.tortarix.lbs.framework.utils.ObjectSizeUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;

public class ETBaseTest {

	/**
	 * Listing secret makes toElementUseAnnotation leave it out, while toElement still writes it as
	 * an empty value.
	 */
	@XmlIgnoreFieldsAnnotation({ "secret" })
	public static class Person extends ETBase {
		private static final long serialVersionUID = 1L;
		private String name;
		private int age;
		private String secret;
		private String homeCity;
		// A nested ETBase property, used to show that nested beans become neither attributes nor
		// map entries.
		private ETBase parent;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getAge() {
			return age;
		}
		public void setAge(int age) {
			this.age = age;
		}
		public String getSecret() {
			return secret;
		}
		public void setSecret(String secret) {
			this.secret = secret;
		}
		public String getHomeCity() {
			return homeCity;
		}
		public void setHomeCity(String homeCity) {
			this.homeCity = homeCity;
		}
		public ETBase getParent() {
			return parent;
		}
		public void setParent(ETBase parent) {
			this.parent = parent;
		}
	}

	/**
	 * Builds a Person with id 7, a name, age 30 and a parent; secret and homeCity stay null.
	 */
	private static Person person() {
		Person p = new Person();
		p.setId("7");
		p.setName("张三");
		p.setAge(30);
		p.setParent(new ETBase());
		return p;
	}

	@After
	public void restoreDebug() {
		Framework.Debug = true;
	}

	@Test
	public void toElementWritesReadablePropertiesButNotClassOrNestedBeans() {
		// Each readable property becomes an attribute, and a null String such as secret is written
		// as an empty value. getClass and the nested parent are skipped, and the element itself is
		// named person.
		Element e = person().toElement();
		assertEquals("person", e.getName());
		assertEquals("张三", e.attributeValue("name"));
		assertEquals("30", e.attributeValue("age"));
		assertEquals("", e.attributeValue("secret"));
		assertEquals("7", e.attributeValue("id"));
		assertNull(e.attributeValue("class"));
		assertNull(e.attributeValue("parent"));
		assertTrue(person().toXml().startsWith("<person "));
	}

	@Test
	public void toElementUseAnnotationLeavesOutTheIgnoredFields() {
		// The annotation drops secret completely, while a bare ETBase with a null id still writes
		// id as an empty value.
		Element e = person().toElementUseAnnotation();
		assertNull(e.attributeValue("secret"));
		assertNull(e.attributeValue("parent"));
		assertEquals("张三", e.attributeValue("name"));
		assertEquals("", new ETBase().toElementUseAnnotation().attributeValue("id"));
	}

	@Test
	public void toElementWithNamesWritesOnlyThoseThatHaveGetters() {
		// Only listed names that have getters are written, so nosuch is dropped and one attribute
		// remains. A null list returns null instead of an element.
		Element e = person().toElement(new String[] { "name", "nosuch" });
		assertEquals(1, e.attributeCount());
		assertEquals("张三", e.attributeValue("name"));
		List<String> names = Arrays.asList("age");
		assertEquals("30", person().toElement(names).attributeValue("age"));
		assertNull(person().toElement((List<String>) null));
	}

	@Test
	public void parseElementUsesTheSettersDeclaredOnTheClass() {
		Element e = DocumentHelper.createElement("person");
		e.addAttribute("name", "李四");
		e.addAttribute("age", "41");
		e.addAttribute("id", "9");
		Person p = new Person();
		// Person's parse sets name and age, converting "41" to int, but leaves id null because
		// id's setter is not declared on Person itself; a plain ETBase does set id.
		p.parseElement(e);
		assertEquals("李四", p.getName());
		assertEquals(41, p.getAge());
		assertNull(p.getId());
		ETBase plain = new ETBase();
		plain.parseElement(e);
		assertEquals("9", plain.getId());
		// A null element leaves the bean unchanged.
		plain.parseElement(null);
		assertEquals("9", plain.getId());

		Person source = person();
		source.setHomeCity("南京");
		Person copy = new Person();
		// A round trip through toElement carries homeCity and age over to a new Person.
		copy.parseElement(source.toElement());
		assertEquals("南京", copy.getHomeCity());
		assertEquals(30, copy.getAge());
	}

	@Test
	public void toStringIsJsonOnlyInDebug() {
		Person p = person();
		// With Debug on, toString returns the same JSON as toJSONString; with it off, it falls
		// back to Object's default class@hash form.
		String json = p.toJSONString();
		assertTrue(json, json.contains("\"name\":\"张三\"") && json.contains("\"age\":30"));
		assertEquals(json, p.toString());
		Framework.Debug = false;
		assertTrue(p.toString().startsWith(Person.class.getName() + "@"));
	}

	@Test
	public void bean2mapKeepsStringAndIntProperties() {
		// bean2map keeps String and int values as their own types, so age stays the Integer 30.
		// The nested parent and class are left out.
		Map<String, Object> map = person().bean2map();
		assertEquals("张三", map.get("name"));
		assertEquals(30, map.get("age"));
		assertEquals("7", map.get("id"));
		assertFalse(map.containsKey("parent"));
		assertFalse(map.containsKey("class"));
	}

	@Test
	public void levelNumbersMapToLog4jLevels() throws Exception {
		// 0 maps to DEBUG and 5 to OFF, while -1 and 6 fall outside the range and fall back to
		// INFO.
		assertEquals(Level.DEBUG, ETBase.getLevel(0));
		assertEquals(Level.OFF, ETBase.getLevel(5));
		assertEquals(Level.INFO, ETBase.getLevel(-1));
		assertEquals(Level.INFO, ETBase.getLevel(6));
		ETBase bean = new ETBase();
		// setLevel returns the chosen level's name: 3 gives ERROR and 1 gives INFO.
		assertEquals("ERROR", bean.setLevel(3));
		assertEquals("INFO", bean.setLevel(1));
		// A Person restored through ObjectSizeUtils answers setLevel just like the original.
		Person copy = (Person) ObjectSizeUtils.unserialize(ObjectSizeUtils.serialize(person()));
		assertEquals("ERROR", copy.setLevel(3));
		assertEquals("INFO", copy.setLevel(1));
	}

	@Test
	public void frameworkMainTimesToStringWithDebugOffAndOn() {
		// main runs with no arguments and must leave Framework.Debug true.
		Framework.main(new String[0]);
		assertTrue(Framework.Debug);
	}
}
