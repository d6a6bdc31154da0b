/*
 * Base implementation of the Hessian service contract that subclasses extend with their own public
 * methods. A check finds the caller's session through the Axis2 service context or through an HTTP
 * request looked up from Hessian, Struts2 or Flex, and accepts it only when a "user" attribute is
 * present. objectService and methodAdapter dispatch by name through reflection, while xmlService
 * and docService hand the XML to the IRequest Spring bean named by the root element's "server"
 * attribute, with a SessionMap from getSession. validSession stores the service context in sc,
 * which getSession reads afterwards.
 */
package com.tortarix.lbs.framework.services.hessian.server.impl;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.services.hessian.server.IHessianBaseService;
import com.tortarix.lbs.framework.utils.ClassUtils;
import com.tortarix.lbs.framework.utils.GZipUtil;
import com.tortarix.lbs.framework.utils.SpringBUtils;
import com.tortarix.lbs.framework.utils.XmlUtil;
import com.common.ajax.server.IRequest;
import com.common.ajax.server.RequestParser;
import com.common.ajax.server.SessionMap;
import com.opensymphony.xwork2.ActionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceContext;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.BeansException;

public class BasicServiceImpl implements IHessianBaseService
{
	private int money = 1000;
	/**
	 * Taken once, when the instance is built, from the Axis2 context of the constructing thread;
	 * validSession derives sc from it on every check.
	 */
	protected MessageContext mc = MessageContext.getCurrentMessageContext();
	protected ServiceContext sc = null;
	
	/**
	 * Built while sc is still null; the methods below each create their own SessionMap instead of
	 * using this one.
	 */
	protected SessionMap sessionMap = new SessionMap(sc);  
	
	private Logger log = CommonLogFactory.getLog();  
	
	private Constants constant = null;
	
	/**
	 * False by default, so objectService skips the session check unless it is switched on.
	 */
	private boolean bCheckSession = false;
	
	public boolean validSession(String cookie){
		
		log.debug("验证用户是否已登录!");
		
		// Refreshes the shared sc field that getSession later reads; the cookie argument is not
		// consulted, the check rests only on the session found through the context.
		sc=(mc!=null)?mc.getServiceContext():null;
		
		SessionMap sessionMap = new SessionMap(sc);
		
		if( sc != null ){
			
			 sessionMap.setServiceContext(sc); 
			 
			 Object obj = sessionMap.getAttribute("user");
			 
			 if(obj==null){
				 log.error("用户还没有登录，请登录,ip=" +  sc.getMyEPR().getAddress());
				 return false;
			 }
		 	   
		 	 log.debug("用户 user " + obj + " 验证成功 login access. ");
		 	 
		}else{
			
			 HttpServletRequest req = getHttpRequest();
			 
			 if(req==null){
				 
				 log.error("无法获得用户请求的上下文.");
				 
				 return false;
			 }
			 
			 // getSession(true) creates a session when none exists, so a new caller gets a session
			 // but is still refused for lacking "user".
			 sessionMap.setHttpSession(req.getSession(true));
			 
			 Object obj = sessionMap.getAttribute("user");
			 
			 if(obj==null){
				 log.error("用户还没有登录，请登录,ip=" +  req.getRemoteAddr());
				 return false;
			 }
			 
		 	 log.debug("用户 user " + obj + " 验证成功 login access. ");
		 	 
		}
		
		return true;
		
	}

	public int giveMeMoney() {  
		
		HttpServletRequest req = getHttpRequest();
		
		// Returns money only to a caller whose HTTP session holds "user"; a missing request or
		// session gives -1.
		if(req!=null && req.getSession()!=null && req.getSession().getAttribute("user")!=null)
			return money;
		else
			return -1;
	}
	
