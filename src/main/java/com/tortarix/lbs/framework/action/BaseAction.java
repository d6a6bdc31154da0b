/*
 * Base for Struts actions that turn an HTTP call into an XML service request and write back the
 * result. Struts fills in the servlet request, response and session through the aware interfaces.
 * getRequestDoc builds <request server><data type><model .../></data></request> from xmlStr, the
 * request parameters and the paging condition. parseXmlString sends that document to serviceParser
 * and writes the reply as XML. reponseGridXMl and buildJsonByDocument reshape reply XML into grid
 * XML or JSON, and proxy3rdServer streams a listed remote URL. Constants must be injected first,
 * because log truncation and the server, model and type name fallbacks read it.
 */
package com.tortarix.lbs.framework.action;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.bean.common.Cell;
import com.tortarix.lbs.framework.bean.common.ECondition;
import com.tortarix.lbs.framework.bean.common.Row;
import com.tortarix.lbs.framework.bean.common.Rows;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.FileHelper;
import com.tortarix.lbs.framework.utils.JsonUtil;
import com.tortarix.lbs.framework.utils.StringUtils;
import com.tortarix.lbs.framework.utils.XmlUtil;
import com.common.ajax.server.IRequest;
import com.common.ajax.server.RequestLocalParser;
import com.common.ajax.server.RequestParser;
import com.opensymphony.xwork2.ActionSupport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.apache.struts2.interceptor.SessionAware;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Web层的基础对象。
 * 
 */
