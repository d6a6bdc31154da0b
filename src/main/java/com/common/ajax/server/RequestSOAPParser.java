/*
 * Forwards each request to a remote web service through Axis2 RPC instead of handling it locally.
 * Before use, setConstant must supply the endpoint, namespace and method name, and init builds the
 * operation QName from them. One RPCServiceClient is created per session and cached in the
 * SessionMap. Each call puts the request XML into a shared argument array, invokes the operation
 * while blocking, and reads the first return value as the response XML. Failures are returned as
 * error documents or strings rather than thrown.
 */
package com.common.ajax.server;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.XmlUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.log4j.Logger;
import org.dom4j.Document;

/**
 * request转发类，通过soap调用远程webservice处理请求
 */
public class RequestSOAPParser implements IRequest {
    private static final long serialVersionUID = 1L;
    /**
     * The SessionMap attribute name under which the per-session RPC client is cached.
     */
    private static final String RPCClient_KEY = "rpcClient";
    protected static Logger log;
    protected Class<?>[] classes;
    protected Object[] opAddEntryArgs;
    protected RPCServiceClient serviceClient;
    protected QName opAddEntry;
    protected Constants constant;
    protected static Map<String, RPCServiceClient> rpcMap = new ConcurrentHashMap<String, RPCServiceClient>();
    static {
        log = CommonLogFactory.getLog();
    }

    {
        // These are the expected return types passed to invokeBlocking; only element 0 is read,
        // and it is cast to String.
        classes = new Class[] { String.class, String.class, Integer.class };
        // One argument array is shared by all calls: element 1 is replaced with the request XML on
        // each call, while elements 0 and 2 are always sent as the fixed values set here.
        opAddEntryArgs = new Object[] { "123", "<a>123</a>", 0 };
        serviceClient = null;
        opAddEntry = null;
    }

    /**
     * Needs constant to have been injected beforehand, otherwise it throws NullPointerException;
     * the QName must exist before the first invokeBlocking call.
     */
    public void init() throws ServletException {
        opAddEntry = new QName(constant.getNameSpace(), constant.getMethodName());
        log.info(new StringBuilder("处理器运行在webservice模式，endPoint:").append(constant.getEndpoint()).toString());
    }

    /**
     * On the first call for a session it builds a client with session management enabled, the
     * configured endpoint and the SOAP action "urn:" plus the method name (for example, method
     * process gives urn:process), then caches it. Later calls reuse the cached client. It also
     * rebuilds opAddEntry, and a failure to create the client is logged and rethrown.
     */
    private RPCServiceClient getRPCServiceClient(SessionMap ssMap) throws AxisFault {
        RPCServiceClient local_serviceClient = null;
        if (ssMap.containsAtribute(RPCClient_KEY)) {
            local_serviceClient = (RPCServiceClient) ssMap.getAttribute(RPCClient_KEY);
        } else {
            try {
                local_serviceClient = getServiceClient();
                Options options = local_serviceClient.getOptions();
                options.setManageSession(true);
                EndpointReference targetEPR = new EndpointReference(constant.getEndpoint());
                options.setTo(targetEPR);
                options.setAction(new StringBuilder("urn:").append(constant.getMethodName()).toString());
                opAddEntry = new QName(constant.getNameSpace(), constant.getMethodName());
                log.info(new StringBuilder("创建webservice客户端成功，endPoint:").append(constant.getEndpoint()).toString());
                // The client is cached only after it is fully configured, so a failed setup leaves
                // nothing cached and the next call tries again.
                ssMap.setAttribute(RPCClient_KEY, local_serviceClient);
            } catch (AxisFault e) {
                log.error(new StringBuilder("创建webservice客户端失败，endPoint:").append(constant.getEndpoint()).toString(), e);
                throw e;
            }
        }
        return local_serviceClient;
    }

