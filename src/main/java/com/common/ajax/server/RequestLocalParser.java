/*
 * Handles requests in-process: it reads the root element's server attribute, looks up a Spring
 * bean with that name, casts it to IRequest and hands it the document and session. Every failure
 * during lookup or handling is turned into an error document via RequestParser.createError instead
 * of being thrown, so callers always get a response. The string overload parses the XML, goes
 * through the Document path and serialises the result. getSession ties each HTTP session to one
 * SessionMap held in a static map that all instances share.
 */
package com.common.ajax.server;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.SpringBUtils;
import com.tortarix.lbs.framework.utils.XmlUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.BeansException;

public class RequestLocalParser implements IRequest {
    private Logger log = CommonLogFactory.getLog();
    /**
     * Keyed by HttpSession id, so every parser instance and every request from the same browser
     * session get the same SessionMap; entries are never removed here.
     */
    protected static Map<String, SessionMap> globalMap = new ConcurrentHashMap<String, SessionMap>();
    protected Constants constant;

    /**
     * Only logs the runtime mode and concrete class name, so it can be used as a bean init method.
     */
    public void init() {
        log.info(new StringBuilder("处理器运行在本地处理模式，Parser:").append(this.getClass().getCanonicalName()).toString());
    }

    /**
     * If the server attribute is missing, className is null and the bean lookup fails, which
     * produces an ERROR_CLASS_NOT_FOUND document with a null server attribute.
     */
    @Override
    public Document request(Document doc, SessionMap session) throws SecurityException, NoSuchMethodException,
    IllegalAccessException, InvocationTargetException, SQLException, RuntimeException {
        String errorMsg = "执行成功";
        int result = ERROR_SUCCEED;
        Element e = doc.getRootElement();
        String className = e.attributeValue(XML_SERVER);
        IRequest iRequest = null;
        try {
            // A bean that exists but does not implement IRequest raises ClassCastException here;
            // this is reported the same way as a missing bean.
            iRequest = (IRequest) SpringBUtils.getBean(className);
        } catch (BeansException | ClassCastException ex) {
            errorMsg = ERROR_CLASS_NOT_FOUND_DESC;
            result = ERROR_CLASS_NOT_FOUND;
            log.error(new StringBuilder(errorMsg).append(ex.getLocalizedMessage()).toString(), ex);
            return RequestParser.createError(className, result, errorMsg);
        }
        try {
            return iRequest.request(doc, session);
        } catch (SQLException e1) {
            errorMsg = ERROR_SQL_DESC;
            result = ERROR_SQL_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return RequestParser.createError(className, result, errorMsg);
        } catch (SecurityException e1) {
            errorMsg = ERROR_SECURITY_DESC;
            result = ERROR_SECURITY_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return RequestParser.createError(className, result, errorMsg);
        } catch (RuntimeException e1) {
            errorMsg = ERROR_RUNTIME_DESC;
            result = ERROR_RUNTIME_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return RequestParser.createError(className, result, errorMsg);
        } catch (NoSuchMethodException e1) {
            errorMsg = ERROR_METHOD_NOT_FOUND_DESC;
            result = ERROR_METHOD_NOT_FOUND;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return RequestParser.createError(className, result, errorMsg);
        } catch (IllegalAccessException e1) {
            errorMsg = ERROR_ILLEGAL_ACCESS_DESC;
            result = ERROR_ILLEGAL_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return RequestParser.createError(className, result, errorMsg);
        } catch (InvocationTargetException e1) {
            errorMsg = ERROR_INVOCATIONTARGET_DESC;
            result = ERROR_INVOCATIONTARGET_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return RequestParser.createError(className, result, errorMsg);
        }
    }

    /**
     * Parses the string into a Document and delegates to the Document overload, so exceptions from
     * the handler are already turned into error documents; the result is serialised with asXML().
     */
    @Override
    public String request(String xmlStr, SessionMap session) throws SecurityException, NoSuchMethodException,
    IllegalAccessException, InvocationTargetException, SQLException, RuntimeException {
        String errorMsg = "执行成功";
        int result = ERROR_SUCCEED;
        Document doc = XmlUtil.StringTodocument(xmlStr);
        Document responDoc = null;
        // The server attribute is read again here only so an error response can name the requested
        // handler.
        Element e = doc.getRootElement();
        String className = e.attributeValue(XML_SERVER);
        try {
            responDoc = request(doc, session);
            return responDoc.asXML();
        } catch (BeansException ex) {
            errorMsg = ERROR_CLASS_NOT_FOUND_DESC;
            result = ERROR_CLASS_NOT_FOUND;
            log.error(new StringBuilder(errorMsg).append(ex.getLocalizedMessage()).toString(), ex);
            // The error document is serialised with XmlUtil here, while the success path uses
            // dom4j's asXML().
            return XmlUtil.documentToString(RequestParser.createError(className, result, ERROR_CLASS_NOT_FOUND_DESC));
        }
    }

    /**
     * getSession(true) creates an HTTP session if none exists, so the id is always available; the
     * first call for an id wraps that HttpSession and every later call returns the same wrapper.
     */
    public static SessionMap getSession(HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        SessionMap ssMap = null;
        if (globalMap.containsKey(session.getId())) {
            ssMap = globalMap.get(session.getId());
        } else {
            ssMap = new SessionMap(session);
            globalMap.put(session.getId(), ssMap);
        }
        return ssMap;
    }

    public Constants getConstant() {
        return constant;
    }

    public void setConstant(Constants constant) {
        this.constant = constant;
    }
}
