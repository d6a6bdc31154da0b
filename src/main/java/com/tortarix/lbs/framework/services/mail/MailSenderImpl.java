/*
 * Implements IMailService on top of a Spring JavaMailSender that, like the sender address, must be
 * injected through the setters before any method is called. Each of the three interface methods
 * splits the comma-separated recipient string, builds a message with fromAddress as sender, passes
 * it to jmailSender, and then logs either the error (returning early) or a success line; none
 * reports failure to its caller. The remaining send and createMimeMessage overloads forward
 * straight to jmailSender with no logging or catching.
 */
package com.tortarix.lbs.framework.services.mail;

import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.StringUtils;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mail.javamail.MimeMessagePreparator;

/**
 * 邮件发送实现类.
 */

public class MailSenderImpl implements IMailService {

	private Logger log = CommonLogFactory.getLog();

	/**
	 * Read on every send, including inside the attachment preparator when jmailSender runs it.
	 */
	private String fromAddress;// 发信人

	private JavaMailSender jmailSender;

	@Override
	public void sendTextMail(String toAddress, String subject, String text) {
		// Only MailException is caught, so send failures are logged and swallowed; the success
		// line is logged only when send returned normally.
		try {
			// 创建一个消息邮件对象
			SimpleMailMessage simmess = new SimpleMailMessage();
			// 设置发信人
			simmess.setFrom(this.getFromAddress());
			// 设置收信人
			simmess.setTo(StringUtils.splitToArray(toAddress, ",", true));
			// 设置主题
			simmess.setSubject(subject);
			// 设置邮件文本
			simmess.setText(text);
			// 发送消息邮件
			jmailSender.send(simmess);
		} catch (MailException e) {
			log.error(new StringBuilder("发送文本邮件错误,").append(
					e.getLocalizedMessage()).append(",").append(toAddress)
					.toString(), e);
			return;
		}
		log.info(new StringBuilder("发送文本邮件到").append(toAddress).toString());
	}

	@Override
	public void sendHTMLMail(String toAddress, String subject, String text) {
		// The message comes from the injected sender, so it is built on that sender's mail
		// session.
		MimeMessage message = jmailSender.createMimeMessage();

		// The helper is multipart (true) and encodes in GB2312; only MessagingException from
		// building the message is caught, so a MailException from jmailSender.send reaches the
		// caller and skips the success log.
		try {
			// 处理消息
			MimeMessageHelper helper = new MimeMessageHelper(message, true,
					"GB2312");
			// 设置发信人
			helper.setFrom(this.getFromAddress());
			// 设置收信人,可以发多个人.
			helper.setTo(StringUtils.splitToArray(toAddress, ",", true));
			// 设置主题
			helper.setSubject(subject);
			// true 表示邮件文本为html

			helper.setText(text, true);
			// 发送消息邮件
			jmailSender.send(message);
		} catch (MessagingException e) {
			log.error(new StringBuilder("发送网页邮件错误,").append(
					e.getLocalizedMessage()).append(",").append(toAddress)
					.toString(), e);
			return;
		}
		log.info(new StringBuilder("成功发送网页邮件到").append(toAddress).toString());

	}

	@Override
	public void sendAttachmentMail(final String toAddress,
			final String subject, final String text, final List<String> files) {

		// The preparator runs later, inside jmailSender.send, on a message that sender creates; an
		// exception it throws, such as a malformed address, comes back from send as a
		// MailException and is logged below.
		MimeMessagePreparator mimeMail = new MimeMessagePreparator() {
			public void prepare(MimeMessage mimeMess) throws Exception {
				// 设置收信人,可以发多个人.
				String[] addressArray = StringUtils.splitToArray(toAddress,
						",", true);
				// Each comma-separated entry becomes one TO recipient, e.g. "a@x,b@y" gives two
				// InternetAddress objects.
				Address[] toAddressArray = new InternetAddress[addressArray.length];
				for (int i = 0; i < toAddressArray.length; i++) {
					toAddressArray[i] = new InternetAddress(addressArray[i]);
				}
				mimeMess.setRecipients(Message.RecipientType.TO,
						toAddressArray);
				// 设置主题
				mimeMess.setSubject(subject);
				mimeMess.setFrom(new InternetAddress(getFromAddress()));

				// 创建MimeMultipart对象，用于存放多个BodyPart对象
				Multipart mp = new MimeMultipart();

				// 创建装有文本的BodyPart对象
				MimeBodyPart context = new MimeBodyPart();
				// setText makes this part plain text, unlike sendHTMLMail; it is always the first
				// part, ahead of any attachment.
				context.setText(text);
				mp.addBodyPart(context);

				// 创建装有附件的BodyPart对象
				for (String filename : files) {
					// One body part per path; an empty list leaves a message with only the text
					// part.
					MimeBodyPart attfile = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(filename);
					attfile.setDataHandler(new DataHandler(fds));
					// getName keeps only the file's own name, so "/tmp/report.pdf" is attached as
					// "report.pdf".
					attfile.setFileName(fds.getName()); // 在邮件中的文件名
					mp.addBodyPart(attfile);
				}

				// The content is set only after every part is added, and the sent date is stamped
				// when jmailSender runs the preparator.
				mimeMess.setContent(mp);
				// 设置邮件发送时间
				mimeMess.setSentDate(new Date());
			}
		};

		try {
			jmailSender.send(mimeMail);
		} catch (MailException e) {
			log.error(new StringBuilder("发送附件邮件错误,").append(
					e.getLocalizedMessage()).append(",").append(toAddress)
					.toString(), e);
			return;
		}
		log.info(new StringBuilder("发送附件邮件到").append(toAddress).toString());

	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public JavaMailSender getJmailSender() {
		return jmailSender;
	}

	public void setJmailSender(JavaMailSender jmailSender) {
		this.jmailSender = jmailSender;
	}

	/**
	 * These overloads forward to jmailSender unchanged; unlike the interface methods above they
	 * let MailException propagate to the caller.
	 */
	public void send(SimpleMailMessage simpleMessage) throws MailException {
		jmailSender.send(simpleMessage);
	}

	public void send(SimpleMailMessage[] simpleMessages) throws MailException {
		jmailSender.send(simpleMessages);
	}

	public MimeMessage createMimeMessage() {
		return jmailSender.createMimeMessage();
	}

	public MimeMessage createMimeMessage(InputStream contentStream)
			throws MailException {
		return jmailSender.createMimeMessage(contentStream);
	}

	public void send(MimeMessage mimeMessage) throws MailException {
		jmailSender.send(mimeMessage);
	}

	public void send(MimeMessage[] mimeMessages) throws MailException {
		jmailSender.send(mimeMessages);
	}

	public void send(MimeMessagePreparator mimeMessagePreparator)
			throws MailException {
		jmailSender.send(mimeMessagePreparator);
	}

	public void send(MimeMessagePreparator[] mimeMessagePreparators)
			throws MailException {
		jmailSender.send(mimeMessagePreparators);
	}

	public static void main(String[] args) {
	}
}
