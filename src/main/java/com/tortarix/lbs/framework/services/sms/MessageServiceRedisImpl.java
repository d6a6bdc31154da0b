/*
 * Publishes and subscribes over sharded Redis pub/sub through one Jedis pool that is static, so
 * every instance shares it. init must run once, after config and serverAddress are set, to build
 * that pool. sendMessage borrows a connection, publishes the body on the channel named by the head
 * and returns the connection. startListen blocks the calling thread inside a Redis subscribe until
 * stopListen unsubscribes, and each message received goes through dispatchMessage to every
 * registered consumer.
 */
package com.tortarix.lbs.framework.services.sms;

import com.tortarix.lbs.framework.log.CommonLogFactory;
import com.tortarix.lbs.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

import redis.clients.jedis.BinaryJedisPubSub;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.util.SafeEncoder;

/** 
* @ClassName: MessageServiceRedisImpl 
* @Description: 基于Redis发布订阅的消息系统
*/
public class MessageServiceRedisImpl extends Thread implements IMessageService {
	private Logger log = CommonLogFactory.getLog();
	/**
	 * Static, so the first init on any instance builds the one pool that all instances use.
	 */
	protected static ShardedJedisPool pool = null;
	// 连接池配置对象
	private JedisPoolConfig config = null;
	// 服务器地址:IP:Port,IP2:Port2形式要求用:和地址，用，隔开列表，下文中的*:#可以理解成一个节点寻址.
	private String serverAddress = "";
	// 服务器密码.
	private String password;
	// 服务器通讯超时时间.
	private int soTimeout = 3000;
	/**
	 * Channel name that startListen subscribes to and stopListen unsubscribes from.
	 */
	private String pattern;
	// 监听消费者列表
	private final List<IConsumeMessage> consumeList = Collections
			.synchronizedList(new ArrayList<IConsumeMessage>());
	// 消息接收用对象
	private ShardedJedis jmsReceiver = null;
	/**
	 * Created on the first subscribe and kept, so stopListen can unsubscribe through the same
	 * listener.
	 */
	private BinaryJedisPubSub subscriber = null;
	private boolean bRun = false;

	/** 
	 * @Title: init 
	 * @Description: 根据serverAddress连接服务器，
	 * 其形式为：IP1:Port1,IP2:Port2形式，从几台节点寻址.
	 */
	public void init() {
		// A second init, on this or any other instance, fails here rather than replacing the
		// shared pool.
		if (pool != null) {
			throw new RuntimeException("实例连接池pool已经初始化，放弃本次执行.");
		}
		try {
			List<JedisShardInfo> list = new LinkedList<JedisShardInfo>();
			// For example, "hostA:6379,hostB:6380" gives two shards; an entry without a colon and
			// port is skipped.
			String[] server_arr = StringUtils.splitToArray(serverAddress,
					",", true);
			Assert.isTrue(server_arr.length > 0, "方法init的serverAddress参数错误");
			JedisShardInfo jedisShardInfo = null;
			for (String server : server_arr) {
				String[] hostPort = StringUtils.splitToArray(server, ":",
						true);
				if (hostPort.length > 1) {
					jedisShardInfo = new JedisShardInfo(hostPort[0],
							Integer.valueOf(hostPort[1]));
					jedisShardInfo.setPassword(getPassword());
					list.add(jedisShardInfo);
				}
			}
			// config must be set beforehand. The pool's borrow wait is soTimeout ms, 3000 by
			// default. If config is null, the error is only logged and pool stays null.
			config.setMaxWait(getSoTimeout());
			pool = pool == null ? new ShardedJedisPool(config, list) : pool;
			log.info("RedisCacheManager initialization successful!"
					+ serverAddress);
		} catch (Exception e) {
			// Init errors are logged, not thrown, so a later sendMessage meets a null pool and
			// fails its assertion.
			log.error(
					new StringBuilder().append("初始化RedisCacheManager连接失败:")
							.append(e.getLocalizedMessage()).toString(), e);
		}
	}
	
	/** 
	 * @see IMessageService#sendMessage(IMessage) 
	 */
	public void sendMessage(IMessage msg) {
		ShardedJedis jmsSender = null;
		try {
			Assert.notNull(pool, "消息发送对象pool不能为空.");
			Assert.notNull(msg, "消息内容msg不能为空.");
			jmsSender = pool.getResource();
			// getShard hashes the head to pick a node. subscribePattern makes the same choice for
			// that name, so publisher and subscriber meet on one server.
			jmsSender.getShard(msg.getHead()).publish(msg.getHead(), msg.getBody());
			log.info(new StringBuilder().append("消息发送成功,head:").append(msg.getHead()).append(",body:").append(msg.getBody()).toString());
		} catch (Exception e) {
			log.error(new StringBuilder().append("消息发送失败,msg=")
					.append(msg == null ? null : msg.getBody()).toString(), e);
			// A broken connection goes back as broken and is nulled, so the finally block does not
			// return it a second time.
			if (e instanceof JedisConnectionException) {
				pool.returnBrokenResource(jmsSender);
				jmsSender = null;
			}
		} finally {
			if (jmsSender != null && pool != null) {
				// A connection that failed went back as broken above; any other is returned here.
				pool.returnResource(jmsSender);
			}
		}
	}

	/** 
	 * @see IMessageService#startListen() 
	 */
	public void startListen() {
		// Runs on the calling thread and does not return until the subscription ends or fails.
		this.subscribePattern(this.getPattern());
	}
	/** 
	 * @see IMessageService#stopListen() 
	 */
	public void stopListen() {
		bRun = false;
		if(subscriber != null){
			byte[] patt = SafeEncoder.encode(getPattern());
			// Unsubscribing ends the blocking subscribe inside subscribePattern, which then
			// returns its connection to the pool.
			subscriber.unsubscribe(new byte[][] { patt });
		}
	}

