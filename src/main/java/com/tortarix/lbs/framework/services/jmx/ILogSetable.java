/*
 * Lets JMXManager.setAllLogLevel set a bean's log level and collect a string result.
 */
package com.tortarix.lbs.framework.services.jmx;

public interface ILogSetable {
    /**
     * 设置日志级别
     */
    public String setLevel(int level);
}
