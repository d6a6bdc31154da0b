/*
 * Sends text messages through the SMSAgent gateway client; the receiving methods only log a
 * warning. sendMessage reads the head as a comma-separated list of phone numbers and sends the
 * body to each number as a separate message, with no delivery report requested. init sets up the
 * agent from a classpath resource named by path, which is static and so shared by every instance.
 */
package com.tortarix.lbs.framework.services.sms;

import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.ClassUtils;
import com.tortarix.lbs.framework.utils.StringUtils;
import com.royasoft.mas.api.SMSAgent;
import com.royasoft.mas.api.model.SMSSubmitMessage;

import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/** 
* @ClassName: MessageServiceSMSImpl 
* @Description: 基于短信网关的消息系统
*/
public class MessageServiceSMSImpl implements IMessageService {
	private Logger log = CommonLogFactory.getLog();
	private static final String applicationID = "YOUR_APPLICATION_ID";
	private static String path;
	private SMSSubmitMessage message;

	protected void init() {
		SMSAgent.initialize(ClassUtils.getResourceFromClassPath(path));
		message = new SMSSubmitMessage(UUID.randomUUID().toString(), null,
				null, applicationID);
		message.setReqDeliveryReport(0);
	}
	
	public void sendTest(String strPhone,String msg){
		SMSSubmitMessage message = new SMSSubmitMessage(UUID.randomUUID().toString(), strPhone,
				msg, applicationID);
		// 是否需要提交报告 (0: 表示不需要，1: 表示需要． )
		message.setReqDeliveryReport(0);
		// Makes up to three attempts, sleeping one second before each; the first success breaks
		// out, and after three failures the method returns having only logged them.
		int i=0;
		while (i<3)
		{
			try {
				Thread.sleep(1000L);
				SMSAgent.sendSMS(message);
				log.info(new StringBuilder().append("sender ").append(strPhone).append(" ok!").toString());
				break;
			} catch (Exception e){
				i++;
				log.error(new StringBuilder().append("sender err:").append(e.getMessage()).toString());
			}
		}
	}

	/** 
	 * @see IMessageService#sendMessage(IMessage) 
	 */
	public void sendMessage(IMessage msg) {
		// A null message fails here, outside the try, so it reaches the caller as
		// IllegalArgumentException instead of being logged.
		Assert.notNull(msg, "消息对象不能为空");
		try {
			// 输入收信人的手机号码 -- 必选
			String[] toAddress = StringUtils.splitToArray(msg.getHead(),
					",", true);
			// A head of "a,b" gives two messages with the same body, each with its own random UUID
			// as its id.
			for (String address : toAddress) {
				SMSSubmitMessage message = new SMSSubmitMessage(UUID.randomUUID().toString(),
						null, null, applicationID);
				message.setReqDeliveryReport(0);
				// 输入短信内容 -- 必选
				message.setContent(msg.getBody());

				// 输入短信接收人手机号
				message.setDestAddr(address);
				// A failure is logged and the loop goes on to the next number.
				try {
					SMSAgent.sendSMS(message);
					log.info(new StringBuilder().append("消息已发送,to").append(address).toString());
				} catch (Exception e) {
					log.error(new StringBuilder().append("消息发送失败,to").append(address).append(",")
							.append(e.getLocalizedMessage()).toString());
				}
			}
		} catch (Exception e) {
			log.error(new StringBuilder().append("消息发送失败").append(
					e.getLocalizedMessage()).toString());
		}
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		// Writes the static field, so setting path on one instance changes it for all instances.
		MessageServiceSMSImpl.path = path;
	}

	/**
	 * @see IMessageService#registerConsumer(IConsumeMessage)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void registerConsumer(IConsumeMessage consumer) {
		log.warn("暂未实现消息接收.");
	}

	/** 
	 * @see IMessageService#startListen() 
	 */
	@Override
	public void startListen() {
		log.warn("暂未实现消息接收.");
	}

	/** 
	 * @see IMessageService#stopListen() 
	 */
	@Override
	public void stopListen() {
		log.warn("暂未实现消息接收.");
	}

}
