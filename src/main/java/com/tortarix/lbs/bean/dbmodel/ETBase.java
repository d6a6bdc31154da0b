/*
 * The base bean for database models. It carries an id and turns its own bean properties into JSON,
 * into a dom4j element whose attributes are the property values, or into a Map. It can also do the
 * reverse: parseElement reads attribute strings back into the bean through its declared
 * one-argument setters. Every conversion logs a failing property through the shared `log` field
 * and goes on with the next one. `log` is transient and is taken again on deserialization, and
 * setLevel changes its level by number.
 */
package com.tortarix.lbs.bean.dbmodel;

import com.tortarix.lbs.framework.Framework;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.services.jmx.ILogSetable;
import com.tortarix.lbs.framework.utils.ClassUtils;
import com.tortarix.lbs.framework.utils.JsonUtil;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ETBase implements Serializable, ILogSetable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Used by the conversion methods to report failures per property, and by setLevel, which
	 * changes this logger's level.
	 */
	protected transient Logger log = CommonLogFactory.getLog(); 
	
	private String id;

	// The logger is not serialized, so a deserialized bean takes it again.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		log = CommonLogFactory.getLog();
	}

	@Override
	public String toString() {
		// With the Framework.Debug flag set, printing a bean shows its properties as JSON;
		// otherwise it gives Object's class-name@hash text.
		if (Framework.Debug) {
			return toJSONString();
		}
		return super.toString();
	}

	public String toJSONString() {
		try {
			return JsonUtil.getJsonStringFromObject(this);
		} catch (Exception e) {
			log.error("对象转换为json错误," + e.getLocalizedMessage());
			// On a failed conversion the caller still gets valid JSON, with the error text under
			// the key "msg"; String.valueOf turns a missing message into "null".
			return JsonUtil.getJsonStringFromMap(Collections.<String, Object>singletonMap("msg", String.valueOf(e.getLocalizedMessage())));
		}
	}

	public String toXml() {
		// Built from toElement(), so nested ETBase properties and "class" never appear in the XML
		// text.
		return toElement().asXML();
	}

	/**
	 * 不转换Annotation过滤出的字段
	 * 
	 * @return Element
	 */
	@SuppressWarnings("unchecked")
	public Element toElementUseAnnotation() {
		// Works like toElement(), which skips nested beans and "class", but property names listed
		// in the class's XmlIgnoreFieldsAnnotation are also left out. Without the annotation
		// nothing extra is skipped.
		Element ele = DocumentHelper
				.createElement(this.getClass().getSimpleName().toLowerCase());
		// Read from the runtime class, so a subclass annotation applies; an annotation on a
		// superclass is not seen here unless it is inherited.
		XmlIgnoreFieldsAnnotation anotation = this.getClass().getAnnotation(
				XmlIgnoreFieldsAnnotation.class);
		List<String> list = (anotation == null ? null : Arrays
				.asList(anotation.value()));
		PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(this);
		for (int i = 0; i < pds.length; i++) {
			String key = pds[i].getName();
			// 过滤出
			if (ETBase.class.isAssignableFrom(pds[i].getPropertyType()))
				continue;
			// The "class" property comes from Object.getClass() and would otherwise appear as an
			// attribute on every element.
			if (key.equals("class"))
				continue;
			if (list != null && list.contains(key))
				continue;
			try {
				Object obj = PropertyUtils.getProperty(this, key);
				// A null property still produces an attribute with an empty value, so the
				// attribute set depends on the getters present, not on the current values.
				if (obj == null)
					obj = "";
				ele.addAttribute(key, obj.toString());
			} catch (IllegalArgumentException e) {
				log.error("parseElement IllegalArgumentException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			} catch (IllegalAccessException e) {
				log.error("parseElement IllegalAccessException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			} catch (InvocationTargetException e) {
				log.error("parseElement InvocationTargetException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			} catch (NoSuchMethodException e) {
				log.error("parseElement NoSuchMethodException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			}
		}
		return ele;
	}

	@SuppressWarnings("unchecked")
	public Element toElement() {
		Element ele = DocumentHelper
				.createElement(this.getClass().getSimpleName().toLowerCase());
		PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(this);
		for (int i = 0; i < pds.length; i++) {
			String key = pds[i].getName();
			// 过滤出
			if (ETBase.class.isAssignableFrom(pds[i].getPropertyType()))
				continue;
			// Lower-casing before equalsIgnoreCase gives the same result as the plain "class"
			// check in toElementUseAnnotation.
			if (pds[i].getName().toLowerCase().equalsIgnoreCase("class"))
				continue;
			try {
				// A getter that throws, or a property with no getter (NoSuchMethodException), is
				// logged and left out, so the element may lack that attribute.
				Object obj = PropertyUtils.getProperty(this, key);
				if (obj == null)
					obj = "";
				ele.addAttribute(key, obj.toString());
			} catch (IllegalArgumentException e) {
				log.error("parseElement IllegalArgumentException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			} catch (IllegalAccessException e) {
				log.error("parseElement IllegalAccessException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			} catch (InvocationTargetException e) {
				log.error("parseElement InvocationTargetException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			} catch (NoSuchMethodException e) {
				log.error("parseElement NoSuchMethodException:"
						+ e.getLocalizedMessage() + " property:" + key, e);
			}
		}
		return ele;
	}

	/**
	 * 设置的属性列表，get方法一定要有
	 * 
	 * @param attrList
	 * @return Element
	 */
	@SuppressWarnings({ "unchecked" })
	public Element toElement(List<String> attrList) {
		// A null list yields null, not an empty element, so callers must check the result.
		if (attrList == null)
			return null;
		String[] atts = attrList.toArray(new String[0]);
		return toElement(atts);
	}

	/**
	 * 输入属性的方法，get方法一定要有
	 * 
	 * @param attributes
	 * @return Element
	 */
	@SuppressWarnings("unchecked")
	public Element toElement(String[] attributes) {
		Element ele = DocumentHelper
				.createElement(this.getClass().getSimpleName().toLowerCase());
		// Attributes are written in the order given. Nested ETBase values are not filtered here,
		// so they are written through their toString(), which is JSON only in debug mode.
		for (String attributeName : attributes) {
			try {
				Object obj = PropertyUtils.getProperty(this, attributeName);
				if (obj == null)
					obj = "";
				ele.addAttribute(attributeName, obj.toString());
			} catch (IllegalArgumentException e) {
				log.error("parseElement IllegalArgumentException: property:"
						+ attributeName + e.getLocalizedMessage(), e);
			} catch (IllegalAccessException e) {
				log.error("parseElement IllegalAccessException: property:"
						+ attributeName + e.getLocalizedMessage(), e);
			} catch (InvocationTargetException e) {
				log.error("parseElement InvocationTargetException: property:"
						+ attributeName + e.getLocalizedMessage(), e);
			} catch (NoSuchMethodException e) {
				log.error("parseElement NoSuchMethodException:"
						+ e.getLocalizedMessage() + " property:"
						+ attributeName, e);
			}
		}
		return ele;
	}

	/**
	 * 为方便赋值
	 * 
	 * @param ele
	 *            void
	 */
	@SuppressWarnings("unchecked")
	public void parseElement(Element ele) {
		if (ele == null)
			return;
		// getDeclaredMethods returns only the runtime class's own methods. Inherited setters such
		// as setId are skipped when a subclass instance is parsed.
		Method[] methods = getClass().getDeclaredMethods();
		// Each setter is tried on its own: a bad number (NumberFormatException is an
		// IllegalArgumentException) or a failing setter is logged and the later setters still run.
		for (Method method : methods) {
			try {
				if (!method.getName().startsWith("set")) {
					continue;
				}
				// 获取属性的值
				String obj = ele.attributeValue(Introspector.decapitalize(method.getName().substring(3)));
				if (obj == null) {
					obj = ele.attributeValue(method.getName().toLowerCase().substring(3));
				}
				if (obj != null) {
					// 获取输入参数类型
					Class[] paramTypes = method.getParameterTypes();
					// Only single-argument setters of int, String, long, boolean, float or short
					// are filled. Wrapper types such as Integer fall to the error branch.
					// Boolean.parseBoolean gives false for any text other than "true" in any case.
					if (paramTypes.length == 1) {
						Object paramObj = null;
						if (paramTypes[0] == int.class) {
							paramObj = Integer.parseInt(obj);
							method.invoke(this, paramObj);
						} else if (paramTypes[0] == String.class) {
							method.invoke(this, obj);
						} else if (paramTypes[0] == long.class) {
							paramObj = Long.parseLong(obj);
							method.invoke(this, paramObj);
						} else if (paramTypes[0] == boolean.class) {
							paramObj = Boolean.parseBoolean(obj);
							method.invoke(this, paramObj);
						} else if (paramTypes[0] == float.class) {
							paramObj = Float.parseFloat(obj);
							method.invoke(this, paramObj);
						} else if (paramTypes[0] == short.class) {
							paramObj = Short.parseShort(obj);
							method.invoke(this, paramObj);
						} else {
							log.error("not recognized parameter type"
									+ paramTypes[0].getName());
						}
					}
				}
			} catch (IllegalArgumentException e) {
				log.error("parseElement IllegalArgument:"
						+ e.getLocalizedMessage(), e);
			} catch (IllegalAccessException e) {
				log.error("parseElement IllegalAccessException:"
						+ e.getLocalizedMessage(), e);
			} catch (InvocationTargetException e) {
				log.error("parseElement InvocationTargetException:"
						+ e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Bean to Map
	 * 
	 * @return Map<String,Object>
	 * 
	 */
	public Map<String, Object> bean2map() {
		return ClassUtils.bean2map(this);
	}

	@Override
	public String setLevel(int level) {
		// For example, 2 maps to WARN. The warning is written under the old level, before the
		// change takes effect.
		Level le = getLevel(level);
		log.warn(String.format("%s实例设置日志级别为%s", this.getId(), le.toString()));
		log.setLevel(le);
		// Returns the level now in force as text, e.g. "DEBUG" after setLevel(0).
		return log.getLevel().toString();
	}

	/**
	 * 根据数字设置日志级别
	 * 
	 * @param level
	 * @return Level
	 */
	public static Level getLevel(int level) {
		// Any number outside 0 to 5, such as -1 or 7, leaves the default INFO.
		Level le = Level.INFO;
		switch (level) {
		case 0:
			le = Level.DEBUG;
			break;
		case 1:
			le = Level.INFO;
			break;
		case 2:
			le = Level.WARN;
			break;
		case 3:
			le = Level.ERROR;
			break;
		case 4:
			le = Level.FATAL;
			break;
		case 5:
			le = Level.OFF;
			break;
		default:
			break;
		}
		return le;
	}

}
