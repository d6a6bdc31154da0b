/*
 * Runs RedisCacheManager.main on a daemon thread and follows its progress through the root logger.
 * A WriterAppender with pattern "%m%n" puts each logged message on a line of its own. The test
 * waits up to ten seconds for the subscription line, then checks the cache read-backs and the
 * publish line. It then publishes with a fresh MessageServiceRedisImpl and expects main's listener
 * to log it.
 */
package com.tortarix.lbs.framework.services.memcache;

import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.framework.services.sms.MessageSMS;
import com.tortarix.lbs.framework.services.sms.MessageServiceRedisImpl;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * RedisCacheManager.main as a user runs it: it caches and reads back, publishes, then listens.
 */
public class RedisCacheManagerMainTest {

	@Test
	public void mainCachesPublishesAndListens() throws Exception {
		StringWriter logs = new StringWriter();
		Logger.getRootLogger().addAppender(new WriterAppender(new PatternLayout("%m%n"), logs));
		// main keeps listening and does not return, so it gets a daemon thread that outlives the
		// assertions.
		Thread main = new Thread() {
			public void run() {
				RedisCacheManager.main(new String[0]);
			}
		};
		main.setDaemon(true);
		main.start();
		for (int i = 0; i < 100 && !logs.toString().contains("订阅消息成功channel=publish"); i++) {
			Thread.sleep(100);
		}
		String text = logs.toString();
		assertTrue(text, text.contains("get value : 234") && text.contains("get value : 张三"));
		assertTrue(text, text.contains("消息发送成功,head:publish,body:BASE_1100_13800000000_1020"));
		assertTrue(text, text.contains("订阅消息成功channel=publish"));

		MessageSMS message = new MessageSMS();
		message.setHead("publish");
		message.setBody("after start");
		new MessageServiceRedisImpl().sendMessage(message);
		// The listener logs asynchronously, so the consumer's line is polled for up to five
		// seconds.
		for (int i = 0; i < 50 && !logs.toString().contains("head=publish,body=after start"); i++) {
			Thread.sleep(100);
		}
		assertTrue(logs.toString().contains("消费者我收到消息了,head=publish,body=after start"));
		assertTrue(main.isAlive());
	}
}
