/*
 * Spring bean that, once its properties are set, hands its own LogLevelAnnotation to the
 * JMXManager singleton if one exists. It then installs itself as the handler for the signal named
 * by sigName. Each delivery of that signal toggles the shared logger between INFO and DEBUG.
 */
package com.tortarix.lbs.framework.services.jmx;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class LogSignalHandler implements SignalHandler, InitializingBean {
	
	private final LogLevelAnnotation logLevel = new LogLevelAnnotation();
	/**
	 * Signal name without the SIG prefix; must be set before afterPropertiesSet, since later
	 * changes do not reinstall the handler.
	 */
	private String sigName = "USR2";

	private static Logger log = CommonLogFactory.getLog();

	/**
	 * Toggles the log level between INFO and DEBUG.
	 */
	private void signalCallback(Signal sn) {
		log.info(sn.getName()+"is recevied.");
		// Identity check on the level: INFO goes to DEBUG, while DEBUG, any other level, or no
		// level yet goes to INFO.
		if (logLevel.getLevel()==Level.INFO) {
			logLevel.setDebug();
		} else {
			logLevel.setInfo();
		}
		log.debug("debug info could be outputed.");
	}

	@Override
	public void handle(Signal signalName) {
		signalCallback(signalName);
	}

	/**
	 * @return the sigName
	 */
	public String getSigName() {
		return sigName;
	}

	/**
	 * @param sigName
	 *            the sigName to set
	 */
	public void setSigName(final String sigName) {
		this.sigName = sigName;
	}

	public void afterPropertiesSet() throws Exception {
		// If JMXManager has not been constructed yet, the level bean is not registered over JMX,
		// but the signal handler is still installed.
		final JMXManager jmx = JMXManager.getInstance();
		if (jmx != null) {
			jmx.addObject(logLevel);
		}
		final Signal sig = new Signal(getSigName());
		Signal.handle(sig, this);
	}
	
}
