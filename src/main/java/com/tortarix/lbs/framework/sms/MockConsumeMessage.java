package com.tortarix.lbs.framework.sms;

import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.services.sms.IConsumeMessage;
import com.tortarix.lbs.framework.services.sms.MessageSMS;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;

/***
 * 消息消费模拟器
 *
 */
public class MockConsumeMessage implements IConsumeMessage {

	private Logger log = CommonLogFactory.getLog();
	@Override
	public void onMessage(Object msg) {
		try {
			if (msg instanceof Message) {
				Message m = (Message) msg;
				// The raw Enumeration is read as Object, so a name that is not a String still gets
				// logged, with its value left as null.
				Enumeration<Object> enumer = m.getPropertyNames();
				while(enumer.hasMoreElements()) {
					Object obj = enumer.nextElement();
					Object value = null;
					if (obj instanceof String)
						value = m.getObjectProperty((String)obj);
					log.info(new StringBuilder("消费者我收到消息了,obj.class=")
							.append(obj.getClass().getCanonicalName())
							.append(",value=")
							.append(value)
							.toString());
				}
			} else if (msg instanceof MessageSMS) {
				MessageSMS m = (MessageSMS) msg;
				log.info(new StringBuilder("消费者我收到消息了,head=")
						.append(m.getHead())
						.append(",body=")
						.append(m.getBody())
						.toString());
			} else if (msg instanceof String){
				String s = (String) msg;
				log.info(new StringBuilder("消费者我收到消息了,value=")
						.append(s)
						.toString());
			}
		} catch (JMSException e) {
			log.error(new StringBuilder("获取消息时异常,msg=")
					.append(msg.hashCode())
					.toString(), e);
		}
	}
	
	public static void main(String args[]) {
		
	}
	
}
