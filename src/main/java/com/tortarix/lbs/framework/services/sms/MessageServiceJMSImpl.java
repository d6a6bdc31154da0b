/*
 * Sends and receives messages through a Spring JmsTemplate and passes each received message to the
 * registered consumers. sendMessage builds a JMS message whose payload is two properties: a
 * DATADATE long, and a property named by the message head that holds its body. startListen runs
 * this object as a thread that polls receiveDest with a timeout and hands each message to
 * dispatchMessage. The sending caller and the listening thread share the template and the consumer
 * list.
 */
package com.tortarix.lbs.framework.services.sms;

import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.TimeTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.command.ActiveMQDestination;
import org.apache.log4j.Logger;
import org.springframework.jms.JmsException;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.util.Assert;

/**
 * @ClassName: MessageServiceJMSImpl
 * @Description: 基于JMS的消息系统
 */
public class MessageServiceJMSImpl extends Thread implements IMessageService {
	private Logger log = CommonLogFactory.getLog();
	private JmsTemplate jmsSender;
	private ActiveMQDestination receiveDest;
	/**
	 * Receive wait in milliseconds; stopListen takes effect only when a receive returns, so
	 * stopping can take up to this long (30 s by default).
	 */
	private long receiveTimeout = 30000;
	private final List<IConsumeMessage> consumeList = Collections
			.synchronizedList(new ArrayList<IConsumeMessage>());
	private volatile boolean bRun = false;

	/**
	 * 发送消息.
	 */
	@Override
	public void sendMessage(final IMessage msg) {
		try {
			Assert.notNull(jmsSender, "消息发送对象jmsTemplate不能为空.");
			Assert.notNull(msg, "消息内容msg不能为空.");
			jmsSender.send(new MessageCreator() {
				public Message createMessage(Session session) throws JMSException {
					Message mm = session.createMessage();
					mm.setLongProperty("DATADATE", TimeTools.truncatTimeFromDate(System.currentTimeMillis()));
					// The head is used as the property name and the body as its value; the message
					// itself carries no body.
					mm.setStringProperty(msg.getHead(), msg.getBody());
					return mm;
				}
			});
			log.info(new StringBuilder().append("消息已发送,").append(msg.getHead())
					.append(":").append(msg.getBody()).append(",DEST:")
					.append(jmsSender.getDefaultDestination()).toString());
		} catch (Exception e) {
			// Any failure, including the two null checks, is only logged and never reaches the
			// caller.
			log.error(new StringBuilder().append("消息发送失败,msg=")
					.append(msg == null ? null : msg.getBody()).toString(), e);
		}
	}

	public void startListen() {
		bRun = true;
		// Thread.start may run only once, so a second startListen on the same instance throws
		// IllegalThreadStateException.
		start();
	}

	public void stopListen() {
		bRun = false;
	}

	@Override
	public void run() {
		while (bRun) {
			try {
				// Set on every pass because the template is shared with sendMessage; a receive
				// that times out returns null.
				jmsSender.setReceiveTimeout(receiveTimeout);
				Message msg = jmsSender.receive(this.receiveDest);
				if (msg != null) {
					log.info(new StringBuilder().append("收到消息:")
							.append(this.receiveDest.getPhysicalName()).toString());
					this.dispatchMessage(msg);
				} else {
					log.debug(new StringBuilder().append("没有收到消息,")
							.append(this.receiveTimeout).append("ms内.").toString());
				}
			} catch (JmsException e) {
				log.error("接收消息失败.", e);
			}
		}
		log.info("接收消息线程结束.");
	}

	@SuppressWarnings("rawtypes")
	public void registerConsumer(IConsumeMessage consumer) {
		// Duplicates by equals are skipped, so a consumer registered twice is still called once
		// per message.
		if (!consumeList.contains(consumer)) {
			this.consumeList.add(consumer);
		}
	}

	public void dispatchMessage(final Object message) {
		for (IConsumeMessage consumer : consumeList) {
			// Each consumer's exception is caught and logged, so the remaining consumers still get
			// the message.
			try {
				if (consumer != null) {
					consumer.onMessage(message);
				}
			} catch (Exception e) {
				log.error(new StringBuilder().append("消费者处理消息异常,consume=")
						.append(consumer.hashCode()).toString(),e);
			}
		}
	}

	public JmsTemplate getJmsSender() {
		return jmsSender;
	}

	public void setJmsSender(JmsTemplate jmsSender) {
		this.jmsSender = jmsSender;
	}

	public long getReceiveTimeout() {
		return receiveTimeout;
	}

	public void setReceiveTimeout(long receiveTimeout) {
		this.receiveTimeout = receiveTimeout;
	}

	public ActiveMQDestination getReceiveDest() {
		return receiveDest;
	}

	public void setReceiveDest(ActiveMQDestination receiveDest) {
		this.receiveDest = receiveDest;
	}
}
