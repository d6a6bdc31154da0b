/*
 * When Spring calls setApplicationContext on this bean, the context is kept in a static field.
 * From then on, static code can look up beans by name through getBean.
 */
package com.tortarix.lbs.framework.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring上下文，按名字取bean；需在配置中声明为bean
 */
public class SpringBUtils implements ApplicationContextAware {

	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		SpringBUtils.context = applicationContext;
	}

	public static Object getBean(String name) throws BeansException {
		// Before Spring has set the context, context is null and this call throws
		// NullPointerException. An unknown name makes Spring throw a BeansException.
		return context.getBean(name);
	}
}
