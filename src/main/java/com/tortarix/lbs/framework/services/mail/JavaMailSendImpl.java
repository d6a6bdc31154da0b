/*
 * Sends HTML mail over SMTP with JavaMail. send(Mail) builds a session from fixed properties,
 * fills a MimeMessage from the Mail's sender, single recipient, subject and content, then logs in
 * with the static credentials and hands the message to the transport. Failures come back as a
 * false return plus a log entry or stack trace, never as an exception. main runs one send with
 * sample values.
 */
package com.tortarix.lbs.framework.services.mail;

import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends one HTML mail per call through a session built here from the fixed SMTP host below and
 * the login in the environment variables SMTP_USER and SMTP_PASSWORD (built-in defaults when unset). Of the methods, only send(Mail) builds and sends a message.
 */
public class JavaMailSendImpl implements
		IMailService {
	public static Logger log = CommonLogFactory.getLog();

	@Override
	public void sendTextMail(String toAddress, String subject, String text) {
		
	}
	/**
	 * Used both as the session's mail.smtp.host and as the host passed to transport.connect.
	 */
	private static final String smtphost="smtp.mail.example";//邮件服务器
	private static final String smtpUserName=StringUtils.null2default(System.getenv("SMTP_USER"), "mailuser");//邮箱登陆名
	private static final String smtpUserPass=StringUtils.null2default(System.getenv("SMTP_PASSWORD"), "<SMTP_PASSWORD>");//邮箱登陆密码
	private static final String from="sender@mail.example";//发送人显示的地址
	
	@Override
	public void sendHTMLMail(String toAddress, String subject, String text) {
		
	}

	@Override
	public void sendAttachmentMail(String toAddress, String subject,
			String text, List<String> files) {
		
	}
	
	
	/**
	 * Returns true only after sendMessage completes; every Exception, such as an AddressException
	 * from a malformed address or a rejected login, is logged by the outer catch and turned into
	 * false.
	 */
	public boolean send(Mail mail) throws Exception{
        try{
        	 Transport transport = null;
             Properties props = new Properties();
             props.put("mail.transport.protocol", "smtp");
             props.put("mail.smtp.host",smtphost);
             // Both timeouts are in milliseconds, so connecting and each socket read give up after
             // 10 seconds.
             props.put("mail.smtp.connectiontimeout", "10000");
             props.put("mail.smtp.timeout", "10000");
             // Asks the server for authentication, which transport.connect below supplies with the
             // static login.
             props.put("mail.smtp.auth","true");
             Session ssn = Session.getInstance(props, null);
             MimeMessage message = new MimeMessage(ssn);
             InternetAddress fromAddress = new InternetAddress(mail.getFrom());
             message.setFrom(fromAddress);
             InternetAddress toAddress = new InternetAddress(mail.getTo());
             message.addRecipient(Message.RecipientType.TO, toAddress);
             message.setSubject(mail.getSubject());
             // The body is always declared as HTML in GBK, whatever kind of text the Mail holds.
             message.setContent(mail.getContent(), "text/html;charset=gbk");
             // Only RuntimeException is handled here, with a stack trace and no log entry; a
             // MessagingException from getTransport or connect falls through to the outer catch
             // instead.
             try{
                 transport = ssn.getTransport("smtp");
                 transport.connect(smtphost, smtpUserName, smtpUserPass);
             }catch(RuntimeException e){
                 	e.printStackTrace();
                 return false; 
            } 
             if(!transport.isConnected()) {
                 	// 连接未建立时返回失败
                 log.error("连接超时"+smtphost); 
                 return false; 
            }
            // close sits in finally so the connection is released even when sendMessage throws;
            // that exception still reaches the outer catch and yields false.
            try{
                transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
            }finally{
                transport.close();
            }
            log.info("邮件发送成功！");
        }catch (Exception e) {
            log.error("邮件发送错误",e);
            return false;
        }
        return true;
	}
	/**
	 * Manual check that sends one sample message and prints whether send returned true.
	 */
	public static void main(String[] args) {
		String from="demo@mail.example";
		String to="sender@mail.example";
		String subject="测试,原生javamail发送";
		String content="中文试试";
		String ccusers=null;
		ArrayList attachedFileList=null;
		Date date=new Date();
		Mail mail= new Mail();
		mail.setFrom(from);
		mail.setTo(to);
		mail.setSubject(subject);
		mail.setContent(content);
		mail.setDate(date);
		mail.setAttachedFileList(attachedFileList);
		JavaMailSendImpl sender = new JavaMailSendImpl();
		try {
			boolean ret = sender.send(mail);
			if (ret) {
				System.out.println(String.format("发送邮件给%s成功", to));
			} else {
				System.out.println(String.format("发送邮件给%s失败", to));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
