/*
 * Groups a serializable, cloneable ThreadInfo type and static thread-related entry points behind a
 * private constructor, so the class is used only through its static methods.
 */
package com.tortarix.lbs.framework.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 * 运行帮助类
 * 
 */
public class RuntimeHelper {

    /**
     * 
     * 线程信息
     * 
     */
    public static class ThreadInfo implements Serializable, Cloneable{
        /**
         * A fixed serialVersionUID keeps serialized ThreadInfo objects readable across builds of
         * this class.
         */
        private static final long serialVersionUID = 1L;
    }

    private RuntimeHelper() {
    }

    public static Map<String, RuntimeHelper.ThreadInfo> threadList() {
        return null;
    }

    public static void interruptThread(final String threadId) {
        
    }

    public static void main(final String[] args) {
    }
}