	public Object objectService(String name, Object[] objs) throws Exception {
		
		log.info("==================start call objectService=============================================");
		
		// The result is not kept; the call only logs the client type and address found.
		getHttpRequest();
		
		Object obj = null;
		
		if( isbCheckSession() && !validSession(name) )
			throw new Exception("Invalid User,please login first." );
		
		Class<?>[] classes = ClassUtils.getAllClass4Array(objs);
		
		// getMethod finds public methods only, inherited ones included, and throws
		// NoSuchMethodException to the caller when none matches the argument classes.
		Method method = this.getClass().getMethod(name,classes);
		
		// Object的方法和设置方法不能远程调用
		if( method.getDeclaringClass() == Object.class || (name.startsWith("set") && method.getReturnType() == void.class) )
			throw new Exception("Invalid method:" + name);
		
		// An exception from the target method arrives wrapped in InvocationTargetException and is
		// not caught here.
		obj = method.invoke(this,objs);
		
		log.info("finish objectService excuted with no error.name=" + name);
		
		return obj ;
	}

	public String xmlService(String cookie, String xmlDoc, int compress) throws Exception
	{
		log.debug("start xmlService excuting.cookie=" + cookie + ",xmlDoc=" + xmlDoc + ",compress=" + compress);
		
		// A failed session check or a null document comes back as an error string, not an
		// exception.
		if( !validSession(cookie) )
			return  RequestParser.createErrorString(cookie,Constants.ERR_USER_PASS_ERR,"用户名或密码错"  );
	
		if(xmlDoc==null)
			return RequestParser.createErrorString(cookie,Constants.ERR_INVALID_PARAM,"xml内容不能为空:"+xmlDoc);
		
		try{
			
			Document requestDoc = null,responseDoc=null;
			
			requestDoc = XmlUtil.StringTodocument(xmlDoc);
			
			Element e = requestDoc.getRootElement();
			
			String className = e.attributeValue("server");
			
			IRequest iRequest = null;
			
			String errorMsg = "";
			
			int result = 0;
			
			try{
				
				// A missing bean yields an ERROR_CLASS_NOT_FOUND document; a bean that is not an
				// IRequest throws ClassCastException, which lands in the outer catch.
				iRequest = (IRequest) SpringBUtils.getBean(className);
				
			}catch(BeansException ex){
				
				errorMsg += ex.getMessage();
				
				result = IRequest.ERROR_CLASS_NOT_FOUND;
				
				responseDoc = RequestParser.createError(className,result,"处理服务类错误(无法找到对应的处理器)," + errorMsg);
				
			}
			
			if(iRequest != null)
				responseDoc = iRequest.request(requestDoc,getSession(cookie)); 
			
			String resString = XmlUtil.documentToString(responseDoc);
			
			// Only a positive compress value compresses; zero or a negative value returns plain
			// XML.
			if(compress>0)
				resString = GZipUtil.compress(resString,compress);
			
			// The log shows at most Constants.max_log_output characters of the response.
			log.info("finish xmlService excuted with no error...resString=\r\n" + resString.substring(0,Math.min(resString.length(),Constants.max_log_output)) );
			
			return resString;
			
		}catch(Exception ex){
			
			// Any failure, such as unparsable XML, becomes a generic runtime error document,
			// returned uncompressed whatever compress says.
			Document responseDoc = RequestParser.createError("notserver",IRequest.ERROR_RUNTIME_ACCESS,"运行时出错"); 
	    
			String resString = XmlUtil.documentToString(responseDoc);	
	    	
			log.error("xmlService excuted with  error:" + ex.getMessage()+"\r\n" + "errXml:" + resString);
			
			return resString;
	
		}
		
	}
	