    /**
     * Error documents always report server as "no-parse-server" because the request is not
     * inspected here. AxisFault maps to -9; any other exception, including a bad cast or parse
     * failure of the reply, maps to -8.
     */
    @Override
    public Document request(Document doc, SessionMap session) throws SecurityException, NoSuchMethodException,
    IllegalAccessException, InvocationTargetException, SQLException, RuntimeException {
        int result = IRequest.ERROR_SUCCEED;
        String className = "no-parse-server";
        Object[] return_obj = null;
        Document ret = null;
        try {
            // The lock covers writing the shared argument array and the remote call, so concurrent
            // requests cannot overwrite each other's XML before it is sent; parsing the reply
            // happens after the lock is released.
            synchronized (opAddEntryArgs) {
                opAddEntryArgs[1] = doc.asXML();
                RPCServiceClient client = getRPCServiceClient(session);
                return_obj = client.invokeBlocking(opAddEntry, opAddEntryArgs, classes);
            }
            ret = XmlUtil.StringTodocument((String) return_obj[0]);
            log.debug(new StringBuilder("call webservice result:").append(ret.toString().length()).toString());
            return ret;
        } catch (AxisFault ex1) {
            log.error(new StringBuilder(IRequest.ERROR_AXISFAULT_DESC).append(ex1.getLocalizedMessage()).toString(), ex1);
            result = IRequest.ERROR_AXISFAULT_ACCESS;
            return RequestParser.createError(className, result, IRequest.ERROR_AXISFAULT_DESC);
        } catch (Exception ex1) {
            result = IRequest.ERROR_INSTANTIATION;
            log.error(new StringBuilder(IRequest.ERROR_INSTANTIATION_DESC).append(ex1.getLocalizedMessage()).toString(), ex1);
            return RequestParser.createError(className, result, IRequest.ERROR_INSTANTIATION_DESC);
        }
    }

    /**
     * Same flow as the Document overload, but the reply string is returned as-is without being
     * parsed, and errors are serialised to strings.
     */
    @Override
    public String request(String xmlStr, SessionMap session) throws SecurityException, NoSuchMethodException,
    IllegalAccessException, InvocationTargetException, SQLException, RuntimeException {
        int result = IRequest.ERROR_SUCCEED;
        String className = "no-parse-server";
        Object[] return_obj = null;
        String ret = null;
        try {
            synchronized (opAddEntryArgs) {
                opAddEntryArgs[1] = xmlStr;
                RPCServiceClient client = getRPCServiceClient(session);
                return_obj = client.invokeBlocking(opAddEntry, opAddEntryArgs, classes);
            }
            ret = (String) return_obj[0];
            // Logs at most Constants.max_log_output characters of the reply, so large responses do
            // not flood the debug log.
            log.debug(new StringBuilder("call webservice result:").append(
                    ret.substring(0, Math.min(Constants.max_log_output, ret.length()))).toString());
            return ret;
        } catch (AxisFault ex1) {
            result = IRequest.ERROR_AXISFAULT_ACCESS;
            log.error(new StringBuilder(IRequest.ERROR_AXISFAULT_DESC).append(ex1.getLocalizedMessage()).toString(), ex1);
            return XmlUtil.documentToString(RequestParser.createError(className, result, IRequest.ERROR_AXISFAULT_DESC));
        } catch (Exception ex1) {
            result = IRequest.ERROR_INSTANTIATION;
            log.error(new StringBuilder(IRequest.ERROR_INSTANTIATION_DESC).append(ex1.getLocalizedMessage()).toString(), ex1);
            return XmlUtil.documentToString(RequestParser.createError(className, result, IRequest.ERROR_INSTANTIATION_DESC));
        }
    }

    public Constants getConstant() {
        return constant;
    }

    public void setConstant(Constants constant) {
        this.constant = constant;
    }

    /**
     * Creates a new client on every call; getRPCServiceClient calls it only when the session has
     * no cached client yet.
     */
    public RPCServiceClient getServiceClient() throws AxisFault {
        return new RPCServiceClient();
    }

    public void setServiceClient(RPCServiceClient serviceClient) {
        this.serviceClient = serviceClient;
    }
}
