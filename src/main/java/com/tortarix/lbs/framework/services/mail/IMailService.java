package com.tortarix.lbs.framework.services.mail;

import java.util.List;

/**
 * 邮件发送服务接口.
 */
public interface IMailService {

	/**
	 * 发送文本邮件.
	 * 
	 * @param toAddress
	 * 				      接收人的email地址,可以发多个人
	 * @param subject
	 * 			              邮件的标题
	 * @param text
	 * 				      邮件内容
	 */
	void sendTextMail(String toAddress, String subject, String text);

	/**
	 * 发送网页邮件.<br>
	 * 
	 * @param toAddress
	 * 				      接收人的email地址,可以发多个人
	 * @param subject
	 * 			              邮件的标题
	 * @param text
	 * 				      邮件内容
	 */
	void sendHTMLMail(String toAddress, String subject, String text);

	/**
	 * 发送带附件的邮件.
	 * 
	 * @param toAddress
	 * 				      接收人的email地址,可以发多个人
	 * @param subject
	 * 			              邮件的标题
	 * @param text
	 * 				      邮件内容
	 * @param files
	 * 				      附件文件路径
	 */
	void sendAttachmentMail(String toAddress, String subject, String text,
			List<String> files);

}
