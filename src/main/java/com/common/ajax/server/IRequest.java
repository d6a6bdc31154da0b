/*
 * Defines the web-service contract shared by the local and SOAP request handlers: each takes a
 * request XML (as a dom4j Document or a string) plus a SessionMap and returns a response in the
 * same form. The integer error codes and their Chinese descriptions are paired by name and end up
 * as the result and msg attributes of the error documents that RequestParser.createError builds.
 * The XML_* constants name the elements and attributes that every handler reads and writes; for
 * example, the root element's server attribute selects which handler bean processes a request.
 */
package com.common.ajax.server;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.jws.WebMethod;
import javax.jws.WebService;

import org.dom4j.Document;

@WebService
public interface IRequest {
    /**
     * Zero means success and every failure code is negative; -4 is skipped, and codes -10 to -13
     * are declared further down next to their descriptions.
     */
    public static final int ERROR_SUCCEED = 0;
    public static final int ERROR_UNKOWN_USER = -1;
    public static final int ERROR_PASSWORD_ERROR = -2;
    public static final int ERROR_IMGCODE_ERROR = -3;
    public static final int ERROR_CLASS_NOT_FOUND = -5;
    public static final int ERROR_METHOD_NOT_FOUND = -6;
    public static final int ERROR_ILLEGAL_ACCESS = -7;
    public static final int ERROR_INSTANTIATION = -8;
    public static final int ERROR_AXISFAULT_ACCESS = -9;
    /**
     * Each *_DESC string is the msg text sent back with the code of the same name; note that
     * ERROR_AXISFAULT_ACCESS pairs with ERROR_AXISFAULT_DESC, not ERROR_AXISFAULT_ACCESS_DESC.
     */
    public static final String ERROR_SUCCEED_DESC = "执行成功";
    public static final String ERROR_UNKOWN_USER_DESC = "用户不存在";
    public static final String ERROR_PASSWORD_ERROR_DESC = "密码错误";
    public static final String ERROR_IMGCODE_ERROR_DESC = "验证码错误";
    public static final String ERROR_CLASS_NOT_FOUND_DESC = "处理服务类错误(无法找到对应的处理器)";
    public static final String ERROR_METHOD_NOT_FOUND_DESC = "处理方法type错误(查无此方法)";
    public static final String ERROR_ILLEGAL_ACCESS_DESC = "不合法的访问,缺少必要的参数";
    public static final String ERROR_INSTANTIATION_DESC = "对象没有IRequest接口";
    public static final String ERROR_AXISFAULT_DESC = "webservice调用出错";

    public static final int ERROR_SQL_ACCESS = -10;
    public static final String ERROR_SQL_DESC = "调用数据库出错";

    public static final int ERROR_RUNTIME_ACCESS = -11;
    public static final String ERROR_RUNTIME_DESC = "运行时出错";

    public static final int ERROR_INVOCATIONTARGET_ACCESS = -12;
    public static final String ERROR_INVOCATIONTARGET_DESC = "调用方法出错";

    public static final int ERROR_SECURITY_ACCESS = -13;
    public static final String ERROR_SECURITY_DESC = "类安全错误";

    /**
     * Element and attribute names: request and response are root element names, server is an
     * attribute of the root, data is the child that carries the result and msg attributes, and
     * userName and password are credential field names.
     */
    public static final String XML_REQUEST = "request";
    public static final String XML_RESPONSE = "response";
    public static final String XML_TYPE = "type";
    public static final String XML_DATA = "data";
    public static final String XML_SERVER = "server";
    public static final String XML_RESULT = "result";
    public static final String XML_MSG = "msg";
    public static final String XML_USERNAME = "userName";
    public static final String XML_PASSWORD = "password";

    /**
     * @param session
     *            是key-value的map对象，可以在之前的请求中传入，以便后续的请求能够使用之前存储的value的值，IRequest
     *            中的实现类可以通过调用session参数来获取key-value的内容，也可以往session中写入新的内容
     */
    @WebMethod(operationName = "requestDoc")
    public Document request(Document doc, SessionMap session) throws SecurityException, NoSuchMethodException,
    IllegalAccessException, InvocationTargetException, SQLException, RuntimeException;

    /**
     * @param session
     *            是key-value的map对象，可以在之前的请求中传入，以便后续的请求能够使用之前存储的value的值，IRequest
     *            中的实现类可以通过调用session参数来获取key-value的内容，也可以往session中写入新的内容
     */
    @WebMethod(operationName = "requestStr")
    public String request(String xmlStr, SessionMap session) throws SecurityException, NoSuchMethodException,
    IllegalAccessException, InvocationTargetException, SQLException, RuntimeException;
}
