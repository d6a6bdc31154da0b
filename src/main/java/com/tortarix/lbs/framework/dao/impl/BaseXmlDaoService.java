/*
 * Turns an XML request into an XML response by calling a method on the concrete subclass, chosen
 * by the name in the request's first child element. The string form parses into a dom4j document,
 * the document form reads the root's server attribute and the data element's type attribute,
 * builds a response skeleton, checks the session, then calls type(data, resData, session) by
 * reflection. Exceptions from that call map onto error documents from RequestParser.createError.
 * The callDAO helpers let subclass methods call a DAO method by name with the data element's
 * attributes as a map, with optional page arithmetic, and write the rows into resData as child
 * elements, attributes or a JSON CDATA block.
 */
package com.tortarix.lbs.framework.dao.impl;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.JsonUtil;
import com.tortarix.lbs.framework.utils.StringUtils;
import com.tortarix.lbs.framework.utils.XmlUtil;
import com.common.ajax.server.IRequest;
import com.common.ajax.server.RequestParser;
import com.common.ajax.server.SessionMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.dao.DataAccessException;

public abstract class BaseXmlDaoService implements IRequest {

	/**
	 * Receives the error log lines written when a request is turned into an error document.
	 */
	private Logger log = CommonLogFactory.getLog();
	
	/**
	 * Wraps the document form: the string becomes a document, the document form builds the reply,
	 * and the reply becomes a string again.
	 */
	@Override
	public String request(String xmlStr, SessionMap session)
			throws SecurityException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException, SQLException,
			RuntimeException {
		Document doc = XmlUtil.StringTodocument(xmlStr);
		Document resDoc = request(doc, session);
		String responseXML = XmlUtil.documentToString(resDoc);
		return responseXML;
	}

