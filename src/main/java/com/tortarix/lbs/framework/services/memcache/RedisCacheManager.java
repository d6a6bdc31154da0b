/*
 * Wraps a sharded Jedis connection pool as a cache and a publish service: values are serialized to
 * bytes and stored under string keys spread across the Redis servers in serverAddress, and text
 * messages are published on a channel named by the message head. The setters are filled first
 * (config is required), then init builds the single static pool. Every cache or publish call
 * borrows one ShardedJedis from that pool and hands it back in a finally block, marking it broken
 * when the failure was a lost connection. The constructor and init each refuse to run twice, so
 * one instance and one pool serve the JVM through getInstance and getCachePool.
 */
package com.tortarix.lbs.framework.services.memcache;

import com.tortarix.lbs.exception.LBSException;
import com.tortarix.lbs.framework.app.LbsPlatformMain;
import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.services.jmx.JMXManager;
import com.tortarix.lbs.framework.services.sms.IConsumeMessage;
import com.tortarix.lbs.framework.services.sms.IMessageService;
import com.tortarix.lbs.framework.services.sms.MessageSMS;
import com.tortarix.lbs.framework.sms.MockConsumeMessage;
import com.tortarix.lbs.framework.utils.ObjectSizeUtils;
import com.tortarix.lbs.framework.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.util.SafeEncoder;

/**
 * 基于Redis实现的缓存服务器
 */
public class RedisCacheManager implements IMemcacheService {
	
	protected static Logger log = CommonLogFactory.getLog();
	// 共享的引用
	protected static RedisCacheManager memCachedManager = null;
	// 设置连接池
	protected static ShardedJedisPool pool = null;
	// 默认的Redis连接配置
	private JedisPoolConfig config = null;
	// 地址类似IP:port,IP:port
	private String serverAddress = "";
	//redis的认证密码
	private String password;
	// 超时时间
	private int soTimeout = 3000;
	
