/*
 * Spring factory bean that exposes one proxy of the configured interface and sends each remote
 * call to one of several Hessian endpoints, preferring the one that answered fastest last time.
 * setServiceUrls seeds serviceStatus with keys 0, 1, 2… for the non-blank URLs, and
 * afterPropertiesSet builds one SessionHessianProxy per non-blank URL in the same order, so a
 * status key is an index into services. Each call sorts the indexes by recorded time and tries
 * them in turn, storing the time of a success and Long.MAX_VALUE for a failure so that endpoint
 * sorts last. serviceUrls must be set before afterPropertiesSet runs.
 */
package com.tortarix.lbs.framework.services.hessian.client.session;

import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.caucho.hessian.client.HessianProxyFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.ClassUtils;

public class HessianProxyServiceFactoryBean implements FactoryBean,InitializingBean 
{
	private Logger log = CommonLogFactory.getLog();
	private Object serviceProxy;
	private List<SessionHessianProxy> services = new ArrayList<SessionHessianProxy>();
	private List<String> serviceUrls;
	/**
	 * Maps a service index to the milliseconds its last successful call took; Long.MAX_VALUE means
	 * not yet tried or last call failed. Every proxy call writes to it, and those calls may run on
	 * several threads at once.
	 */
	private Map<Integer,Long> serviceStatus = new ConcurrentHashMap<Integer,Long>();
	private Class<?> serviceInterface;
	public void setServiceInterface(Class<?> serviceInterface) {
		if (serviceInterface != null && !serviceInterface.isInterface()) {
			throw new IllegalArgumentException("'serviceInterface' must be an interface");
		}
		this.serviceInterface = serviceInterface;
	}
	public Class<?> getServiceInterface() {
		return this.serviceInterface;
	}
	
	public void setServiceUrls(List<String> serviceUrls) { 
		this.serviceUrls = serviceUrls;
		// Only non-blank URLs get a key, the same filter afterPropertiesSet applies, e.g. ["a",
		// "", "b"] gives keys 0 and 1, which line up with services.get(0) for "a" and
		// services.get(1) for "b".
		for(int i=0;i<serviceUrls.size();i++){
			if (serviceUrls.get(i) != null && serviceUrls.get(i).trim().length() > 0)
				serviceStatus.put(serviceStatus.size(),Long.MAX_VALUE);
		}
	}
	
	public Object getObject() throws Exception {
		return serviceProxy;
	}

	public Class<?> getObjectType() {
		return this.serviceInterface;
	}

	public boolean isSingleton() {
		return true;
	}
	
	public List<String> getServiceUrls(){
		return this.serviceUrls ;
	}

	public void afterPropertiesSet() throws Exception {
		ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();
		if (beanClassLoader == null) {
			beanClassLoader = this.getClass().getClassLoader();
		}
		for (String serviceUrl : serviceUrls) { 
			if (serviceUrl != null && serviceUrl.trim().length() > 0) { 
				SessionHessianProxy handler = new SessionHessianProxy(new URL(serviceUrl), new HessianProxyFactory()); 
				services.add(handler); 
			}
		}
		this.serviceProxy = Proxy.newProxyInstance(
		beanClassLoader,
		new Class[] {getServiceInterface()}, 
		new InvocationHandler(){
			public Object invoke(Object proxy, Method method,
					Object[] args) throws Throwable {
					String methodName = method.getName();
					if (methodName.equals("equals")) {
						// Handled locally: invoking it on the proxy would re-enter this handler.
						return proxy == args[0];
					} else if (methodName.equals("hashCode")) {
						// Handled locally: invoking it on the proxy would re-enter this handler.
						return System.identityHashCode(proxy);
					} else if (methodName.equals("toString")) {
						return new StringBuilder()
								.append("HessianProxyServiceFactoryBean[")
								.append(serviceUrls).append("]").toString();
					}
		
					// Try the services ordered by their last response time, fastest first.
					Object ren = null;
					Exception error = null;
					// Sorts a copy, so times written by concurrent calls cannot shift during the
					// sort; e.g. {0=MAX, 1=120, 2=45} gives the try order [2, 1, 0].
					List<Integer> callSeqArr = calculateGoodest(new HashMap<Integer,Long>(serviceStatus));
					for(int idx : callSeqArr){
						SessionHessianProxy service = services.get(idx);
						// A Throwable that is not an Exception escapes at once, without marking
						// this endpoint or trying the others.
						try { 
							long start = System.currentTimeMillis();
							ren = service.invoke(proxy, method, args); 
							long costtime = System.currentTimeMillis()-start;
							// Only a call that returns records its time; clearing error makes the
							// loop stop here.
							serviceStatus.put(idx, costtime);
							error = null;
						} catch (Exception e) { 
							// ignore, will try any other server 
							log.error(e);
							serviceStatus.put(idx, Long.MAX_VALUE);
							error = e;
						}  
						if(error==null){
							break;
						}
					} 
					// every server failed: the last error goes to the caller
					if(error!=null){
						throw error;
					}
					// With no services the loop does nothing and the call returns null.
					return ren;
				}
				@SuppressWarnings("unchecked")
				private List<Integer> calculateGoodest(final Map<Integer,Long> serviceStatus){
					List<Integer> keyList = new ArrayList<Integer>(serviceStatus.keySet()); 
					if(keyList.size()<=1){
						return keyList;
					}
					// Ascending by time, so untried and failed endpoints come last; the sort is
					// stable, so ties keep the order the copied map yields its keys.
					Collections.sort(keyList,new Comparator<Integer>(){ 
						public int compare(Integer o1, Integer o2) {
							Long val1 = serviceStatus.get(o1);
							Long val2 = serviceStatus.get(o2);
							return val1.compareTo(val2);
						}}); 
					return keyList;
				}
			}
		);
	}

}
