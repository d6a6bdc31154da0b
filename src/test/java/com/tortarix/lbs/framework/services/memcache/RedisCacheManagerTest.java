/*
 * Integration test of RedisCacheManager against the Redis servers configured in the Spring files.
 * It stores "bbbb" under key "b" through add and put, then reads the value back through get. The
 * servers must be reachable, because the static block starts the full application context once
 * when the class loads.
 */
package com.tortarix.lbs.framework.services.memcache;

import com.tortarix.lbs.exception.LBSException;
import com.tortarix.lbs.framework.app.LbsPlatformMain;
import com.tortarix.lbs.framework.log.CommonLogFactory;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.ApplicationContext;

// testGet reads the key that the add and put tests store, so it runs after testAdd...
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RedisCacheManagerTest extends Assert {
	
	static{
		// Static initializers run in source order, so this block finishes before ac below reads
		// LbsPlatformMain.context.
		LbsPlatformMain.startApplicationContext("applicationContext.xml", 
				"applicationContext-jmxtest.xml", 
				"applicationContext-redis.xml");
	}
	
	private static ApplicationContext ac = LbsPlatformMain.context;	
	
	private RedisCacheManager cache;
	private Logger log = CommonLogFactory.getLog();
	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
		
		// Fetched before each test; it is the same shared object every time, since the constructor
		// refuses a second instance.
		cache = (RedisCacheManager)ac.getBean("redisCacheServer");
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
		
	}

	/**
	 * Test method for {@link com.tortarix.lbs.framework.services.memcache.RedisCacheManager#add(java.lang.String, int, java.lang.String)}.
	 */
	@Test
	public void testAddStringIntString() {
		try {
			// An exp of 0 sets no expiry, so the key is still there when testGet runs.
			boolean ret = cache.add("b", 0, "bbbb");
			assertTrue(ret);
		} catch (LBSException e) {
			fail(e.toString());
		}
	}

	/**
	 * Test method for {@link com.tortarix.lbs.framework.services.memcache.RedisCacheManager#put(java.lang.String, int, java.lang.Object)}.
	 */
	@Test
	public void testPutStringIntObject() {
		try {
			boolean ret = cache.put("b", 0, "bbbb");
			assertTrue(ret);
		} catch (LBSException e) {
			fail(e.toString());
		}
	}

	/**
	 * Test method for {@link com.tortarix.lbs.framework.services.memcache.RedisCacheManager#get(java.lang.String)}.
	 */
	@Test
	public void testGet() {
		try {
			// By name order testGet also runs before testPutStringIntObject, so the value it reads
			// is the one add stored.
			String ret = (String) cache.get("b");
			
			assertEquals("b值相等", ret, "bbbb");
			
		} catch (LBSException e) {
			fail(e.toString());
		}
		
	}
	
	public void doSomething(){
		log.warn("run doSomething.");
		assertEquals(100, 100);
	}

}
