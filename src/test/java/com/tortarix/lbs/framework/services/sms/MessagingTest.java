package com.tortarix.lbs.framework.services.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.tortarix.lbs.framework.app.LbsPlatformTest;
import com.tortarix.lbs.framework.services.mail.IMailService;
import com.tortarix.lbs.framework.services.mail.JavaMailSendImpl;
import com.tortarix.lbs.framework.services.mail.Mail;
import com.tortarix.lbs.framework.utils.ClassUtils;
import com.tortarix.lbs.framework.utils.TimeTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.jms.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.activemq.command.ActiveMQDestination;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

/**
 * JMS, SMS and mail as applicationContext-jmxtest.xml declares them, through LbsPlatformTest's
 * tries of them; the mail goes to a GreenMail SMTP server on this machine.
 */
public class MessagingTest {

	private static ClassPathXmlApplicationContext context;
	private static LbsPlatformTest platformTest;
	private static GreenMail smtp;
	private static final StringWriter logs = new StringWriter();

	@BeforeClass
	public static void start() {
		Logger.getRootLogger().addAppender(new WriterAppender(new PatternLayout("%m%n"), logs));
		smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		context = new ClassPathXmlApplicationContext("applicationContext-jmxtest.xml");
		context.start();
		platformTest = new LbsPlatformTest();
		// testJmsSend, testSms and testMail all work through this context.
		platformTest.context = context;
	}

	@AfterClass
	public static void stop() throws Exception {
		// The receiver is looked up before the context closes, because closing it must end the
		// receiver's thread.
		MessageServiceJMSImpl receiver = (MessageServiceJMSImpl) context.getBean("jmsReceiver");
		context.close();
		receiver.join(5000);
		smtp.stop();
		assertFalse(receiver.isAlive());
	}

	@Test
	public void jmsSendReachesTheReceiversConsumersInOrder() throws Exception {
		// Consumers run on the receiver's thread, so the list is synchronized.
		final List<Object> calls = Collections.synchronizedList(new ArrayList<Object>());
		IMessageService receiver = (IMessageService) context.getBean("jmsReceiver");
		// A throwing consumer goes first, so the second entry in calls shows delivery continues
		// past a failure.
		receiver.registerConsumer(new IConsumeMessage() {
			public void onMessage(Object msg) {
				calls.add("thrower");
				throw new IllegalStateException("a consumer that fails");
			}
		});
		receiver.registerConsumer(new IConsumeMessage() {
			public void onMessage(Object msg) {
				calls.add(msg);
			}
		});
		platformTest.testJmsReceive();
		platformTest.testJmsSend();
		// Polls for up to ten seconds until the log shows the consumer line with the expected
		// property prefix.
		for (int i = 0; i < 100 && !logs.toString().contains("消费者我收到消息了,1350403200_1930_"); i++) {
			Thread.sleep(100);
		}
		assertTrue(logs.toString().contains("消费者我收到消息了,1350403200_1930_"));
		// Exactly two calls: each consumer ran once, thrower first.
		assertEquals(2, calls.size());
		assertEquals("thrower", calls.get(0));
		Message msg = (Message) calls.get(1);
		assertTrue(msg.getStringProperty("BASE_1100").startsWith("1350403200_1930_"));
		// DATADATE carries today's local midnight as TimeTools computes it.
		assertEquals(TimeTools.truncatTimeFromDate(System.currentTimeMillis()), msg.getLongProperty("DATADATE"));
		((IMessageService) context.getBean("jmsSender")).sendMessage(null);
		// A null send must deliver nothing, so the count is still two half a second later.
		Thread.sleep(500);
		assertEquals(2, calls.size());

		MessageServiceJMSImpl own = new MessageServiceJMSImpl();
		own.setJmsSender((JmsTemplate) context.getBean("jmsTemplate"));
		own.setReceiveDest((ActiveMQDestination) context.getBean("jmsQueue"));
		// A 200 ms receive timeout lets the listen loop notice stopListen soon, so the thread ends
		// within the five-second join.
		own.setReceiveTimeout(200);
		own.startListen();
		own.stopListen();
		own.join(5000);
		assertFalse(own.isAlive());
	}

