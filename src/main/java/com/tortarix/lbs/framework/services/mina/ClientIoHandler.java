/*
 * Drives one client connection on behalf of an IClientService: when the session opens it sends the
 * client's login line, each received message goes to the client's handleMessage, and that result
 * is written back only when returnCmdConfirm is on. When the session has been idle in both
 * directions it writes NOOP to keep the link alive; MinaConnectorClient sets that idle time.
 */
package com.tortarix.lbs.framework.services.mina;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ClientIoHandler extends IoHandlerAdapter {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	private IClientService client;
	/**
	 * Off by default, so handled messages get no reply unless this is switched on.
	 */
	private boolean returnCmdConfirm = false;
	/**
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionCreated(org.apache.mina.core.session.IoSession)
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		
	}

	/**
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionOpened(org.apache.mina.core.session.IoSession)
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		
		// client must be set before any session opens, because login is called on it here.
		session.write(client.login());
	}
	
	/**
	 * @see org.apache.mina.core.service.IoHandlerAdapter#messageReceived(org.apache.mina.core.session.IoSession, java.lang.Object)
	 */
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		log.debug("接收到信息为:"+message);
		// The return value is the reply text, for example MonitorClient's status string saying
		// whether the line was queued.
		Object ret = client.handleMessage(session, message);
		log.debug("处理后的信息为:"+ret);
		if(returnCmdConfirm){
			session.write(ret);
		}
	}

	/**
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionIdle(org.apache.mina.core.session.IoSession, org.apache.mina.core.session.IdleStatus)
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Only BOTH_IDLE counts, so a session that is still reading or still writing gets no NOOP.
		if(status.equals(IdleStatus.BOTH_IDLE)){
			session.write("NOOP");
		}
	}
	

	/**
	 * @see org.apache.mina.core.service.IoHandlerAdapter#sessionClosed(org.apache.mina.core.session.IoSession)
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
	}
	
	public void setClient(IClientService client) {
		this.client = client;
	}

	public IClientService getClient() {
		return client;
	}
	
	
	public boolean isReturnCmdConfirm() {
		return returnCmdConfirm;
	}

	public void setReturnCmdConfirm(boolean returnCmdConfirm) {
		this.returnCmdConfirm = returnCmdConfirm;
	}

}
