/*
 * Plain holder for a mail message: sender, recipient, subject, content, date and a list of
 * attachment file strings. date and attachedFileList have setters only, so nothing in this class
 * reads them back. The recipient is one string and is not split into several addresses.
 */
package com.tortarix.lbs.framework.services.mail;

import java.util.Date;
import java.util.List;

/**
 * 邮件内容
 */
public class Mail {
	private String from;
	private String to;
	private String subject;
	private String content;
	private Date date;
	private List<String> attachedFileList;

	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setAttachedFileList(List<String> attachedFileList) {
		this.attachedFileList = attachedFileList;
	}
}