	public Document docService(String cookie, Document xmlDoc, int compress) throws Exception
	{
		log.debug("start xmlService excuting.cookie=" + cookie + ",xmlDoc=" + xmlDoc + ",compress=" + compress);
		
		// Follows the xmlService flow on an already parsed Document, so failures come back as
		// error documents rather than strings.
		if( !validSession(cookie) )
			return  RequestParser.createError(cookie,Constants.ERR_USER_PASS_ERR,"用户名或密码错"  );
	
		if(xmlDoc==null)
			return RequestParser.createError(cookie,Constants.ERR_INVALID_PARAM,"xml内容不能为空:"+xmlDoc);
		
		try{
			
			Document responseDoc=null;
			
			Element e = xmlDoc.getRootElement();
			
			String className = e.attributeValue("server");
			
			IRequest iRequest = null;
			
			String errorMsg = "";
			
			int result = 0;
			
			try{
				
				iRequest = (IRequest) SpringBUtils.getBean(className);
				
			}catch(BeansException ex){
				
				errorMsg += ex.getMessage();
				
				result = IRequest.ERROR_CLASS_NOT_FOUND;
				
				responseDoc = RequestParser.createError(className,result,"处理服务类错误(无法找到对应的处理器)," + errorMsg);
				
			}
			
			if(iRequest != null)
				responseDoc = iRequest.request(xmlDoc,getSession(cookie)); 
			
			String resString = XmlUtil.documentToString(responseDoc);
			
			if(compress>0)
				resString = GZipUtil.compress(resString,compress);
			
			log.info("finish xmlService excuted with no error...resString=\r\n");
			
			return responseDoc;
			
		}catch(Exception ex){
			
			Document responseDoc = RequestParser.createError("notserver",IRequest.ERROR_RUNTIME_ACCESS,"运行时出错"); 
	    
			String resString = XmlUtil.documentToString(responseDoc);	
	    	
			log.error("xmlService excuted with  error:" + ex.getMessage()+"\r\n" + "errXml:" + resString);
			
			return responseDoc;
	
		}
		
	}
	
	protected SessionMap getSession(String cookie) throws Exception
	{
		// Uses the sc left by the last validSession; the HTTP session is attached only when there
		// is no service context.
		SessionMap sessionMap = new SessionMap(sc);
		
		HttpServletRequest req = getHttpRequest();
		
		if(sc==null && req!=null)
			sessionMap.setHttpSession(req.getSession(true));
		
		if(sc!=null)
			sessionMap.setServiceContext(sc); 
		
		 Object cookieObj = sessionMap.getAttribute("Cookie");
		 
		 // A cookie that does not match the stored "Cookie" attribute is only logged; the same map
		 // is returned either way.
		 if(cookieObj!=null && cookieObj.toString().equals(cookie) )
		 {
			 	log.info("已登陆用户:" + cookie);  
		    	return sessionMap;			    	
		 }
		 else
		 {
			 log.warn("未登陆用户:" + cookie);
		 }
		
		return sessionMap;
	}
	
	protected  HttpServletRequest getHttpRequest() {		
		
	    HttpServletRequest request = null;
	    
	    // Tries each client framework in turn until one yields a request; every lookup swallows
	    // its exceptions, e.g. ClassNotFoundException when Struts2 or Flex is not on the
	    // classpath.
	    if(request==null){
	    	
		    try {		    	
		    	request =  (HttpServletRequest)com.caucho.services.server.ServiceContext.getContextRequest();
		    	if(request!=null){
		    		log.info("Connected a Web client with JSP.");
		    	}
		    } catch (Exception e) {	
		    }
	    }

	    if(request==null){	    
	    	 try {	  
	    	    // With no ActionContext this throws and the block is skipped; otherwise the
	    	    // reflective ServletActionContext lookup below overwrites the value.
	    	    request =  (HttpServletRequest) ActionContext.getContext().get(org.apache.struts2.StrutsStatics.HTTP_REQUEST);
	    		Class<?> c = Class.forName("org.apache.struts2.ServletActionContext"); 
	    		Method m = c.getMethod("getRequest");
	    		request = (HttpServletRequest) m.invoke(c);
	    		if(request!=null){
	    			log.info("Connected a Web client with Struts2.");
	    		}
	    	  } catch (Exception e) {	
	    	}
	    }
	    
	    // Repeats the reflective Struts2 lookup, reached only when the blocks above produced null.
	    if(request==null){
	    	 try {	    		
	    		Class<?> c = Class.forName("org.apache.struts2.ServletActionContext"); 
	    		Method m = c.getMethod("getRequest");
	    		request = (HttpServletRequest) m.invoke(c);
	    		if(request!=null){
	    			log.info("Connected a Web client with spring mvc.");
	    		}
	    	  } catch (Exception e) {	
	    	}
	    } 
	    if(request==null){	    
			 try {			
				request =  (HttpServletRequest)com.caucho.services.server.ServiceContext.getContextRequest();
				if(request!=null){
		    		log.info("Connected a .Net client with Hessian RPC.");
		    	}			
			 } catch (Exception e) {
			 }
	    }
	    
	    if(request==null){	
	    	try {
	    		Class c = Class.forName("flex.messaging.FlexContext");
	    		Method m = c.getMethod("getHttpRequest");
	    		request = (HttpServletRequest) m.invoke(c);
	    		if(request!=null){
	    			log.info("Connected a Flex/AIR client with AMF RPC.");
	    		}
	    	  } catch (Exception e) {
	    	}
	    }
 
	    String ipAddress = "";
	    
	    if(request!=null){
            ipAddress = request.getRemoteAddr(); 
            // An empty remote address is logged as unknown; the request is returned either way.
            if("".equals(ipAddress)){
            	log.info("Client IP Address is unknow.");
            }else{
            	log.info("Client IP Address is: " + ipAddress);
            }
	    }
 
	    return request;
    } 

