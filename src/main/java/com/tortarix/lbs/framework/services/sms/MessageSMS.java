/*
 * Serializable head/body pair implementing IMessage. Both fields are plain mutable strings with no
 * validation; the channel that uses them decides what head means.
 */
package com.tortarix.lbs.framework.services.sms;

import java.io.Serializable;

/**
 * 消息: head为主题(频道、属性名或手机号)，body为内容
 */
public class MessageSMS implements IMessage, Serializable {
	private static final long serialVersionUID = 1L;

	private String head;
	private String body;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
