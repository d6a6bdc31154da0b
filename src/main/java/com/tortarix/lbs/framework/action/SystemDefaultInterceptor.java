/*
 * Checks that a user is logged in before each Struts action runs. before() counts the request as
 * logged in only when the action is a BaseAction and the session map has a non-null value under
 * Constants.WEB_SESSION; it then gives that map to the action. Only in that case does intercept()
 * run the action and then behind(). Otherwise the HTTP session is invalidated. Ajax callers get a
 * noLogin header, other callers are redirected to the index page, and Action.NONE is returned so
 * no view is rendered.
 */
package com.tortarix.lbs.framework.action;

import com.tortarix.lbs.framework.Constants;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.StrutsStatics;

/**
 * 系统默认拦截器
 */
public class SystemDefaultInterceptor extends AbstractInterceptor {
	private static final long serialVersionUID = 1L;
	private Logger log = CommonLogFactory.getLog();

	public String intercept(ActionInvocation invocation) throws Exception {
		//进行action请求调用前处理
		boolean isLogined = before(invocation);
		// If invoke() throws, behind() is skipped and the exception goes up to the caller.
		if (isLogined) {
			//执行调用方法
			String result = invocation.invoke();
			//执行调用方法后处理
			behind(invocation);
			return result;
		} else {
			log.error("用户还没有登陆!");
			HttpServletResponse response = (HttpServletResponse) invocation.getInvocationContext().get(StrutsStatics.HTTP_RESPONSE);
			HttpServletRequest request = (HttpServletRequest) invocation.getInvocationContext().get(StrutsStatics.HTTP_REQUEST);
			// The session is invalidated before any response is written, so a half-built login
			// state is not kept.
			request.getSession().invalidate();
			//ajax请求提交
			if (request.getHeader("x-requested-with") != null && request.getHeader("x-requested-with").equalsIgnoreCase("XMLHttpRequest")){
				// The header compare ignores case, so "xmlhttprequest" also counts as Ajax; Ajax
				// callers get no redirect and must read this header themselves.
				response.setHeader("isLogined","noLogin");
			}else{
				//用户未登录，重定向到首页
				log.error("严重错误，用户没有登陆");
				response.sendRedirect(request.getContextPath() + "/index.html");
			}
			// No result is rendered: the response holds the redirect or the header.
			return Action.NONE;
		}
	}

	/**
	 * 初始化session，返回是否校验成功
	 * @param invocation
	 * @return
	 * @throws Exception
	 */
	public boolean before(ActionInvocation invocation) throws Exception {
		log.debug("action调用开始");
		boolean isLogined = false;
		//取得action上下文
		@SuppressWarnings("unchecked")
		Map<String, Object> session = invocation.getInvocationContext().getSession();
		Object action = invocation.getAction();	
		// An action that is not a BaseAction is always treated as not logged in, so it can never
		// run behind this interceptor.
		if (action instanceof BaseAction){
			BaseAction baseAction = (BaseAction) action;
			//根据session中的信息进行初始化
			if (session.get(Constants.WEB_SESSION) != null) {
				baseAction.setSession(session);
				isLogined = true;
			}
		}
		return isLogined;
	}

	/**
	 * 后置处理
	 * @param invocation
	 * @throws Exception
	 */
	public void behind(ActionInvocation invocation) throws Exception {
		Object action = invocation.getAction();
		// Runs only after invoke() has returned normally.
		log.debug("action调用完毕"+ action.getClass().getCanonicalName());
	}
}
