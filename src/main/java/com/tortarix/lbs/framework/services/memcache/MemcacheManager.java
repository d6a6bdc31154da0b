/*
 * Wraps one xmemcached client held in a static field, so every caller of getInstance, and any
 * other instance, shares it. init must run after serverAddress is set; it builds the client with
 * consistent hashing across the configured servers and applies soTimeout to both connect and
 * operation timeouts. put and get turn the client's checked exceptions into a logged LBSException,
 * while add and replace pass them through unchanged. sendMessage is not supported and only logs a
 * warning.
 */
package com.tortarix.lbs.framework.services.memcache;

import com.tortarix.lbs.exception.LBSException;
import com.tortarix.lbs.framework.app.LbsPlatformMain;
import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.log4j.Logger;

/**
 * MemCache缓存管理类.
 */
public class MemcacheManager implements IMemcacheService {

	/**
	 * Null until init succeeds; every cache method dereferences it, so calling them earlier throws
	 * NullPointerException.
	 */
	protected static MemcachedClient mcc = null;
	private String serverAddress = "";
	/**
	 * Milliseconds; init applies it to both the connect and the per-operation timeout, so a later
	 * change takes effect only when init runs again.
	 */
	private int soTimeout=3000;

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

    protected static Logger log = CommonLogFactory.getLog();
    
    /**
     * Eager singleton created at class load; the protected constructor leaves subclasses as the
     * only other way to make instances.
     */
    protected static MemcacheManager memCachedManager = new MemcacheManager();  


    
	protected MemcacheManager() {
	}
	

	/**
	 * serverAddress must be set first. Calling init again shuts the shared client down and replaces
	 * it for all users. On IOException the error is only logged.
	 */
	public void init() {

		MemcachedClientBuilder builder = new XMemcachedClientBuilder(
				AddrUtil.getAddressMap(serverAddress));
		try {
			// With failure mode on, a server that goes down stays in the node list and requests
			// hashed to it fail, rather than its keys being rehashed to the others.
			builder.setFailureMode(true);
			// Ketama consistent hashing maps each key to one server, so adding or removing an
			// address moves only part of the keys.
			builder.setSessionLocator(new KetamaMemcachedSessionLocator());
			// The old client is shut down before the new one is built; if build then throws
			// IOException, mcc still points at the client just shut down.
			if (mcc != null) {
				mcc.shutdown();
			}
			mcc = builder.build();
			if (mcc != null) {
				mcc.setConnectTimeout(soTimeout);
				mcc.setOpTimeout(soTimeout);
			}
			log.info(new StringBuilder("Memcache initialization successful!")
					.append(serverAddress).toString());
		} catch (IOException e) {
			log.error(new StringBuilder("初始化memcache连接失败:").append(
					e.getLocalizedMessage()).toString(), e);
		}
	}

	/**
	 * Memcached add stores only when the key is absent and returns false otherwise; exp is the
	 * expiry in seconds, 0 meaning no expiry.
	 */
	public boolean add(String key, int exp, Object value)
			throws TimeoutException, InterruptedException, MemcachedException {
		return mcc.add(key, exp, value);
	}

	/**
	 * The long argument reaches the client as this call's operation timeout in milliseconds, not
	 * as a second expiry.
	 */
	public boolean add(String key, int exp, Object value, long expiry)
			throws TimeoutException, InterruptedException, MemcachedException {
		return mcc.add(key, exp, value, expiry);
	}

	/**
	 * replace stores only when the key already exists and returns false for a missing key.
	 */
	public boolean replace(String key, int exp, Object value)
			throws TimeoutException, InterruptedException, MemcachedException {
		return mcc.replace(key, exp, value);
	}

	public boolean replace(String key, int exp, Object value, long expiry)
			throws TimeoutException, InterruptedException, MemcachedException {
		return mcc.replace(key, exp, value, expiry);
	}

	/**
	 * set stores unconditionally, overwriting any value; each of the three client exceptions is
	 * logged and rethrown as LBSException with the original as cause.
	 */
	@Override
	public boolean put(String key, int exp, Object value) throws LBSException {
		try {
			return mcc.set(key, exp, value);
		} catch (TimeoutException e) {
			String message = "设置缓存超时";
			log.error(message, e);
			throw new LBSException(message, e);
		} catch (InterruptedException e) {
			String message = "设置缓存被打断";
			log.error(message, e);
			throw new LBSException(message, e);
		} catch (MemcachedException e) {
			String message = "设置缓存异常";
			log.error(message, e);
			throw new LBSException(message, e);
		}
	}

	/**
	 * Same as the three-argument put, except that the last argument is this call's operation
	 * timeout in milliseconds and the log text also carries the cause's message.
	 */
	@Override
	public boolean put(String key, int exp, Object value, long expiry)
			throws LBSException {
		try {
			return mcc.set(key, exp, value, expiry);
		} catch (TimeoutException e) {
			String message = "设置缓存超时";
			log.error(new StringBuilder(message).append(e.getLocalizedMessage())
					.toString(), e);
			throw new LBSException(message, e);
		} catch (InterruptedException e) {
			String message = "设置缓存被打断";
			log.error(new StringBuilder(message).append(e.getLocalizedMessage())
					.toString(), e);
			throw new LBSException(message, e);
		} catch (MemcachedException e) {
			String message = "设置缓存异常";
			log.error(new StringBuilder(message).append(e.getLocalizedMessage())
					.toString(), e);
			throw new LBSException(message, e);
		}
	}

	/**
	 * Returns null when the key is absent or expired; failures are logged and wrapped the same way
	 * as in put.
	 */
	@Override
	public Object get(String key) throws LBSException {
		try {
			return mcc.get(key);
		} catch (TimeoutException e) {
			String message = "设置缓存超时";
			log.error(message, e);
			throw new LBSException(message, e);
		} catch (InterruptedException e) {
			String message = "设置缓存被打断";
			log.error(message, e);
			throw new LBSException(message, e);
		} catch (MemcachedException e) {
			String message = "设置缓存异常";
			log.error(message, e);
			throw new LBSException(message, e);
		}

	}
	

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
	

	/**
	 * Returns the shared instance without calling init.
	 */
	public static MemcacheManager getInstance() {
		return memCachedManager;
	}

	@Override
	public void sendMessage(String head, String body) {
		log.warn("memcache中未实现消息发送.");
		
	}
	
	
	/**
	 * Starts the memcache application context first; the put and get calls work only if the shared
	 * client exists by then. It stores an Integer and a String with exp 0 and prints them back;
	 * System.exit ends the JVM without shutting the client down.
	 */
	public static void main(String[] args) {
		LbsPlatformMain.startApplicationContext("applicationContext-memcache.xml");
		IMemcacheService cache = getInstance();
		boolean ret=false;
		try {
			ret=cache.put("hello", 0, 234);
			ret=cache.put("name", 0, "张三");
			System.out.println("ret=cache.set(\"hello\", 0, 234);");
		} catch (LBSException e) {
			e.printStackTrace();
		}
		System.out.println("set value ret= "+ret);
		try {
			System.out.println("get value : "+cache.get("hello"));
			System.out.println("get value : "+cache.get("name"));
		} catch (LBSException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