	@Override
	public Document request(Document doc, SessionMap session)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, RuntimeException {
		Element eRequest = doc.getRootElement();
		List<Element> lstRequestChild = eRequest.elements();
		
		//数据区
		Element data = lstRequestChild.get(0);
		// The root must have at least one child element, or get(0) throws before any response is
		// built; that first child is both the data area and the source of the method name.
		String type = lstRequestChild.get(0).attributeValue("type");
		//处理类
		String server = eRequest.attributeValue("server");
		
		Element resResponse = DocumentHelper.createElement("response");
		
		//数据响应区
		Element resData = DocumentHelper.createElement("data");
		resResponse.add(resData);
		resData.addAttribute("type", type);
		// Starts every reply as a success; only the error branches below swap in a different
		// document, so a handler reports its own failure by writing into resData.
		resData.addAttribute("result", "0");
		resData.addAttribute("msg", "执行成功");
		resResponse.addAttribute("server", server);
		
		Document resDoc = DocumentHelper.createDocument(resResponse);
		
		// A blank server or type returns an error document at once, without checking the session
		// or calling anything.
		if (StringUtils.isNullOrBlank(server)) {
			resDoc = RequestParser.createError(server,
					ERROR_CLASS_NOT_FOUND,
					"处理服务类错误(无法找到对应的处理器)");
			String resString = XmlUtil.documentToString(resDoc);
			log.error("处理服务类错误(无法找到对应的处理器)\r\nerrXml:" + resString);
			return resDoc;
		}
		if (StringUtils.isNullOrBlank(type)) {
			resDoc = RequestParser.createError(server,
					ERROR_METHOD_NOT_FOUND, "处理方法type错误(查无此方法)");
			String resString = XmlUtil.documentToString(resDoc);
			log.error("处理方法type错误(查无此方法)\r\nerrXml:" + resString);
			return resDoc;
		}

		try {
			Method method = null;
			if (validateSession(session, data, resData, type)) {
				// getDeclaredMethod searches only the runtime class itself, so a handler must be
				// declared directly on the concrete subclass with exactly (Element, Element,
				// SessionMap); otherwise NoSuchMethodException leaves this method uncaught.
				method = this.getClass().getDeclaredMethod(type,
						Element.class, Element.class, SessionMap.class);
				try {
					method.invoke(this, data, resData, session);
				} catch (InvocationTargetException ie) {
					// Reflection may nest the real cause in one or more InvocationTargetException
					// layers; the loop peels them all so the catches below see the root exception.
					Throwable te = ie;
					while (te instanceof InvocationTargetException)
						te = ((InvocationTargetException) te).getTargetException();
					if (te instanceof SQLException)
						throw (SQLException) te;
					if (te instanceof IllegalArgumentException || te instanceof DataAccessException)
						throw (RuntimeException) te;
					// Any other cause is rewrapped once, with its message or, when that is null,
					// its toString, so the outer catch reports readable text.
					throw new InvocationTargetException(te, StringUtils.null2default(te.getLocalizedMessage(), te.toString()));
				}
			}
		} catch (IllegalArgumentException ex) {
			// Also covers parse failures from the paging helpers: page="abc" throws
			// NumberFormatException, a subclass of IllegalArgumentException, which is rethrown
			// above and lands here.
			resDoc = RequestParser.createError(server,
					ERROR_ILLEGAL_ACCESS, 
					"不合法的访问,缺少必要的参数"+ex.getLocalizedMessage());
			String resString = XmlUtil.documentToString(resDoc);
			log.error("不合法的访问,缺少必要的参数" + ex.getLocalizedMessage()
					+ "\r\nerrXml:" + resString,ex);
		} catch(DataAccessException | SQLException de){
			resDoc = RequestParser.createError(server,
					ERROR_SQL_ACCESS, 
					"调用数据库出错"+de.getLocalizedMessage());
			String resString = XmlUtil.documentToString(resDoc);
			log.error("调用数据库出错" + de.getMessage()
					+ "\r\nerrXml:" + resString,de);
		}catch (InvocationTargetException ie) {
			// Uses the wrapper's message and falls back to the cause's message when the wrapper
			// has none.
			resDoc = RequestParser.createError(server,
					ERROR_INVOCATIONTARGET_ACCESS, 
					"调用方法出错"+StringUtils.null2default(ie.getLocalizedMessage(), ie.getTargetException().getLocalizedMessage()));
			String resString = XmlUtil.documentToString(resDoc);
			log.error("调用方法出错" + ie.getLocalizedMessage()
					+ "\r\nerrXml:" + resString,ie);
		}

		return resDoc;
	}

	/**
	 * Builds the DAO parameter map from every attribute of the given element; in the request flow
	 * this is the data element, which already holds the user attribute added by validateSession.
	 */
	public Map<String, Object> getParamMap(Element eRequest) {
		List<Attribute> list = eRequest.attributes();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		for (Attribute subInfoRoot : list) {
			paramMap.put(subInfoRoot.getName(), subInfoRoot.getValue());
		}
		// typename comes from the parent, so the element must have one, and it overwrites any
		// typename attribute of the element itself; sessionid is put even when absent, as a null
		// value.
		String typename = eRequest.getParent().attributeValue("typename");
		String sessionid = eRequest.attributeValue("sessionid");
		paramMap.put("typename", typename);
		paramMap.put("sessionid", sessionid);
		return paramMap;
	}
	
	/**
	 * 
	 * 调用dao 返回List<ETBase>
	 */
	public void callDAOToListXML(Object daoObjcet, String[] paramMethod,
			String[] paramXML, Element eRequest, Element resData)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		// paramMethod[0] names the list method and, when paging, paramMethod[1] names the count
		// method; both must be declared on the DAO's own class and take a single Map.
		List<ETBase> list = null;
		Map<String, Object> paramMap = this.getParamMap(eRequest);
		Object page = paramMap.get("page");
		Object size = paramMap.get("size");
		Object topage = paramMap.get("topage");

		Class<? extends Object> daoClass = daoObjcet.getClass();

