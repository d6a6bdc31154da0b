/*
 * Job lifecycle of init, doWork and destroy, each able to throw LBSException, plus level setting
 * from ILogSetable.
 */
package com.tortarix.lbs.framework.services.job;

import com.tortarix.lbs.exception.LBSException;
import com.tortarix.lbs.framework.services.jmx.ILogSetable;

public interface IWorkJob extends ILogSetable {
	public void init() throws LBSException;
	public boolean doWork() throws LBSException;
	public void destroy() throws LBSException;
}
