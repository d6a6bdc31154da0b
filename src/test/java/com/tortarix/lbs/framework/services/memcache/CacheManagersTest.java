/*
 * Builds one Spring context from the memcache and Redis configurations for the whole class and
 * checks both cache managers against running local memcached and redis-server instances. The
 * memcache test covers the add and replace rules and expiry. The Redis test covers round trips,
 * expiry, the refusal of null input and of a second init, and a raw pooled connection. The last
 * test starts MessageServiceRedisImpl's blocking listener on a daemon thread, publishes until a
 * message comes back, and then stops the listener. Keys carry a per-run prefix, so values left on
 * the shared servers by earlier runs cannot satisfy the null checks.
 */
package com.tortarix.lbs.framework.services.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.exception.LBSException;
import com.tortarix.lbs.framework.services.sms.IConsumeMessage;
import com.tortarix.lbs.framework.services.sms.MessageSMS;
import com.tortarix.lbs.framework.services.sms.MessageServiceRedisImpl;
import com.tortarix.lbs.framework.sms.MockConsumeMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.ShardedJedis;

/**
 * MemcacheManager and RedisCacheManager as their configs declare them, and Redis publish/subscribe
 * through MessageServiceRedisImpl, against the local memcached and redis-server.
 */
public class CacheManagersTest {

	private static ClassPathXmlApplicationContext context;
	/**
	 * nanoTime makes the prefix differ on each run, so a key always starts absent.
	 */
	private static final String PREFIX = "lbs-test-" + System.nanoTime() + "-";

	@BeforeClass
	public static void startContext() {
		context = new ClassPathXmlApplicationContext("applicationContext-memcache.xml", "applicationContext-redis.xml");
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	@Test
	public void memcachePutGetAddReplaceAndExpiry() throws Exception {
		MemcacheManager cache = (MemcacheManager) context.getBean("memcacheServer");
		// The Spring bean and the static instance must be one object.
		assertSame(MemcacheManager.getInstance(), cache);
		String key = PREFIX + "m";
		assertNull(cache.get(key));
		// replace succeeds only on a present key and add only on an absent one, so replace fails
		// first, the first add succeeds and the second add fails.
		assertFalse(cache.replace(key, 0, "r"));
		assertTrue(cache.add(key, 0, "a"));
		assertFalse(cache.add(key, 0, "b"));
		assertEquals("a", cache.get(key));
		assertTrue(cache.replace(key, 0, "c", 1000L));
		assertEquals("c", cache.get(key));
		assertTrue(cache.put(key, 0, 234, 1000L));
		assertEquals(234, cache.get(key));
		// The int argument 1 makes this entry expire: after the 2.1 s sleep it reads null, while
		// the entries stored with 0 stay readable.
		assertTrue(cache.put(key + "x", 1, "soon gone"));
		assertEquals("soon gone", cache.get(key + "x"));
		Thread.sleep(2100);
		assertNull(cache.get(key + "x"));
		// No result is checked here, so the call must only complete without throwing.
		cache.sendMessage("head", "body");
	}

	@Test
	public void redisPutGetAddExpiryAndRefusals() throws Exception {
		RedisCacheManager cache = (RedisCacheManager) context.getBean("redisCacheServer");
		assertSame(RedisCacheManager.getInstance(), cache);
		String key = PREFIX + "r";
		assertNull(cache.get(key));
		// Non-ASCII text must survive the round trip unchanged.
		assertTrue(cache.put(key, 0, "张三"));
		assertEquals("张三", cache.get(key));
		assertTrue(cache.put(key, 0, 234, 1000L));
		assertEquals(234, cache.get(key));
		MessageSMS bean = new MessageSMS();
		bean.setHead("h");
		bean.setBody("b");
		// Unlike memcache, add on a key that already holds a value returns true here.
		assertTrue(cache.add(key, 0, "x"));
		cache.put(key, 0, bean);
		// A whole MessageSMS object is stored and read back with its body intact.
		assertEquals("b", ((MessageSMS) cache.get(key)).getBody());
		assertTrue(cache.add(key + "e", 1, "soon gone", 0L));
		Thread.sleep(2100);
		assertNull(cache.get(key + "e"));

		// A null key, a null value and a null key on read each throw LBSException rather than
		// reaching Redis.
		try {
			cache.put(null, 0, "v");
			throw new AssertionError("null key stored");
		} catch (LBSException expected) {
		}
		try {
			cache.put(key, 0, null);
			throw new AssertionError("null value stored");
		} catch (LBSException expected) {
		}
		try {
			cache.get(null);
			throw new AssertionError("null key read");
		} catch (LBSException expected) {
		}
		try {
			// The context has already run init, so calling it again must throw.
			cache.init();
			throw new AssertionError("second init accepted");
		} catch (RuntimeException expected) {
		}

		// The pooled connection is handed back in finally so the pool does not lose it when the
		// assertion fails.
		ShardedJedis jedis = RedisCacheManager.getCachePool();
		try {
			// Even a stored object shows up in Redis as a plain string value.
			assertEquals("string", jedis.type(key));
		} finally {
			RedisCacheManager.returnResource(jedis);
		}
	}

	@Test
	public void publishReachesEveryConsumerOfTheListener() throws Exception {
		final MessageServiceRedisImpl service = (MessageServiceRedisImpl) context.getBean("redisMessage");
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		// A consumer that throws comes first, so the delivery to the consumers after it shows that
		// one failure does not stop the rest.
		service.registerConsumer(new IConsumeMessage() {
			public void onMessage(Object msg) {
				throw new IllegalStateException("a consumer that fails");
			}
		});
		service.registerConsumer(new MockConsumeMessage());
		service.registerConsumer(new IConsumeMessage() {
			public void onMessage(Object msg) {
				received.add(msg);
			}
		});
		// startListen blocks until stopListen, so it runs on a daemon thread.
		Thread listener = new Thread() {
			public void run() {
				service.startListen();
			}
		};
		listener.setDaemon(true);
		listener.start();

		MessageSMS sent = new MessageSMS();
		sent.setHead("publish");
		sent.setBody("BASE_1100_13800000000_1020");
		Object got = null;
		// A publish made before the subscription is active is lost, so the message is re-sent
		// every 100 ms, up to 50 times, until one arrives; extra copies may still come in later.
		for (int i = 0; i < 50 && got == null; i++) {
			service.sendMessage(sent);
			got = received.poll(100, TimeUnit.MILLISECONDS);
		}
		MessageSMS message = (MessageSMS) got;
		assertEquals("publish", message.getHead());
		assertEquals("BASE_1100_13800000000_1020", message.getBody());
		received.clear();

		// Sending null must not throw.
		service.sendMessage(null);
		((RedisCacheManager) context.getBean("redisCacheServer")).sendMessage("publish", "from the cache");
		// Late duplicates from the retry loop are skipped until the message published through
		// RedisCacheManager arrives as a MessageSMS with its body.
		for (Object msg = received.poll(5, TimeUnit.SECONDS); ; msg = received.poll(5, TimeUnit.SECONDS)) {
			if ("from the cache".equals(((MessageSMS) msg).getBody())) {
				break;
			}
		}
		// No further message follows within 300 ms.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));

		service.stopListen();
		listener.join(5000);
		assertFalse(listener.isAlive());
	}
}