	/**
	 * 根据构造函数初始化对象
	 */
	protected RedisCacheManager() {
		super();
		
		// Any second construction throws here, so the first instance stays the shared one that
		// getInstance returns.
		if(memCachedManager != null){
			throw new RuntimeException("实例已经初始化，本次构造放弃.");
		}
		memCachedManager = this;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// pool is static, so a second init on any instance throws instead of building another pool
		// over the first one.
		if (pool != null) {
			throw new RuntimeException("实例连接池pool已经初始化，放弃本次执行.");
		}
		try {
			List<JedisShardInfo> list = new LinkedList<JedisShardInfo>();
			String[] server_arr = StringUtils.splitToArray(serverAddress, ",", true);
			// A failed assertion throws IllegalArgumentException, which the catch below logs and
			// rethrows as RuntimeException like every other init failure.
			Assert.isTrue(server_arr.length > 0, "方法init的serverAddress参数错误");
			for (String server : server_arr) {
				String[] hostPort = StringUtils.splitToArray(server, ":", true);
				
				// Entries without a port are skipped, so "h1:7000,h2" yields a single shard for h1
				// on port 7000.
				if(hostPort.length > 1){
					JedisShardInfo jedisShardInfo = new JedisShardInfo(hostPort[0],
							Integer.valueOf(hostPort[1]));
					// The one configured password is applied to every shard.
					jedisShardInfo.setPassword(getPassword());
					list.add(jedisShardInfo);
				}
			}
			// config must be set before init; if it is null this line throws and init fails
			// through the catch below. soTimeout (default 3000) becomes the pool's maximum wait
			// for a free connection.
			config.setMaxWait(soTimeout);
			pool = (pool == null ? new ShardedJedisPool(config, list) : pool);
			log.info("RedisCacheManager initialization successful!" + serverAddress);
		} catch (Exception e) {
			log.error("初始化RedisCacheManager连接失败:" + e.getLocalizedMessage(), e);
			throw new RuntimeException("初始化RedisCacheManager连接失败:" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 加入（若键不存在）或覆写（若键存在）
	 * @throws LBSException
	 * @param key 键
	 * @param exp 过期时间（秒）
	 * @param obj 记录
	 * @return 成功与否
	 */
	public boolean add(String key, int exp, String obj) throws LBSException{
		// The result and any LBSException come straight from the three-argument put.
		return this.put(key, exp, obj);
	}
	
	/**
	 * 加入（若键不存在）或覆写（若键存在）
	 * @throws LBSException
	 * @param key 键
	 * @param exp 过期时间（秒）
	 * @param obj 记录
	 * @return 成功与否
	 */
	public boolean add(String key, int exp, String obj,long expiry) throws LBSException{
		// Goes through the four-argument put, which in turn calls the three-argument put.
		return this.put(key, exp, obj, expiry);
	}
	
	/**
	 * 加入（若键不存在）或覆写（若键存在）
	 * @param key 键
	 * @param exp 过期时间（秒）
	 * @param value 记录
	 * @return 成功与否
	 */
	@Override
	public boolean put(final String key, final int exp, final Object value) throws LBSException {
		// Null input is rejected before a connection is borrowed, so nothing has to be returned to
		// the pool.
		if ((key == null) || (value == null)) {
			throw new LBSException("方法put传入的对象为空");
		}

		ShardedJedis jedis = null;
		try {
			jedis = pool.getResource();
			try {
				// Serialization runs inside the inner try, so its errors are also wrapped in
				// LBSException and the healthy connection is still returned in finally.
				byte[] bytes = ObjectSizeUtils.serialize(value);
				jedis.set(SafeEncoder.encode(key), bytes);
				// An exp of 0 or less stores the value with no time to live; set and expire are
				// two separate commands.
				if (exp > 0) {
					jedis.expire(SafeEncoder.encode(key), exp);
				}
			} catch (Exception e) {
				String message = "设置Redis缓存异常,key=" + key;
				log.error(message, e);
				// A connection error hands the connection back as broken so the pool discards it;
				// nulling jedis stops the finally block from returning it a second time as
				// healthy.
				if (e instanceof JedisConnectionException) {
					pool.returnBrokenResource(jedis);
					jedis = null;
				}
				throw new LBSException(message, e);
			}
		} finally {
			if (jedis != null && pool != null) {
				pool.returnResource(jedis);
			}
		}
		// Success always yields true; every failure surfaces as LBSException, never as false.
		return true;
	}
	
	/**
	 * @param key
	 * @param exp
	 * @param value
	 * @param expiry 失效时间
	 * @return
	 * @throws LBSException
	 */
	@Override
	public boolean put(String key, int exp, Object value, long expiry)
			throws LBSException {
		
		// Forwards key, exp and value unchanged, so exp alone decides the time to live.
		return this.put(key, exp, value);
	}

	@Override
	public Object get(final String key) throws LBSException {
		// Checked before a connection is borrowed, like put.
		if (key == null) {
			throw new LBSException("方法get传入的对象为空");
		}

		ShardedJedis jedis = null;
		Object obj = null;
		try {
			jedis = pool.getResource();

			try {
				jedis.type(SafeEncoder.encode(key));
				byte[] bytes = jedis.get(SafeEncoder.encode(key));
				// The stored bytes are turned back into an object by ObjectSizeUtils, the same
				// utility put uses to serialize.
				obj = ObjectSizeUtils.unserialize(bytes);
			} catch (Exception e) {
				String message = "获取Redis缓存对象异常,key=" + key;
				log.error(message, e);
				// Same broken-connection handling as in put.
				if (e instanceof JedisConnectionException) {
					pool.returnBrokenResource(jedis);
					jedis = null;
				}
				throw new LBSException(message, e);
			}
		} finally {
			if (jedis != null && pool != null) {
				pool.returnResource(jedis);
			}
		}
		return obj;
	}

	/**
	 * @return the soTimeout
	 */
	public int getSoTimeout() {
		return soTimeout;
	}

	/**
	 * @param soTimeout
	 *            the soTimeout to set
	 */
	public void setSoTimeout(int soTimeout) {
		// Read only by init, so a change takes effect only if set before init runs.
		this.soTimeout = soTimeout;
	}

	/**
	 * @return the serverAddress
	 */
	public String getServerAddress() {
		return serverAddress;
	}

	/**
	 * @param serverAddress
	 *            the serverAddress to set
	 */
	public void setServerAddress(String serverAddress) {
		// Read only by init; entries are host:port pairs separated by commas.
		this.serverAddress = serverAddress;
	}

	/**
	 * @return the config
	 */
	public JedisPoolConfig getConfig() {
		return config;
	}

	/**
	 * @param config
	 *            the config to set
	 */
	public void setConfig(JedisPoolConfig config) {
		// Must be set before init, which writes the max wait into this object.
		this.config = config;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Publishes body on channel head. Failures, including a missing pool or a null body, are only
	 * logged and never reach the caller.
	 */
	@Override
	public void sendMessage(String head, String body)
	{
		ShardedJedis jmsSender = null;
		try
		{
			Assert.notNull(pool, "消息发送对象pool不能为空.");
			Assert.notNull(body, "消息内容msg不能为空.");
			jmsSender = pool.getResource();
			
			// getShard(head) picks the server from the hash of head, so every publish for the same
			// head goes to the same Redis server.
			jmsSender.getShard(head).publish(head, body);
			
			log.info("消息发送成功,head:" + head + ",body:" + body);
		}
		catch(Exception e)
		{
			log.error("消息发送失败,head:" + head + ",body:" + body 
					+ ",msg=" + e.getLocalizedMessage(), e);
			// A lost connection is returned as broken and nulled so the finally block does not
			// return it again.
			if (e instanceof JedisConnectionException) {
				pool.returnBrokenResource(jmsSender);
				jmsSender = null;
			}
		}finally{
			if (jmsSender != null && pool != null) {
				pool.returnResource(jmsSender);
			}
		}
	}
	
	/**
	 * 获取连接池的资源，请务必使用完成后归还！
	 * 
	 * @return ShardedJedis 请务必使用完成后归还，不然连接池中的连接数会不够用
	 */
	public synchronized static ShardedJedis getCachePool() {
		// Throws IllegalArgumentException if init has not built the pool yet.
		Assert.notNull(pool, "Redis连接池对象不能为空");

		return pool.getResource();
	}

	
	/**
	 * 归还连接池的资源
	 */
	public static void returnResource(final ShardedJedis jedis) {
		// A null connection, or a call before init, does nothing.
		if (jedis != null && pool != null) {
			pool.returnResource(jedis);
		}
	}
	/**
	 * 获取本实例
	 * @return
	 */
	public static RedisCacheManager getInstance(){
		
		// Null until the first constructor call has run.
		return memCachedManager;
	}
	
	public static void main(String[] args)
	{
		// Demo run: starts the Spring context from three files and looks up this cache as bean
		// "redisCacheServer".
		LbsPlatformMain.startApplicationContext("applicationContext.xml", 
				"applicationContext-jmxtest.xml", 
				"applicationContext-redis.xml");
		
		ApplicationContext ac = LbsPlatformMain.context;
		
		IMemcacheService cache 
			= (IMemcacheService)ac.getBean("redisCacheServer");
		boolean ret = false;
		try {
			// An exp of 0 stores without expiry.
			ret = cache.put("hello", 0, 234);
			
			ret = cache.put("alice", 0, "张三");
			
			log.info("ret=cache.set(\"hello\", 0, 234);");
			log.info("set value ret= " + ret);
			log.info("get value : " + cache.get("hello"));
			log.info("get value : " + cache.get("alice"));
		} catch (LBSException e) {
			log.error("main error,msg=" + e.getLocalizedMessage(), e);
		}
		
		
		
		IMessageService service 
			= (IMessageService)ac.getBean("redisMessage");
		
		// The two services are registered for JMX only when a JMXManager instance exists.
		JMXManager jmx = JMXManager.getInstance();
		
		if(jmx != null){
			jmx.addObject(service);
			jmx.addObject(cache);
		}
		
		MessageSMS messgae = new MessageSMS();
		messgae.setHead("publish");
		messgae.setBody("BASE_1100_13800000000_1020");
		
		service.sendMessage(messgae);
		
		IConsumeMessage consumer = new MockConsumeMessage();
		service.registerConsumer(consumer);
		service.startListen();
		
		boolean bRet = true;
		
		// Keeps the main thread waiting on the cache object's monitor so the listener started
		// above keeps consuming; an interrupt is logged and the wait resumes.
		while(bRet){
			try {
				synchronized (cache) {
					cache.wait();
				}
					
			} catch (InterruptedException e) {
				log.error("main error,msg=" + e.getLocalizedMessage(), e);
			}
		}
		
		System.exit(0);
	}

}