public class BaseAction extends ActionSupport implements
		ServletRequestAware, ServletResponseAware, SessionAware{

	private static final long serialVersionUID = 1L;
	
	//常量类型
	/**
	 * 	Content-Type: text/plain; charset=UTF-8
	 */
	public static final String ContentTypeUtf8 = "text/plain;charset=UTF-8";
	public static final String ContentTypeHtml = "text/html;charset=UTF-8";
	public static final String ContentTypeXML = "text/xml;charset=UTF-8";
	public static final String ContentTypeScript = "text/javascript;charset=UTF-8";
	public static final String ContentTypeJson = "application/json;charset=UTF-8";
	public static final String ContentTypeBin = "application/octet-stream";
	public static final String ContentTypeZip = "application/zip";

	/** Logger available to subclasses */
	protected Logger log = CommonLogFactory.getLog();

	private HttpServletRequest request;
	private HttpServletResponse response;
	private Map<String, Object> session;
	/**
	 * Must be injected before parseXmlString runs, because that method calls it directly.
	 */
	private IRequest serviceParser;
	private Constants constants;
	private ECondition condition;
	private String xmlStr;
	/**
	 * When null, the getters below fall back to the value of the same name in Constants.
	 */
	private String modelName;
	private String typeName;
	private String serverName;
	
	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public Map<String, Object> getSession() {
		return session;
	}
	public void setSession(Map<String, Object> session) {
		this.session = session;
	}
	
	/**
	 * This and setRequest write the same field, so the last call wins.
	 */
	public void setServletRequest(HttpServletRequest servletRequest) {
		this.request = servletRequest;
		
	}

	public void setServletResponse(HttpServletResponse servletResponse) {
		this.response = servletResponse;
		
	}
	
	
	/**
	 * Parses the service reply and expects a "data" child under the root. Missing total, isonline
	 * and isnotonline attributes count as "0", and any non-numeric value makes Integer.parseInt
	 * throw. Every child element of data, whatever its name, becomes a Row. The row id comes from
	 * its "id" attribute, and each attribute, id included, becomes a Cell. For example, <data
	 * total="2"><v id="7" name="a"/></data> gives total 2 and one row with id 7 and cells id=7 and
	 * name=a.
	 */
	public  String reponseGridXMl(String xmlString, int pages)
	{
		String reString = null;
		Document requestDoc = null;
		
		requestDoc = XmlUtil.StringTodocument(xmlString);		
		final Element root = requestDoc.getRootElement();
		Element dataElement = root.element("data");
		final Rows rows = new Rows();
		String total = dataElement.attributeValue("total");
		String totalPages = dataElement.attributeValue("pages");
		String isonline = dataElement.attributeValue("isonline");
		String isnotonline = dataElement.attributeValue("isnotonline");
		if(total == null)
		{
			total = "0";
		}
		if(totalPages == null)
		{
			totalPages = "0";
		}

		if(isonline == null)
		{
			isonline = "0";
		}
		if(isnotonline == null)
		{
			isnotonline = "0";
		}
		
		// The page number comes from the caller, not from the reply.
		rows.setPage(pages);
		rows.setTotal(Integer.parseInt(total));
		rows.setIsonline(Integer.parseInt(isonline));
		rows.setIsnotonline(Integer.parseInt(isnotonline));
		
		
		
		final List<Element> children;
		List<Row> rowList = new ArrayList<Row>();
		children = dataElement.elements();
		if (children != null) {
			for (Element element : children) {
				Row row = new Row();
				row.setId(element.attributeValue("id"));
				List<Cell> cells = new ArrayList<Cell>();
				final List<Attribute> atts = element.attributes();
				for (Attribute attribute : atts) {
					Cell cell = new Cell();
					cell.setName(attribute.getName());
					cell.setElemntValue(attribute.getValue());
					cells.add(cell);
				}
				row.setCell(cells);
				rowList.add(row);
			}
		}
		rows.setRow(rowList);
		
		reString = rows.toXml();
		// The declaration is prepended after serialization, so Rows.toXml only supplies the body.
		reString = "<?xml version='1.0' encoding='utf-8'?>"+reString;
		// With a limit of 1024 and a 5000-character result, only the first 1024 characters are
		// logged.
		log.info("返回的结果："+reString.substring(0, Math.min(constants.getMax_log_output(), reString.length())));
		
	
		return reString;
	}
	
	/**
	 * 解析Xml字符串，返回Xml字符串
	 */
	public void parseXmlString() {
		// The content type is set before getWriter is called, because the servlet API applies its
		// charset only to writers obtained afterwards.
		HttpServletResponse response = getResponse();
		response.setContentType(ContentTypeXML);
		PrintWriter pw = null;
		Document doc = null;
		try {
			pw = response.getWriter();
		} catch (IOException e) {
			log.debug("系统错误" + e);
		}
		try {
			// Each checked failure, and any RuntimeException, becomes an error document carrying
			// its own IRequest code and the exception message. Throwables that are not caught here
			// propagate out of the method.
			doc = this.serviceParser.request(getRequestDoc(),
					RequestLocalParser.getSession(getRequest()));
		} catch (SecurityException e) {
			log.error("服务处理安全错误," + e.getLocalizedMessage(), e);
			doc = RequestParser.createError(getServerName(), IRequest.ERROR_SECURITY_ACCESS, IRequest.ERROR_SECURITY_DESC + e.getLocalizedMessage());
		} catch (NoSuchMethodException e) {
			log.error("服务处理方法错误," + e.getLocalizedMessage(), e);
			doc = RequestParser.createError(getServerName(), IRequest.ERROR_METHOD_NOT_FOUND, IRequest.ERROR_METHOD_NOT_FOUND_DESC + e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			log.error("服务处理非法访问错误," + e.getLocalizedMessage(), e);
			doc = RequestParser.createError(getServerName(), IRequest.ERROR_ILLEGAL_ACCESS, IRequest.ERROR_ILLEGAL_ACCESS_DESC + e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			log.error("服务处理呼叫目标错误," + e.getLocalizedMessage(), e);
			doc = RequestParser.createError(getServerName(), IRequest.ERROR_INVOCATIONTARGET_ACCESS, IRequest.ERROR_INVOCATIONTARGET_DESC + e.getLocalizedMessage());
		} catch (SQLException e) {
			log.error("服务处理数据库错误," + e.getLocalizedMessage(), e);
			doc = RequestParser.createError(getServerName(), IRequest.ERROR_SQL_ACCESS, IRequest.ERROR_SQL_DESC + e.getLocalizedMessage());
		} catch (RuntimeException e) {
			log.error("服务处理运行时错误," + e.getLocalizedMessage(), e);
			doc = RequestParser.createError(getServerName(), IRequest.ERROR_RUNTIME_ACCESS, IRequest.ERROR_RUNTIME_DESC + e.getLocalizedMessage());
		}
		String xml = XmlUtil.documentToString(doc);
		log.info("返回的结果："+prettyStringLengh(xml));
		pw.print(xml);
	}
	
	public Constants getConstants() {
		return constants;
	}

	public void setConstants(Constants constants) {
		this.constants = constants;
	}

	/**
	 * 建立请求的XML
	 * 
	 * @return
	 */
	public Document getRequestDoc() {
		// The root element is named after the model name, or "test" when both this action and
		// Constants leave it null.
		final Element tr= DocumentHelper.createElement(StringUtils.null2default(getModelName(), "test" ));
		if(xmlStr != null && !xmlStr.equals("")){
			/*如果有xmlStr 将字符串的内容作为tr的属性添加
			 * 传入的参数是以'&'为分隔符的key=value串
			 */
			String[] params = xmlStr.split("&");
			if(params != null){
				for(String param : params){
					if(param == null|| param.trim().equals(""))
						continue;
					// With the limit of 2, "a=b=c" gives attribute a with value "b=c", and a piece
					// without "=" such as "x" gives attribute x with an empty value.
					String[] pair = param.split("=" , 2);
					if(pair.length!=2){
						log.error("参数解析错误,置空,"+ pair.toString());
						tr.addAttribute(pair[0], "");
					} else {
						tr.addAttribute(pair[0], pair[1]);
					}
						
				}
			}
		}
		
		//将request里面的参数放入到xml中
		final Map<String, String> paramMap = buildParamMap2String(this.getRequest().getParameterMap());
		
		for(String key : paramMap.keySet()){

			String val = paramMap.get(key);
			tr.addAttribute(key, val);
		}

		final Element data = DocumentHelper.createElement("data");
		// The type falls back to Constants and then to "test", the same way the model name does.
		data.addAttribute("type", StringUtils.null2default(getTypeName(), "test" ));
		
		/**
		 * 如果翻页传入的页数信息不为空
		 */

		if(condition != null)
		{
			//page和size作为属性存在
			tr.addAttribute("page", String.valueOf(condition.getPage()));
			// Paging is added only when Struts has bound a condition; the rows count is sent as
			// "size".
			tr.addAttribute("size", String.valueOf(condition.getRows()));
		}
		data.add(tr);
		final Element req = DocumentHelper.createElement("request");
		// Only after this step does the nesting become complete: request holds data, and data
		// holds the model element.
		req.addAttribute("server", StringUtils.null2default(getServerName(), "test" ));
		req.add(data);
		
		final Document responseDoc = DocumentHelper.createDocument(req);
		log.info("请求的XMl："+prettyStringLengh(responseDoc.asXML()));

		return responseDoc;
	}
	
	/**
	 * Returns null for null input; otherwise it cuts the text to Constants' log limit, so
	 * constants must already be set.
	 */
	protected String prettyStringLengh(String asXML) {
		return asXML == null ? null : asXML.substring(0, Math.min(constants.getMax_log_output(), asXML.length()));
	}

	public ECondition getCondition() {
		return condition;
	}

	public void setCondition(ECondition condition) {
		this.condition = condition;
	}
	
	public String getXmlStr() {
		return xmlStr;
	}

	public void setXmlStr(String xmlStr) {
		this.xmlStr = xmlStr;
	}
	
	/**
	 * Trims and upper-cases the input, then compares it with the session value "RandomCheckCode".
	 * For example, " abc" matches a stored "ABC". A null code, or a session value that is not an
	 * equal String, gives false.
	 */
	public boolean checkCode(String code) {
		if (code != null) {
			return code.trim().toUpperCase().equals(
					this.session.get("RandomCheckCode"));
		}
		return false;
	}

	public IRequest getServiceParser() {
		return serviceParser;
	}

	public void setServiceParser(IRequest serviceParser) {
		this.serviceParser = serviceParser;
	}

	public String getModelName() {
		// A value set on the action takes precedence over the one configured in Constants.
		return this.modelName == null? getConstants().getModelName() : this.modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTypeName() {
		return this.typeName==null?getConstants().getTypeName():this.typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getServerName() {
		return this.serverName == null? getConstants().getServerName() : this.serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public void clearCache(HttpServletResponse response) {
		// 设置浏览器不要缓存页面
		response.setHeader("Pragma", "No-cache");
		// setHeader replaces earlier values, so after the next call the response carries only
		// Cache-Control: no-store.
		response.setHeader("Cache-Control", "no-cache");
		// 设置浏览器不要缓存页面
		response.setHeader("Cache-Control", "no-store");
		// Zero is the epoch, a date already past, so the page counts as expired at once.
		response.setDateHeader("Expires", 0);
	}

	public void proxy3rdServer(){
		HttpServletRequest request = this.getRequest();
		HttpServletResponse response = this.getResponse();
		response.setContentType("text/plain;charset=UTF-8");
		OutputStream output  = null;
		String result = null;
		try {
			output = response.getOutputStream();
			
			// The target comes from the "url" request parameter. When it is blank, an error text
			// is set and the finally block writes it to the client.
			String targetUrl  = request.getParameter("url");
			if(StringUtils.isNullOrBlank(targetUrl)) {
				result = "代理服务缺少目标地址url参数";
				log.error(result);
				return;
			}
			// 只代理到proxyHosts中配置的主机
			URL target = new URL(targetUrl);
			String hostPort = target.getHost() + ":" + (target.getPort() == -1 ? target.getDefaultPort() : target.getPort());
			// matches() tests the whole protocol, so only http and https pass. The host:port must
			// then equal one entry of the comma-separated proxyHosts setting.
			if(!target.getProtocol().matches("https?") || !Arrays.asList(constants.getProxyHosts().split("\\s*,\\s*")).contains(hostPort)) {
				result = "代理服务不允许访问目标地址,url=" + targetUrl;
				log.error(result);
				return;
			}
			
			// The remote body is copied straight into the response stream; a false return adds an
			// error text after anything already written.
			if(!FileHelper.url2Stream(targetUrl, output)){
				result = "请求远程url时不成功,url=" + targetUrl;
				log.error(result);
			}
			
		} catch (RuntimeException e) {
			result="服务处理运行时错误,msg=" + e.getLocalizedMessage();
			log.error(result, e);
		} catch(Exception e){
			result="服务处理错误,msg=" + e.getLocalizedMessage();
			log.error(result, e);
		} finally {
			try {
				// This runs on every path, including the early returns. The message is written as
				// bytes in FileHelper's default charset, and the stream is then flushed and
				// closed.
				if(result != null) {
					log.info("代理服务返回的结果："+prettyStringLengh(result));
					output.write(result.getBytes(FileHelper.CONST_DEFAULT_CHARSET));
				}
				output.flush();
				output.close();
				
			} catch (IOException e) {
				log.error("服务输出结果错误,msg=" + e.getLocalizedMessage(), e);
			}
		}
		
	}

	
	/**
	 * 构建json字符串
	 * 
	 * @param doc
	 * @param type 1表示数据 2表示对象
	 * @return 将返回数据转成json格式
	 */
	@SuppressWarnings("unchecked")
	public String buildJsonByDocument(Document doc, int type){
		try {
			final Element resResponse = doc.getRootElement();
			// 取到服务的方法名称
			String server = resResponse.attributeValue("server");
			// Only the first "data" child is used. It gets result="1" before conversion, so that
			// attribute appears in the data map returned for type 2.
			final Element resData = (Element) resResponse.elements("data").get(0);
			resData.addAttribute("result", "1");
			List<Element> list = resData.elements();
			List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
			for(Element base : list){
				Map<String,Object> map = XmlUtil.elementToMap(base);
				resultList.add(map);
			}
			Map<String,Object> data = XmlUtil.elementToMap(resData);
			
			data.put("list", resultList);
			// Type 1 returns just the array of child maps. Any other type returns {server, data},
			// where data also holds the child maps under "list".
			if(type == 1){
				return JsonUtil.getJsonStringFromObject(resultList);
			}else{//type=2,返回对象;
				Map<String,Object> bean = new HashMap<String,Object>();
				bean.put("server", server);
				bean.put("data", data);
				return JsonUtil.getJsonStringFromMap(bean);
			}
		}catch(Exception e) {
			log.error("响应结果转换错误,msg="+e.getLocalizedMessage(), e);
		}
		return null;
	}
	
	/**
	 * 强制转成string
	 * @param paramMap
	 * @return
	 */
	protected Map<String,String> buildParamMap2String(Map<String, Object> paramMap){
		// Servlet parameter maps hold String[] values, which are joined with commas; for example,
		// ids=[1,2] becomes "1,2".
		final Map<String, String> cloneMap = new HashMap<String, String>();
		
		for(String key : paramMap.keySet()){
			Object val = paramMap.get(key);
			String value = "";
			if (val instanceof String)
				value = (String) val;
			else {
				String[] arr = (String[]) val;
				value = StringUtils.joinArrays(arr,",");
			}
			// Keys are lower-cased, so parameters that differ only in case collapse into one
			// entry, and the one iterated last keeps its value.
			cloneMap.put(key.toLowerCase(), value);
		}
		return cloneMap;
	}
}