	/** 
	 * @see java.lang.Thread#run() 
	 */
	@Override
	public void run() {
		// Each pass waits on this object's monitor until notified or interrupted; an interruption
		// is logged and bRun is checked again.
		while (bRun) {
			synchronized(this){
				try {
					this.wait();
				} catch (InterruptedException e) {
					log.error(new StringBuilder().append("thread interupted,msg=").append(e.getLocalizedMessage()).toString(),e);
				}
			}
		}
		log.info("接收消息线程结束.");
	}
	
	/**
	 * 订阅指定频道的消息.
	 * @param pat
	 *            频道名称
	 */
	protected void subscribePattern(final String pat) {
		try {
			// Borrows a connection unless one is held; the finally block returns it and clears the
			// field, so each call borrows afresh.
			jmsReceiver = jmsReceiver == null ? pool.getResource() : jmsReceiver;
			// The listener is built once and reused by later subscribes on this instance.
			if(subscriber == null){
				subscriber = new BinaryJedisPubSub() {
					public void onUnsubscribe(byte[] channel,
							int subscribedChannels) {
						String chan = SafeEncoder.encode(channel);
						log.info(new StringBuilder().append("取消订阅channel=").append(chan).append(",subscribedChannels=").append(subscribedChannels).toString());
					}
					public void onSubscribe(byte[] channel,
							int subscribedChannels) {
						String chan = SafeEncoder.encode(channel);
						log.info(new StringBuilder().append("订阅消息成功channel=").append(chan).append(",subscribedChannels=").append(subscribedChannels).toString());
					}
					public void onPUnsubscribe(byte[] pattern,
							int subscribedChannels) {
						String pat = SafeEncoder.encode(pattern);
						log.info(new StringBuilder().append("取消订阅channel=").append(pat).append(",subscribedChannels=").append(subscribedChannels).toString());
					}
					public void onPSubscribe(byte[] pattern,
							int subscribedChannels) {
						String pat = SafeEncoder.encode(pattern);
						log.info(new StringBuilder().append("订阅channel=").append(pat).append(",subscribedChannels=").append(subscribedChannels).toString());
					}
					// Pattern matches hand consumers the decoded text as a plain String, not a
					// MessageSMS.
					public void onPMessage(byte[] pattern,byte[] channel, byte[] message) {
						String msg = SafeEncoder.encode(message);
						if (msg != null) {
							log.info(new StringBuilder().append("收到消息:").append(msg).append(",from channel ").append(SafeEncoder.encode(channel)).append(",pattern=").append(SafeEncoder.encode(pattern)).toString());
							dispatchMessage(msg);
						} else {
							log.debug("没有收到消息,msg=null");
						}
					}
					public void onMessage(byte[] channel, byte[] message) {
						String msg = SafeEncoder.encode(message);
						String chan = SafeEncoder.encode(channel);
						if (msg != null) {
							log.info(new StringBuilder().append("收到消息,channel=").append(chan).append(",msg=").append(msg).toString());
							// Channel messages reach consumers as a MessageSMS whose head is the
							// channel and whose body is the text.
							MessageSMS sms = new MessageSMS();
							sms.setHead(chan);
							sms.setBody(msg);
							dispatchMessage(sms);
						} else {
							log.debug("没有收到消息,msg=null");
						}
					}
				};
			}
			// subscribe blocks until every channel is unsubscribed or the connection fails.
			jmsReceiver.getShard(pat).subscribe(subscriber, new byte[][] { SafeEncoder.encode(pat) });
		} catch (Exception e) {
			// A failure ends the subscription and is only logged; startListen must be called again
			// to resume receiving.
			log.error(
					new StringBuilder().append("接收消息失败,msg=").append(e.getLocalizedMessage()).append(",请重新调用subscribe订阅").toString(), e);
		} finally {
			if (jmsReceiver != null && pool != null) {
				pool.returnResource(jmsReceiver);
			}
			jmsReceiver = null;
		}
	}
	/** 
	 * @see IMessageService#registerConsumer(IConsumeMessage) 
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void registerConsumer(IConsumeMessage consumer) {
		// Duplicates by equals are skipped, so each consumer is called once per message.
		if (!consumeList.contains(consumer)) {
			this.consumeList.add(consumer);
		}
	}
	/**
	 * 
	 * @Title: dispatchMessage
	 * @Description: 分配消息
	 * @param message
	 */
	@SuppressWarnings("unchecked")
	public void dispatchMessage(final Object message) {
		for (IConsumeMessage consumer : consumeList) {
			// Each consumer's exception is caught and logged, so the other consumers still receive
			// the message.
			try {
				if (consumer != null) {
					consumer.onMessage(message);
				}
			} catch (Exception e) {
				log.error(
						new StringBuilder().append("消费者处理消息异常,consume=").append(
								consumer.hashCode()).toString(), e);
			}
		}
	}
	/**
	 * @return the config
	 */
	public JedisPoolConfig getConfig() {
		return config;
	}
	/**
	 * @param config the config to set
	 */
	public void setConfig(JedisPoolConfig config) {
		this.config = config;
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
		this.serverAddress = serverAddress;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the timeout
	 */
	public int getSoTimeout() {
		return soTimeout;
	}

	/**
	 * @param soTimeout
	 *            the timeout to set
	 */
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
