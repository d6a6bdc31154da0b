/*
 * Supplies the text commands sent through ClientIoHandler and buffers every received line for
 * another thread: handleMessage queues the line and reports whether it was queued, and takeMessage
 * blocks until a line is available. The queue is static, so all instances feed and drain one
 * queue.
 */
package com.tortarix.lbs.framework.services.mina;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;

public class MonitorClient implements IClientService {
	private Logger log = CommonLogFactory.getLog();
	private String user;
	private String password;
	/**
	 * An unbounded LinkedBlockingQueue, so offer fails only once Integer.MAX_VALUE entries are
	 * waiting.
	 */
	private static BlockingQueue<Message> quene = new LinkedBlockingQueue<Message>();
	
	public MonitorClient(){
	}

	@Override
	public String login() {
		
		// Built from user and password at call time; a field that was never set appears as the
		// text "null".
		return "LOGI UTOO "+user+" "+password;
	}

	@Override
	public String getData() {
		
		return "TORTARIX ...";
	}

	@Override
	public String logout(){
		return "LOGOUT";
	}
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Object handleMessage(IoSession session,Object message) {
		// String.valueOf turns a null message into the text "null" instead of throwing.
		Message mess = new Message(String.valueOf(message));
		log.debug("收到数据:"+message);
		
		String result = "缓存成功";	
		boolean access = quene.offer(mess);
		if(!access){
			result = "缓存失败";
		}
		return result;
	}
	
	public static Object takeMessage(){
		try {
			// Blocks the caller until a line arrives; on interrupt the flag is restored and null
			// is returned.
			return quene.take();
		} catch (InterruptedException e) {
			// 保留中断状态,交给调用者
			Thread.currentThread().interrupt();
		}
		return null;
	}

}
