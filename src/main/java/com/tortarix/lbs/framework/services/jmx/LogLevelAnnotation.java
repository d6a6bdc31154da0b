/*
 * Exposes JMX operations that set the level of one static logger from CommonLogFactory, each
 * followed by a message at the new level. The annotations describe the bean for annotation-driven
 * exporting. When JMXManager registers an instance with its reflective assembler, every public
 * method is exposed, annotated or not. LogSignalHandler reads getLevel and calls setDebug and
 * setInfo to toggle this same logger.
 */
package com.tortarix.lbs.framework.services.jmx;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(
		objectName = "bean:name=logLevelJmx",
		description = "My Managed Bean",
		log = true, 
		logFile = "jmx.log", 
		currencyTimeLimit = 15,
		persistPolicy = "OnUpdate", 
		persistPeriod = 200,
		persistLocation = "foo", 
		persistName = "bar")
public class LogLevelAnnotation {

	/**
	 * Static, so a level set through any instance applies to all of them.
	 */
	private static Logger log = CommonLogFactory.getLog();

	private void setLevel(Level level) {
		log.setLevel(level);
	}

	@ManagedOperation(description = "setDebug")
	@ManagedOperationParameters({})
	public void setDebug() {
		// Setting the level first lets the following debug message pass the logger's own level
		// check.
		setLevel(Level.DEBUG);
		log.debug("setDebug result.");
	}

	@ManagedOperation(description = "setInfo")
	@ManagedOperationParameters({})
	public void setInfo() {
		setLevel(Level.INFO);
		log.info("setInfo result.");
	}

	@ManagedOperation(description = "setWarn")
	@ManagedOperationParameters({})
	public void setWarn() {
		setLevel(Level.WARN);
		log.warn("setWarn result.");
	}

	@ManagedOperation(description = "setError")
	@ManagedOperationParameters({})
	public void setError() {
		setLevel(Level.ERROR);
		log.error("setError result.");
	}

	@ManagedOperation(description = "setFatal")
	@ManagedOperationParameters({})
	public void setFatal() {
		setLevel(Level.FATAL);
		log.fatal("setFatal result.");
	}

	@ManagedOperation(description = "setTrace")
	@ManagedOperationParameters({})
	public void setTrace() {
		setLevel(Level.TRACE);
		log.trace("setTrace result.");
	}
	
	@ManagedOperation(description = "setOff")
	@ManagedOperationParameters({})
	public void setOff() {
		setLevel(Level.OFF);
		// Under OFF no level passes, so this fatal message is not printed by this logger.
		log.fatal("setOff result.");
	}
	
	/**
	 * Returns only the level assigned to this logger, null until one is set; the effective level
	 * inherited from parent loggers is not consulted.
	 */
	public Level getLevel(){
		return log.getLevel();
	}
	
	public String getLevelString(){
		// Needs a level to be assigned first, since it calls toString on the result of getLevel.
		return log.getLevel().toString();
	}

	@ManagedOperation(description = "Add two numbers")
	@ManagedOperationParameters({
			@ManagedOperationParameter(name = "x", description = "The first number"),
			@ManagedOperationParameter(name = "y", description = "The second number") })
	public int add(int x, int y) {
		// Plain int addition, so sums past Integer.MAX_VALUE wrap to negative values.
		return x + y;
	}

	public void dontExposeMe() {
		// Always throws; it carries no ManagedOperation annotation.
		throw new RuntimeException();
	}
}
