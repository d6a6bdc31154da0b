/*
 * Serves the IRequest contract by sending each incoming request, as a DOM4J Document or an XML
 * string, to a remote IHessianBaseService proxy set through setRemoteBean. Both request methods
 * pass the fixed token "cookie" and 0 with the payload and ignore the session. Any exception from
 * the remote call is logged and turned into an error document built by RequestParser.createError,
 * so callers get an error reply instead of an exception. init reads the remote bean's class, so
 * the bean must be set before init is called.
 */
package com.tortarix.lbs.framework.services.hessian.client;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.services.hessian.client.session.HessianProxyServiceFactoryBean;
import com.tortarix.lbs.framework.services.hessian.server.IHessianBaseService;
import com.tortarix.lbs.framework.utils.XmlUtil;
import com.common.ajax.server.IRequest;
import com.common.ajax.server.RequestParser;
import com.common.ajax.server.SessionMap;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.servlet.ServletException;

import org.dom4j.Document;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RemoteHessianRequestParser implements IRequest {

	public org.apache.log4j.Logger log = CommonLogFactory.getLog();
	
	/**
	 * Set by setRemoteBean; request calls made while it is still null throw inside the try and
	 * come back as the error document.
	 */
	private IHessianBaseService remoteBean = null;
	protected Constants constant;
	public RemoteHessianRequestParser()
    {
		
    }

	public void init() throws ServletException {
		// The remote bean must be set before init is called, or this line throws
		// NullPointerException.
		log.info("处理器运行在Hessian模式，Class:"+ this.remoteBean.getClass().getCanonicalName());
	}

	public void setRemoteBean(IHessianBaseService remoteBean) {
		this.remoteBean = remoteBean;
	}

	public IHessianBaseService getRemoteBean() {
		return remoteBean;
	}


	public Document request(Document doc, SessionMap session)
			throws SecurityException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException, SQLException,
			RuntimeException {
		int result=0;
		String className = "no-parse-server";
		Document return_obj = null;
		try
        {
			// A null reply makes the toString call below throw, which the catch also turns into
			// the error document.
			return_obj = getRemoteBean().docService("cookie", doc, 0);
			log.debug("hessian call result:" + return_obj.toString().length());
			return return_obj;
        }catch(Exception ex1){
            log.error("hessian调用出错," + ex1.getLocalizedMessage(), ex1);
            // ERROR_INSTANTIATION comes from the IRequest contract; the error always names
            // "no-parse-server", because no real target class is resolved here.
            result = ERROR_INSTANTIATION;
            return RequestParser.createError(className, result, "对象没有IRequest接口");
        }
	}

	public String request(String xmlStr, SessionMap session)
			throws SecurityException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException, SQLException,
			RuntimeException {
		int result=0;
		String className = "no-parse-server";
		String return_obj = null;
		try
        {
			return_obj = getRemoteBean().xmlService("cookie", xmlStr, 0);
			// Logs at most Constants.max_log_output characters: with a limit of 100 and a
			// 40-character reply, all 40 are logged; with a 5000-character reply, the first 100
			// are.
			log.debug("hessian call result:" + return_obj.substring(0, Math.min(Constants.max_log_output,return_obj.length())));
			return return_obj;
        }catch(Exception ex1){
            log.error("hessian调用出错," + ex1.getLocalizedMessage(), ex1);
            result = ERROR_INSTANTIATION;
            // The error Document is turned into a string, so this overload's reply has the same
            // form as its successful replies.
            return XmlUtil.documentToString(RequestParser.createError(className, result, "对象没有IRequest接口"));
        }
	}

	public Constants getConstant() {
		return constant;
	}

	public void setConstant(Constants constant) {
		this.constant = constant;
	}
	
	/**
	 * Builds the Spring context and fetches the proxy factory bean without calling any remote
	 * method, so it only shows whether the context and factory can be created.
	 */
	public static void main(String[] _args) throws Exception {
		System.out.println("Start using spring hessian proxy. ");
		// Loads every applicationContext*.xml on the classpath and looks up the "remoteService"
		// proxy factory ("&" asks for the factory, not its proxy).
		ApplicationContext ctx_basic = new ClassPathXmlApplicationContext("applicationContext*.xml");  
		HessianProxyServiceFactoryBean bean = (HessianProxyServiceFactoryBean)ctx_basic.getBean("&remoteService");
	}

}
