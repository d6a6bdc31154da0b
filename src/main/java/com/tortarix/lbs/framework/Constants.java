/*
 * Holds shared application constants and a settings bean with overridable defaults. The static
 * finals are fixed codes and texts: database kinds, error codes with their messages, JMX property
 * keys, operator type codes and session key names. The instance fields start at the defaults
 * shown, and setters replace them. BaseAction receives an instance and reads the log limit, the
 * proxy host list and the server, model and type names from it.
 */
package com.tortarix.lbs.framework;

@SuppressWarnings("unused")
public class Constants {
	// 数据库类型
	public final static int DBTYPE_ORA = 1;
	public final static int DBTYPE_MSSQL = 2;
	public final static int DBTYPE_POSTGRE = 3;

	/**
	 * Prefix for invocation errors; zero means success and each failure code below is negative.
	 */
	public final static String ERR = "INVOKE-";
	public final static int ERR_SUCCESS = 0;
	public final static int ERR_USER_PASS_ERR = -1;
	public final static int ERR_USER_NOTEXISTS = -2;
	public final static int ERR_INVALID_PARAM = -4;
	public final static int ERR_INTERNAL = -5;

	public final static String LBS_JMX_ENABLE = "lbs.rmi.enable";
	public final static String LBS_JMX_PORT = "lbs.rmi.port";
	public final static String LBS_JMX_NAME = "lbsServer";

	public final static short OPTYPE_SM = 0;
	public final static short OPTYPE_CORP = 1;
	public final static short OPTYPE_TEAM = 2;
	public final static short OPSUPER_MANAGER = 1;
	public final static short OPTYPE_MEMBER = 0;

	public static final String MSG_SUCCESS = "0";
	public static final String MSG_OGTYPE = "获得操作员组织类型出错";
	public static final String MSG_AUTH_FAILED = "用户名或密码错";
	public static final String MSG_NOACCESS = "权限不足";
	public static final String MSG_KEYVIOLATION = "关键字冲突";
	public static final String MSG_ARRAYISNULL = "传入的数组不包含任何元素";
	public static final String MSG_INTERNAL = "内部错误";
	public static final String MSG_INVALID_PARAM = "传入的参数不合法";
	public static final String MSG_UNKNOWN = "未知";

	public static final String SESSION_NAME = "user";
	public static final String SYS_OPERATOR_LOGIN = "SysOperatorLogin";
	public static final String WEB_SESSION = "WEB_SESSION";

	/**
	 * Static and mutable, so a call to setMax_log_output on any instance changes the limit
	 * everywhere; BaseAction cuts logged text to this many characters.
	 */
	public static int max_log_output = 1024;

	private String checkCodePath = "/var/lbs/checkimg";
	private String checkCodeUrl = "http://127.0.0.1/checkimg";
	/**
	 * Used unless a setter replaces it; the endpoint, namespace and method name below work the
	 * same way.
	 */
	private int defaultPageSize = 30;

	private String endpoint = "http://10.1.99.115:8080/webgps/services/monitorService?wsdl";
	private String nameSpace = "http://server.ajax.common.com";
	private String methodName = "xmlService";
	// 代理服务允许访问的主机,host:port,逗号分隔
	private String proxyHosts = "";

	public void setCheckCodePath(String checkCodePath) {
		this.checkCodePath = checkCodePath;
	}

	public String getCheckCodePath() {
		return checkCodePath;
	}

	public void setCheckCodeUrl(String checkCodeUrl) {
		this.checkCodeUrl = checkCodeUrl;
	}

	public String getCheckCodeUrl() {
		return checkCodeUrl;
	}

	public void setDefaultPageSize(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	public int getDefaultPageSize() {
		return defaultPageSize;
	}

	/**
	 * Writes the static field, not an instance field, so every Constants instance sees the new
	 * value.
	 */
	public void setMax_log_output(int max_log_output) {
		Constants.max_log_output = max_log_output;
	}

	public int getMax_log_output() {
		return max_log_output;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * BaseAction.proxy3rdServer splits this value on commas, ignoring whitespace around them, and
	 * needs an exact host:port match; for example "a:80, b:8080" admits b:8080 but not b:80.
	 */
	public String getProxyHosts() {
		return proxyHosts;
	}

	public void setProxyHosts(String proxyHosts) {
		this.proxyHosts = proxyHosts;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * These three have no default and stay null until set; BaseAction uses them only when its own
	 * field of the same name is null.
	 */
	private String serverName;
	private String modelName;
	private String typeName;

}