	/**
	 * Reads the outbox path from the properties file on the classpath; a missing file counts as an
	 * empty outbox.
	 */
	private static List<String> outbox() throws Exception {
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(ClassUtils.getResourceFromClassPath("sms-gateway.properties"));
		settings.load(in);
		in.close();
		File file = new File(settings.getProperty("outbox"));
		return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
	}

	@Test
	public void smsGoesOutOnePerNumberAndSendTestRetries() throws Exception {
		// Lines already in the outbox are ignored by counting only what follows this size.
		int before = outbox().size();
		IMessageService sms = (IMessageService) context.getBean("smsSender");
		MessageSMS message = new MessageSMS();
		// Two comma-separated numbers, with a space after the comma, must give two outbox lines,
		// one per number.
		message.setHead("13900000001, 13900000002");
		message.setBody("车辆超速");
		sms.sendMessage(message);
		platformTest.testSms();
		List<String> lines = outbox();
		lines = lines.subList(before, lines.size());
		assertEquals(3, lines.size());
		// Each line is a 36-character id, the number, the text and an application id, separated by
		// tabs.
		assertTrue(lines.get(0), lines.get(0).matches("[-0-9a-f]{36}\t13900000001\t车辆超速\tYOUR_APPLICATION_ID"));
		assertTrue(lines.get(1).contains("\t13900000002\t车辆超速\t"));
		assertTrue(lines.get(2).contains("\t10000000000\t运行正常,null\t"));

		MessageServiceSMSImpl impl = (MessageServiceSMSImpl) sms;
		impl.sendTest(null, "refused");
		// Splitting with limit -1 counts the occurrences: three "sender err:" entries must follow
		// the refused send.
		assertEquals(3, logs.toString().split("sender err:", -1).length - 1);
		impl.sendTest("13900000003", "try");
		assertTrue(logs.toString().contains("sender 13900000003 ok!"));
		// The successful try adds exactly one line.
		assertEquals(before + 4, outbox().size());
	}

	@Test
	public void mailTextHtmlAndAttachment() throws Exception {
		platformTest.testMail();
		// testMail sends two mails, both of which must arrive within five seconds.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals("数据接收异常text", received[0].getSubject());
		assertEquals("lbs@localhost", received[0].getFrom()[0].toString());
		assertEquals("[user1@mail.example, user2@mail.example]", Arrays.toString(received[0].getAllRecipients()));
		assertEquals("运行正常,null", ((String) received[0].getContent()).trim());

		IMailService mail = (IMailService) context.getBean("mailSender");
		mail.sendHTMLMail("ops@localhost", "告警", "<b>超速</b>");
		File file = new File(Files.createTempDirectory("lbs").toFile(), "report.txt");
		Files.write(file.toPath(), "里程".getBytes("UTF-8"));
		mail.sendAttachmentMail("ops@localhost", "报表", "见附件", Arrays.asList(file.getPath()));
		assertTrue(smtp.waitForIncomingEmail(5000, 4));
		received = smtp.getReceivedMessages();
		// The HTML mail is nested: its first body part is itself a multipart whose first part is
		// the text/html body.
		MimeMultipart related = (MimeMultipart) ((MimeMultipart) received[2].getContent()).getBodyPart(0).getContent();
		assertTrue(related.getBodyPart(0).getContentType().startsWith("text/html"));
		assertEquals("<b>超速</b>", related.getBodyPart(0).getContent());
		// The attachment mail has the text first and the file, under its own name, second.
		MimeMultipart withFile = (MimeMultipart) received[3].getContent();
		assertEquals("见附件", withFile.getBodyPart(0).getContent());
		assertEquals("report.txt", withFile.getBodyPart(1).getFileName());

		// An invalid address only logs an error; the received count stays at four.
		mail.sendTextMail("not an address@@", "s", "t");
		assertTrue(logs.toString().contains("发送文本邮件错误"));
		assertEquals(4, smtp.getReceivedMessages().length);

		Mail unreachable = new Mail();
		unreachable.setFrom("a@localhost");
		unreachable.setTo("b@localhost");
		unreachable.setSubject("s");
		unreachable.setContent("c");
		// A JavaMailSendImpl built directly, outside the context, fails to send and returns false
		// instead of throwing.
		assertFalse(new JavaMailSendImpl().send(unreachable));
		JavaMailSendImpl.main(new String[0]);
	}
}
