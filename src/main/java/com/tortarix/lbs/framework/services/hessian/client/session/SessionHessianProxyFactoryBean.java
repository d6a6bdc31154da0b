/*
 * Spring factory bean that builds one cookie-keeping Hessian proxy for the serviceUrl and
 * serviceInterface configured on the inherited HessianClientInterceptor. afterPropertiesSet runs
 * the interceptor's own setup first, then wraps a SessionHessianProxy in a JDK proxy that also
 * implements HessianRemoteObject.
 */
package com.tortarix.lbs.framework.services.hessian.client.session;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianRemoteObject;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.remoting.caucho.HessianClientInterceptor;

/** 
 * Factory bean for Hessian proxies that keep the session cookies between calls.
 */ 
public class SessionHessianProxyFactoryBean extends HessianClientInterceptor implements FactoryBean
{ 
	private Object serviceProxy;
		
	public void afterPropertiesSet()  { 
		super.afterPropertiesSet();
		try {
			SessionHessianProxy handler = new SessionHessianProxy(new URL(this.getServiceUrl()), new HessianProxyFactory());
			serviceProxy = Proxy.newProxyInstance(
					getBeanClassLoader(),
					new Class[] {this.getServiceInterface(), HessianRemoteObject.class},
					handler);
		} catch (MalformedURLException e) { 
			e.printStackTrace();
		}  
	}
	
	/** 
	 * Return the Hessian proxy created by this factory. 
	 */ 
	public Object getObject() { 
	 return serviceProxy;
	}
	
	public Class getObjectType() { 
	 return getServiceInterface();
	}
	
	public boolean isSingleton() { 
	 return true;
	}
}
