/*
 * Plain holder for two time ranges, a "before" range and a "now" range, each kept as start and end
 * long values, plus a description and an int span. The class has only getters and setters. It
 * checks nothing and enforces no link between fields, such as start coming before end.
 */
package com.tortarix.lbs.framework.bean.common;

/**
 * 存储时间信息
 * 
 *@类名称: TimeToolsBean.java
 */
public class TimeToolsBean {
	/**
	 * Long fields default to 0 until set, and this class does not fix their unit.
	 */
	private long beforestarttime;
	private long beforeendtime;
	private long nowstarttime;
	private long nowendtime;
	
	/**统计方式描述*/
	private String stattimedesc;
	
	private int stattimelength;//统计时间跨度
	
	public int getStattimelength() {
		return stattimelength;
	}
	public void setStattimelength(int stattimelength) {
		this.stattimelength = stattimelength;
	}
	public long getBeforestarttime() {
		return beforestarttime;
	}
	public void setBeforestarttime(long beforestarttime) {
		this.beforestarttime = beforestarttime;
	}
	public long getBeforeendtime() {
		return beforeendtime;
	}
	public void setBeforeendtime(long beforeendtime) {
		this.beforeendtime = beforeendtime;
	}
	public long getNowstarttime() {
		return nowstarttime;
	}
	public void setNowstarttime(long nowstarttime) {
		this.nowstarttime = nowstarttime;
	}
	public long getNowendtime() {
		return nowendtime;
	}
	public void setNowendtime(long nowendtime) {
		this.nowendtime = nowendtime;
	}
	public String getStattimedesc() {
		return stattimedesc;
	}
	public void setStattimedesc(String stattimedesc) {
		this.stattimedesc = stattimedesc;
	}
}
