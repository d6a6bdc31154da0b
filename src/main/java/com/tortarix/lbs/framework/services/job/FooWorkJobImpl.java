/*
 * Minimal IWorkJob that only logs at each lifecycle step. setLevel ignores its argument and
 * returns null, so it contributes null to JMXManager.setAllLogLevel, and doWork always reports
 * false. The foo property is only echoed in the init log line.
 */
package com.tortarix.lbs.framework.services.job;

import com.tortarix.lbs.exception.LBSException;
import com.tortarix.lbs.framework.log.CommonLogFactory;

import org.apache.log4j.Logger;

public class FooWorkJobImpl implements IWorkJob {
	private Logger log = CommonLogFactory.getLog();
	private String foo;

	/* (non-Javadoc)
	 * @see com.tortarix.lbs.framework.services.jmx.ILogSetable#setLevel(int)
	 */
	@Override
	public String setLevel(int level) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.tortarix.lbs.framework.services.job.IWorkJob#init()
	 */
	@Override
	public void init() throws LBSException {
		// Prints null for foo when setFoo was not called first.
		log.info(getClass().getName() + " inited.foo=" + getFoo());
	}

	/* (non-Javadoc)
	 * @see com.tortarix.lbs.framework.services.job.IWorkJob#doWork()
	 */
	@Override
	public boolean doWork() throws LBSException {
		log.info(getClass().getName() + " doWork over.");
		return false;
	}

	/* (non-Javadoc)
	 * @see com.tortarix.lbs.framework.services.job.IWorkJob#destroy()
	 */
	@Override
	public void destroy() throws LBSException {
		log.info(getClass().getName() + " destroy over.");
	}

	/**
	 * @return the foo
	 */
	public String getFoo() {
		return foo;
	}

	/**
	 * @param foo the foo to set
	 */
	public void setFoo(String foo) {
		this.foo = foo;
	}

}