	/**
	 * final, so subclasses cannot replace this dispatcher; failures come back as error strings,
	 * except anything thrown while deriving the parameter classes.
	 */
	@SuppressWarnings({ "unchecked" })
	public final String methodAdapter(String methodName,Object[] objs) throws Exception
	{
		log.debug("[methodAdapter] get method name:" + methodName + " objs:" + objs  );
		
		// Refuses a null name, a trimmed name shorter than two characters, or null arguments, e.g.
		// " x " is refused.
		if(methodName==null || methodName.trim().length()<2 || objs==null)
			return RequestParser.createErrorString(methodName,Constants.ERR_INVALID_PARAM,"传入的参数不合法");
		
		String sRet = null;
		
		Method method = null;
		
		Class[] paramList = ClassUtils.getAllClass4Array(objs);
		
		try{		
			
			// getDeclaredMethod sees only methods declared on the runtime class itself, not
			// inherited ones such as objectService; an unknown name or signature returns an
			// internal-error string.
			method = this.getClass().getDeclaredMethod(methodName,paramList); 
		 		 			
		}catch(Exception e){
			
			log.error("无效的调用名:" + methodName + " " + e + " " + e.getMessage() );
			sRet = RequestParser.createErrorString(methodName,Constants.ERR_INTERNAL,"内部错误");
			return sRet;
		}
		
		try{	 		
			// A non-String result fails the cast and, like an inaccessible method, ends in the
			// generic catch; both catches return the same internal-error string and differ only in
			// the log text.
			sRet = (String)method.invoke(this,objs);
		}catch( InvocationTargetException ite ){
			log.error("指令执行失败:" + methodName + " " + ite + " " + ite.getMessage() );
			sRet = RequestParser.createErrorString(methodName,Constants.ERR_INTERNAL,"内部错误");
			return sRet;
		}catch(Exception e){
			log.error("失败的指令调用:" + methodName + " " + e + " " + e.getMessage() );
			sRet = RequestParser.createErrorString(methodName,Constants.ERR_INTERNAL,"内部错误");
		}
	 		
		return sRet;
		
	}

	public void setConstant(Constants constant) {
		this.constant = constant;
	}

	public Constants getConstant() {
		return constant;
	}

	public boolean isbCheckSession() {
		return bCheckSession;
	}

	/**
	 * Turns on the session check in objectService; being a void set method, it cannot itself be
	 * called through objectService.
	 */
	public void setbCheckSession(boolean bCheckSession) {  
		this.bCheckSession = bCheckSession;
	}
	
}
