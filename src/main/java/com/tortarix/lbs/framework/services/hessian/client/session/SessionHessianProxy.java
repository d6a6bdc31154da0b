/*
 * Hessian client proxy that keeps the cookies a server sets and sends them back on later calls
 * through the same instance. parseResponseHeaders replaces the stored list only when a response
 * carries Set-Cookie, and addRequestHeaders sends the name=value part of each, e.g.
 * "JSESSIONID=abc; Path=/" and "x=1" become "Cookie: JSESSIONID=abc; x=1".
 */
package com.tortarix.lbs.framework.services.hessian.client.session;

import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;

class SessionHessianProxy extends HessianProxy
{
	private List<String> cookies = null;
   	public SessionHessianProxy(URL url, HessianProxyFactory factory)   {
		super(url, factory);
   	}
   
   	protected void parseResponseHeaders(URLConnection conn)  {
   	 	// Taking the last cookies seen.
   		List<String> _cookies = conn.getHeaderFields().get("Set-Cookie");
   		if (_cookies != null)  { 
   			cookies = _cookies;
		}
	}
   
	protected void addRequestHeaders(URLConnection conn)  {
   	 	// Add any accumulated cookies.
   		if (cookies != null)  {
   			StringBuilder header = new StringBuilder();
   			for (String cookieString : cookies) {
				header.append(header.length() == 0 ? "" : "; ").append(cookieString.split(";", 2)[0]);
   	 		}
   			conn.setRequestProperty("Cookie", header.toString());
   		}
   	}
}