		// Paging needs both page and size; if either is missing or empty, the list method runs
		// once on the plain map and no total or pages are written.
		if ("".equals(page) || page==null
				|| "".equals(size) || size==null) {
			list = (List<ETBase>) daoClass.getDeclaredMethod(paramMethod[0],
					Map.class).invoke(daoObjcet, paramMap);
		} else {
			
			int ipage = Integer.parseInt(page.toString());
			int isize = Integer.parseInt(size.toString());
			// Rows are addressed by start and end numbers: page=3, size=10 gives startNum 20 and
			// endNum 30; topage=5 widens endNum to 50 so pages 3 to 5 come back at once.
			paramMap.put("startNum", isize * (ipage - 1));
			if (topage != null && !"".equals(topage)) {
				int itopage = Integer.parseInt(topage.toString());
				paramMap.put("endNum", isize * itopage);
			} else {
				paramMap.put("endNum", isize * ipage);
			}
			// The count runs first on the same map, already holding startNum and endNum, and must
			// return a Long or the cast throws.
			long total = (Long) daoClass.getDeclaredMethod(paramMethod[1],
					Map.class).invoke(daoObjcet, paramMap);
			// Rounds up: total=45 and size=10 give 45/10=4 with remainder 5, so pages becomes 5.
			long pages = total / isize;
			if (total % isize != 0) {
				pages++;
			}
			resData.addAttribute("total", new Long(total).toString());
			resData.addAttribute("pages", new Long(pages).toString());
			list = (List<ETBase>) daoClass.getDeclaredMethod(paramMethod[0],
					Map.class).invoke(daoObjcet, paramMap);
		}
		if (list != null) {
			// With no field list, each bean writes its full element; otherwise toElement gets the
			// listed names. A null list adds nothing.
			if (paramXML == null || paramXML.length == 0) {
				for (ETBase base : list) {
					resData.add(base.toElement());
				}
			} else {
				for (ETBase base : list) {
					resData.add(base.toElement(paramXML));
				}
			}
		}
	
	}
	
	/**
	 * 
	 * 调用dao 返回Bean
	 */
	public void callDAOToBeanXML(Object daoObjcet, String[] paramMethod,
			String[] paramXML, Element eRequest, Element resData)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		Map<String, Object> paramMap = this.getParamMap(eRequest);
		Class<? extends Object> daoClass = daoObjcet.getClass();
		ETBase bean = (ETBase) daoClass.getDeclaredMethod(paramMethod[0],
				Map.class).invoke(daoObjcet, paramMap);
		// A null bean leaves resData with no child, so the reply still carries result 0.
		if(bean!=null){
			if (paramXML == null || paramXML.length == 0) {
				resData.add(bean.toElement());
			} else {
				resData.add(bean.toElement(paramXML));
			}
		}
		
	}

	/**
	 * 
	 * 调用dao 返回Map
	 */
	public void callDAOToMapXML(Object daoObjcet, String[] paramMethod,
			String[] paramXML, Element eRequest, Element resData)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		Map<String, Object> paramMap = this.getParamMap(eRequest);
		Class<? extends Object> daoClass = daoObjcet.getClass();
		Map<String,Object> resultMap = (Map<String,Object>) daoClass.getDeclaredMethod(paramMethod[0],
				Map.class).invoke(daoObjcet, paramMap);
		// The reply element is named after the request element, and each key becomes a lowercase
		// attribute; a null value is written as the text "null" through String.valueOf, and a null
		// result map fails at keySet.
		Element element = DocumentHelper.createElement(eRequest.getName());
		Set<String> keySet = resultMap.keySet();
		if (paramXML == null || paramXML.length == 0) {
			for (String key:keySet) {
				// With paramXML given, only keys accepted by StringUtils.findAttributes against it
				// are copied.
				element.addAttribute(key.toLowerCase(), String.valueOf(resultMap.get(key)));
			}
		} else {
			for (String key:keySet) {
				if(StringUtils.findAttributes(key,paramXML)){
					element.addAttribute(key.toLowerCase(), String.valueOf(resultMap.get(key)));
				}
				
			}
		}
		resData.add(element);
		
	}
	
	/**
	 * 
	 * 调用dao 返回List<Map>
	 */
	public void callDAOToListMapXML(Object daoObjcet, String[] paramMethod,
			String[] paramXML, Element eRequest, Element resData)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		List<Map<String, Object>> paramKVList = null;
		Map<String, Object> paramMap = this.getParamMap(eRequest);
		Object page = paramMap.get("page");
		Object size = paramMap.get("size");
		Object topage = paramMap.get("topage");

		Class<? extends Object> daoClass = daoObjcet.getClass();

		// Same paging rules as callDAOToListXML, with the same startNum, endNum, total and pages.
		if ("".equals(page) || page==null
				|| "".equals(size) || size==null) {
			paramKVList = (List<Map<String, Object>>) daoClass.getDeclaredMethod(paramMethod[0],
					Map.class).invoke(daoObjcet, paramMap);
		} else {
			int ipage = Integer.parseInt(page.toString());
			int isize = Integer.parseInt(size.toString());
			paramMap.put("startNum", isize * (ipage - 1));
			if (topage != null && !"".equals(topage)) {
				int itopage = Integer.parseInt(topage.toString());
				paramMap.put("endNum", isize * itopage);
			} else {
				paramMap.put("endNum", isize * ipage);
			}
			long total = (Long) daoClass.getDeclaredMethod(paramMethod[1],
					Map.class).invoke(daoObjcet, paramMap);
			long pages = total / isize;
			if (total % isize != 0) {
				pages++;
			}
			resData.addAttribute("total", new Long(total).toString());
			resData.addAttribute("pages", new Long(pages).toString());
			paramKVList = (List<Map<String, Object>>) daoClass.getDeclaredMethod(paramMethod[0],
					Map.class).invoke(daoObjcet, paramMap);
		}
		
		
		// Unlike callDAOToMapXML, a null column value becomes an empty attribute here rather than
		// "null"; each row map becomes one element named after the request element.
		Object o = null;
		if (paramXML == null || paramXML.length == 0) {
			for(Map<String, Object> tempMap:paramKVList){
				Element element = DocumentHelper.createElement(eRequest.getName());
				Set<String> keySet = tempMap.keySet();
				for (String key:keySet) {
					o = tempMap.get(key);
					if(o==null){
						element.addAttribute(key.toLowerCase(), "");
					}else{
						element.addAttribute(key.toLowerCase(), String.valueOf(o));
					}					
				} 
				resData.add(element);
			}
			
		} else {
			o = null;
			for(Map<String, Object> tempMap:paramKVList){
				Element element = DocumentHelper.createElement(eRequest.getName());
				Set<String> keySet = tempMap.keySet();
				for (String key:keySet) {
					if(StringUtils.findAttributes(key,paramXML)){
						o = tempMap.get(key);
						if(o==null){
							element.addAttribute(key.toLowerCase(), "");
						}else{
							element.addAttribute(key.toLowerCase(), String.valueOf(o));
						}
						
					}
				}
				resData.add(element);
			}
		}
	}
	
	/**
	 * 
	 * 调用dao 返回List<Map>
	 */
	public void callDAOToListElementNameMapXML(Object daoObjcet, String[] paramMethod,
			String[] paramXML, Element eRequest, Element resData)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		List<Map<String, Object>> paramKVList = null;
		Map<String, Object> paramMap = this.getParamMap(eRequest);
		Class<? extends Object> daoClass = daoObjcet.getClass();
		paramKVList = (List<Map<String, Object>>) daoClass.getDeclaredMethod(paramMethod[0],
					Map.class).invoke(daoObjcet, paramMap);
		//确保每一行数据都有自己的节点名称
		String tempParamXML = "";
		// paramXML gives the element name of each row in order, and rows past its end reuse the
		// last name: names {"a","b"} over three rows give a, b, b. An empty paramXML makes index
		// -1 and throws.
		for(int i = 0;i<paramKVList.size();i++){
			if(paramXML.length <= i){
				tempParamXML = paramXML[paramXML.length-1];
			}else{
				tempParamXML = paramXML[i];
			}
			Element element = DocumentHelper.createElement(tempParamXML);
			Set<String> keySet = paramKVList.get(i).keySet();
			for (String key:keySet) {					
				// Values go through String.valueOf, so a null column is written as "null"; no
				// paging is applied in this method.
				element.addAttribute(key.toLowerCase(), String.valueOf(paramKVList.get(i).get(key)));				
			}		
			resData.add(element);
		}
	}

	// 验证session
	public boolean validateSession(SessionMap session, Element data,
			Element resData, String type) {
		// Only SysOperatorLogin skips the login check; every other type needs a "user" session
		// attribute before its handler may run.
		boolean flag = true;
		
		Object sessionid = session.getAttribute("user");// 获取session
		
		if (flag && !type.equals("SysOperatorLogin")) {
			if (null == sessionid) {// 判断session是否存在
				Element base = DocumentHelper.createElement("ETBase");
				String msg = "用户未登录";
				
				// The failure is signalled by an ETBase child with result -1 while the data
				// element keeps result 0, and returning false means no handler is invoked.
				base.addAttribute("result", "-1");
				base.addAttribute("msg", msg);
				resData.add(base);
				flag = false;
				return flag;
			} else {
				// Copies the session user onto the request's data element, so getParamMap passes
				// it to the DAO as the "user" parameter without the client sending it.
				data.addAttribute("user", sessionid.toString());// 自动添加用户信息
				return true;
			}
		} else {
			// 登录不验证
			if (sessionid!=null) {
				data.addAttribute("user", sessionid.toString());
			}
			return true;
		}
	}

	/**
	* 登录
	*/
	public abstract Object SysOperatorLogin(Element data, Element resData,SessionMap session)
		throws IllegalArgumentException, SecurityException,
		IllegalAccessException, InvocationTargetException,
		NoSuchMethodException, ClassNotFoundException;

	/**
	 * 调用dao 返回List<ETBase>, 以JSON写入CDATA
	 */
	public void callDAOToListBeanJson(Object daoObjcet, String[] paramMethod,
			String[] paramXML, Element eRequest, Element resData)
			throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		
		// Same paging rules and DAO calls as callDAOToListXML, but the whole list is serialised
		// once by JsonUtil into a CDATA block inside resData instead of child elements; a null
		// list writes nothing.
		List<ETBase> list=null;
		Map<String, Object> paramMap = this.getParamMap(eRequest);
		String array=null;
		
		Object page = paramMap.get("page");
		Object size = paramMap.get("size");
		Object topage = paramMap.get("topage");

		Class<? extends Object> daoClass = daoObjcet.getClass();

		if ("".equals(page) || page==null
				|| "".equals(size) || size==null) {
			list = (List<ETBase>) daoClass.getDeclaredMethod(paramMethod[0],
					Map.class).invoke(daoObjcet, paramMap);
		} else {
			
			int ipage = Integer.parseInt(page.toString());
			int isize = Integer.parseInt(size.toString());
			paramMap.put("startNum", isize * (ipage - 1));
			if (topage != null && !"".equals(topage)) {
				int itopage = Integer.parseInt(topage.toString());
				paramMap.put("endNum", isize * itopage);
			} else {
				paramMap.put("endNum", isize * ipage);
			}
			long total = (Long) daoClass.getDeclaredMethod(paramMethod[1],
					Map.class).invoke(daoObjcet, paramMap);
			long pages = total / isize;
			if (total % isize != 0) {
				pages++;
			}
			resData.addAttribute("total", new Long(total).toString());
			resData.addAttribute("pages", new Long(pages).toString());
			list = (List<ETBase>) daoClass.getDeclaredMethod(paramMethod[0],
					Map.class).invoke(daoObjcet, paramMap);
		}
		if (list != null) {
				array = JsonUtil.getJsonStringFromObject(list);
				resData.addCDATA(array);
		}
		
	}

}
