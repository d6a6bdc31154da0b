/*
 * Starts the Spring container from class-path XML files that match application*.xml and keeps it
 * in a static field, so later calls reuse it. It registers a JVM shutdown hook so the container
 * closes on exit, and it logs how long startup took.
 */
package com.tortarix.lbs.framework.app;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 程序入口
 */
public class LbsPlatformMain {
	/**
	 * Stays null until the first context start, so no logging can happen before that.
	 */
	protected static Logger log = null;
	public static ClassPathXmlApplicationContext context;
	/**
	 * 启动Spring容器
	 * @param configLocation
	 */
	public static void startApplicationContext(String... configLocation){
		Calendar cal = Calendar.getInstance();
		long l_start = cal.getTimeInMillis();
		// A second call does not reload anything; it only logs that the context is already
		// running, using the logger set by the first call.
		if(context == null){
			context = new ClassPathXmlApplicationContext(configLocation);
			context.registerShutdownHook();
			context.start();
			log = CommonLogFactory.getLog();
		}else{
			log.info("上下文环境已经启动");
		}
		log.info("系统启动花费"+(System.currentTimeMillis()-l_start)+"ms");
	}
	
	public static void main(String[] args) throws InterruptedException {
		startApplicationContext(new String[]{"application*.xml"});
		if(context != null){
			log.info("实例装载成功.");
			CommonLogFactory.getErrdatalog().info("实例装载成功.");
		}
	}
}
