/*
 * Provides the static error-document builders used by both handlers, plus a static dispatch entry
 * point. parse sends each request to a single IRequest held in a static field, which is set
 * through the instance setter (for example by Spring setter injection), and maps each checked or
 * runtime failure to an error code and message. createError builds a dom4j response tree, while
 * createErrorString builds an equivalent response as a plain string.
 */
package com.common.ajax.server;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.dom.DOMDocument;
import org.springframework.beans.BeansException;
import org.springframework.util.Assert;

/**
 * request转发类，将请求交给配置的IRequest处理器处理
 */
public class RequestParser {
    private static Logger log = CommonLogFactory.getLog();
    /**
     * Static, so the value injected through the instance setter is shared by every caller of
     * parse; if the setter is called again, the last handler set replaces the earlier one.
     */
    private static IRequest iRequestParser = null;

    /**
     * The tree is response[server] > data[result, msg] > ETBase. For example,
     * createError("userSvc", -6, desc) gives <response server="userSvc"><data result="-6"
     * msg="..."><ETBase/></data></response>.
     */
    public static Document createError(String className, int result, String desc) {
        DOMDocument doc = new DOMDocument();
        Element eResponse = (Element) doc.createElement(IRequest.XML_RESPONSE);
        eResponse.addAttribute(IRequest.XML_SERVER, className);
        Element eData = (Element) doc.createElement(IRequest.XML_DATA);
        eData.addAttribute(IRequest.XML_RESULT, String.valueOf(result));
        eData.addAttribute(IRequest.XML_MSG, desc);
        // 以此为样本构造一个ETBase元素，这个节点下面可以填充子节点内容
        Element eResult = (Element) doc.createElement("ETBase");
        eData.add(eResult);
        eResponse.add(eData);
        doc.setRootElement(eResponse);
        return doc;
    }

    /**
     * The layout differs from createError: result is also put on the response element, and msg
     * sits on ETBase instead of data. Clients reading one form will not find msg in the same place
     * in the other.
     */
    public static String createErrorString(String className, int result, String desc) {
        String xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        xmlStr += "<" + IRequest.XML_RESPONSE + " " + IRequest.XML_SERVER + "=\"" + escapeXml(className) + "\" "
                + IRequest.XML_RESULT + "=\"" + result + "\">";
        xmlStr += "<" + IRequest.XML_DATA + "><" + "ETBase " + IRequest.XML_RESULT + "=\"" + result + "\" "
                + IRequest.XML_MSG + "=\"" + escapeXml(desc) + "\">";
        xmlStr += "</" + "ETBase" + "></" + IRequest.XML_DATA + ">";
        xmlStr += "</" + IRequest.XML_RESPONSE + ">";
        return xmlStr;
    }

    // 转义属性值中的XML特殊字符
    private static String escapeXml(String value) {
        // String.valueOf turns a null value into the text "null". The & is replaced first so that
        // the entities added by later replacements are not escaped again: a<b&"c" becomes
        // a&lt;b&amp;&quot;c&quot;.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Unlike RequestLocalParser, the server attribute here is used only to label error responses;
     * the handler is always the configured static one.
     */
    public static Document parse(Document doc, SessionMap session) {
        String errorMsg = "执行成功";
        int result = IRequest.ERROR_SUCCEED;
        Element e = doc.getRootElement();
        String className = e.attributeValue(IRequest.XML_SERVER);
        IRequest iRequest = null;
        try {
            iRequest = iRequestParser;
            // When no handler has been set, Assert.notNull throws IllegalArgumentException, which
            // propagates to the caller of parse.
            Assert.notNull(iRequest, "请求处理类不能为空，请查询配置");
        } catch (BeansException ex) {
            errorMsg = IRequest.ERROR_CLASS_NOT_FOUND_DESC;
            result = IRequest.ERROR_CLASS_NOT_FOUND;
            log.error(new StringBuilder(errorMsg).append(ex.getLocalizedMessage()).toString(), ex);
            return createError(className, result, errorMsg);
        }
        try {
            return iRequest.request(doc, session);
        } catch (SQLException e1) {
            errorMsg = IRequest.ERROR_SQL_DESC;
            result = IRequest.ERROR_SQL_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return createError(className, result, errorMsg);
        } catch (SecurityException e1) {
            errorMsg = IRequest.ERROR_SECURITY_DESC;
            result = IRequest.ERROR_SECURITY_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return createError(className, result, errorMsg);
        } catch (RuntimeException e1) {
            errorMsg = IRequest.ERROR_RUNTIME_DESC;
            result = IRequest.ERROR_RUNTIME_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return createError(className, result, errorMsg);
        } catch (NoSuchMethodException e1) {
            errorMsg = IRequest.ERROR_METHOD_NOT_FOUND_DESC;
            result = IRequest.ERROR_METHOD_NOT_FOUND;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return createError(className, result, errorMsg);
        } catch (IllegalAccessException e1) {
            errorMsg = IRequest.ERROR_ILLEGAL_ACCESS_DESC;
            result = IRequest.ERROR_ILLEGAL_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return createError(className, result, errorMsg);
        } catch (InvocationTargetException e1) {
            errorMsg = IRequest.ERROR_INVOCATIONTARGET_DESC;
            result = IRequest.ERROR_INVOCATIONTARGET_ACCESS;
            log.error(new StringBuilder(errorMsg).append(e1.getLocalizedMessage()).toString(), e1);
            return createError(className, result, errorMsg);
        }
    }

    /**
     * An instance setter that writes a static field, so any bean that sets it configures parse for
     * the whole class.
     */
    public void setiRequestParser(IRequest iRequestParser) {
        RequestParser.iRequestParser = iRequestParser;
    }

    public IRequest getiRequestParser() {
        return iRequestParser;
    }
}
