/*
 * Static clock helpers with a private constructor, all reading System.currentTimeMillis, so the
 * global and system variants give the same values; the Utc methods return whole epoch seconds,
 * systemTimeUtc narrowed to int.
 */
package com.tortarix.lbs.framework.utils;

import java.util.Date;

public class GlobalTime {
	
	private GlobalTime() { }
	
	public static long globalTimeMillis() { 
		return System.currentTimeMillis();
	}
	
	public static long globalTimeUtc() {
		return globalTimeMillis()/1000;
	}
	
	public static Date globalTime() {
		return new Date(System.currentTimeMillis());
	}
	
	public static long systemTimeMillis() {
		return System.currentTimeMillis();
	}
	
	public static Date systemTime() {
		return new Date(System.currentTimeMillis());
	}
	
	public static int systemTimeUtc() {
		return (int) (systemTimeMillis()/1000);
	}
	
   
    
	public static void main(String[] args) {

	}
}
