/*
 * Stand-in for the carrier SMS gateway's submit message (see SMSAgent): the fields that
 * MessageServiceSMSImpl sets and SMSAgent records.
 */
package com.royasoft.mas.api.model;

/**
 * Holds one message's id, destination, content and application id.
 */
public class SMSSubmitMessage {

	private final String id;
	private String destAddr;
	private String content;
	private final String applicationId;
	private int reqDeliveryReport;

	public SMSSubmitMessage(String id, String destAddr, String content, String applicationId) {
		this.id = id;
		this.destAddr = destAddr;
		this.content = content;
		this.applicationId = applicationId;
	}

	public String getId() {
		return id;
	}

	public String getDestAddr() {
		return destAddr;
	}

	public void setDestAddr(String destAddr) {
		this.destAddr = destAddr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setReqDeliveryReport(int reqDeliveryReport) {
		this.reqDeliveryReport = reqDeliveryReport;
	}
}
