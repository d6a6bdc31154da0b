/*
 * Holds the shared log4j loggers that the rest of the code reads through its static getters, plus
 * a single instance that changes their levels at runtime. The constructor registers that instance
 * with JMXManager when one is available, so the level setters and getters can be called from
 * outside the process. Levels given as ints are turned into log4j Levels by ETBase.getLevel before
 * being applied.
 */
package com.tortarix.lbs.framework.log;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.services.jmx.ILogSetable;
import com.tortarix.lbs.framework.services.jmx.JMXManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class CommonLogFactory implements ILogSetable {
	private static final Logger log = Logger.getLogger(CommonLogFactory.class);
	/**
	 * These two loggers are looked up by name, so their appenders and levels come from the log4j
	 * configuration entries with those names.
	 */
	private static final Logger errDataLog = Logger.getLogger("errordatafile");
	private static final Logger exceptionLog = Logger.getLogger("exceptionLog");
	private static CommonLogFactory instance = null;

	/**
	 * Each setter logs the change on the common logger before applying it, then returns the level
	 * read back from the logger it changed.
	 */
	public String setLevel(int level){
		Level le = ETBase.getLevel(level);
		log.warn(String.format("%s实例设置普通日志级别为%s",this.toString(),le.toString()));
		log.setLevel(le);
		return log.getLevel().toString();
	}
	public String getLevel(){
		return log.getLevel().toString();
	}
	public String setErrorLogLevel(int level){
		Level le = ETBase.getLevel(level);
		log.warn(String.format("%s实例设置errDataLog日志级别为%s",this.toString(),le.toString()));
		errDataLog.setLevel(le);
		return errDataLog.getLevel().toString();
	}
	public String getErrorLogLevel(){
		return errDataLog.getLevel().toString();
	}
	public String setAnyLogLevel(String name,int level){
		Level le = ETBase.getLevel(level);
		log.warn(String.format("%s实例设置%s日志级别为%s",this.toString(),name,le.toString()));
		// Logger.getLogger creates the named logger if it does not exist yet, so any name can be
		// given a level.
		Logger lg = Logger.getLogger(name);
		lg.setLevel(le);
		return lg.getLevel().toString();
	}
	public String getAnyLogLevel(String name){
		Logger lg = Logger.getLogger(name);
		// A logger with no level of its own reports the level it inherits.
		return lg.getLevel() == null ? lg.getEffectiveLevel().toString() : lg.getLevel().toString();
	}
	/**
	 * Assert.isNull throws IllegalArgumentException if an instance already exists, so a second
	 * construction fails. This covers a subclass or a direct call after getInstance. The instance
	 * is stored before JMX registration, and registration is skipped when JMXManager.getInstance
	 * returns null.
	 */
	protected CommonLogFactory(){
		Assert.isNull(instance,"CommonLogFactory实例已经创建.");
		instance = this;
		//add to JMX
		JMXManager jmx = JMXManager.getInstance();
		if(jmx!=null){
			jmx.addObject(this);
		}
	}
	
	public static Logger getErrdatalog() {
		return errDataLog;
	}

	/**
	 * Synchronized so that concurrent first calls cannot both reach the constructor and trip its
	 * assertion.
	 */
	public static synchronized CommonLogFactory getInstance(){
		if(instance == null){
			instance = new CommonLogFactory();
		}
		return instance;
	}

	public static Logger getLog() {
		return log;
	}

	public static Logger getExceptionlog() {
		return exceptionLog;
	}
	
	
}
