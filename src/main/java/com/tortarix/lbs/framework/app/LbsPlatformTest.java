/*
 * Manual test harness. main loads applicationContext-jmxtest.xml, registers ten ETBase objects and
 * the harness itself with the managerJMX bean, and checks that the signalHandler bean exists. It
 * then sleeps in a loop so the JVM stays alive for inspection. The JMS, mail and SMS methods each
 * look up a bean by name in the context field and are not called from main, so context must be set
 * before any of them is used.
 */
package com.tortarix.lbs.framework.app;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.services.jmx.ILogSetable;
import com.tortarix.lbs.framework.services.jmx.JMXManager;
import com.tortarix.lbs.framework.services.mail.IMailService;
import com.tortarix.lbs.framework.services.sms.IConsumeMessage;
import com.tortarix.lbs.framework.services.sms.IMessageService;
import com.tortarix.lbs.framework.services.sms.MessageSMS;

import java.util.Calendar;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import sun.misc.SignalHandler;

/**
 * 程序入口
 */
public class LbsPlatformTest implements ILogSetable{
	public static Logger log = CommonLogFactory.getLog();
	public ClassPathXmlApplicationContext context;
	
	public static void main(String[] args) throws InterruptedException {
		Calendar cal = Calendar.getInstance();
		ClassPathXmlApplicationContext ct = new ClassPathXmlApplicationContext(new String[]{"applicationContext-jmxtest.xml"});
		ct.start();
		LbsPlatformTest test = new LbsPlatformTest();
		test.context = ct;
		// The harness passes itself in because it implements ILogSetable and is added to the JMX
		// manager as the last object.
		test.testJmx(test);
		test.testSignal();
		
		try {
			// The loop ends only when the main thread is interrupted.
			while(true){
				Thread.sleep(30000);//主线程休眠30秒，保持程序活动，无其它用处
			}
		} catch (InterruptedException e) {
			log.error("error msg="+e.getLocalizedMessage(),e);
			// cal was created at the start of main, so this logs the start time, not the moment
			// the program stops.
			log.info("main.end()"+cal.getTimeInMillis());
		}
	}
	/**
	 * 发送消息
	 */
	public void testJmsSend(){
		IMessageService smsService = (IMessageService) context.getBean("jmsSender");
		MessageSMS message = new MessageSMS();
		message.setHead("BASE_1100");
		// The body is the fixed text followed by the current time in milliseconds, so each send is
		// different.
		message.setBody("1350403200_1930_"+System.currentTimeMillis());	
		smsService.sendMessage(message);
	}
	
	/**
	 * 接收消息
	 */
	public void testJmsReceive(){
		IMessageService smsService = (IMessageService) context.getBean("jmsReceiver");	
		IConsumeMessage consumer = new IConsumeMessage(){
			public void onMessage(Object mis){
				// The consumer casts whatever it receives to a JMS Message and reads the string
				// property named BASE_1100.
				Message msg = (Message)mis;
				try {
					log.info("消费者我收到消息了,"+msg.getStringProperty("BASE_1100"));
				} catch (JMSException e) {
					log.error("获取消息时异常,msg="+mis.hashCode(),e);
				}
				
			};
		};
		smsService.registerConsumer(consumer);
	}
	
	/**
	 * 邮件测试
	 */
	public void testMail(){
		IMailService mailService = (IMailService) context.getBean("mailSender");
		mailService.sendTextMail("user1@mail.example,user2@mail.example","数据接收异常text","运行正常,"+null);
	}
	
	/**
	 * 短信发送测试
	 */
	public void testSms(){
		IMessageService smsService = (IMessageService) context.getBean("smsSender");
		MessageSMS message = new MessageSMS();
		message.setHead("10000000000");			

		message.setBody("运行正常,"+null);	
		smsService.sendMessage(message);
	}
	
	public void testJmx(LbsPlatformTest test){
		JMXManager managerJMX = (JMXManager) context.getBean("managerJMX");
		int i=0;
		ETBase obj = null;
		// With post-increment the body runs for i = 0 to 9, which is ten objects, and size() is
		// logged after each add.
		while(i++ < 10){
			obj = new ETBase();
			managerJMX.addObject(obj);
			log.info("add obj="+obj+" list.size="+managerJMX.size());
		}
		managerJMX.addObject(test);
	}
	
	@Override
	public String setLevel(int level) {
		// Does nothing and returns null for every level.
		return null;
	}
	
	public void testSignal(){
		SignalHandler testSignalHandler = (SignalHandler) context.getBean("signalHandler");
		if(testSignalHandler != null ){
			log.info("SignalHandler instance have created.");
		}
	}
}
