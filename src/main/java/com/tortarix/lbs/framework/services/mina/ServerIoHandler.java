/*
 * Answers clients of MinaAcceptorServer: it greets each new session, echoes every received line
 * back prefixed with "Server Send: ", and logs exceptions as warnings without closing the session.
 * The remaining callbacks do nothing.
 */
package com.tortarix.lbs.framework.services.mina;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ServerIoHandler extends IoHandlerAdapter {
	
	private final Logger logger= CommonLogFactory.getLog();
	/**
	 * 异常处理
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		logger.warn("Unexpected exception.", cause);
	}
	
	/**
	 * 处理客户端传递过来的数据
	 */
	@Override
	public void messageReceived(IoSession session, Object obj) throws Exception {
		// With the text-line codec in front, obj is one decoded line without its delimiter.
		logger.debug("收到的信息:"+obj.toString());
		
		// The codec's encoder adds the line delimiter, so the client reads the echo as one line.
		session.write("Server Send: "+obj.toString());
		logger.debug("return the state to the client successfull......");
	}

	
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
	}

	/**
	 * 创建服务端的Session
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		logger.debug("Session created...");
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		
		// Sent once per session, as soon as it opens and before any client input.
		session.write("[Server: Client,I'm server.]");
	}
	
}
