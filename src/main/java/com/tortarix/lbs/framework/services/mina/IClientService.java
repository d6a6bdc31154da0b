package com.tortarix.lbs.framework.services.mina;

import org.apache.mina.core.session.IoSession;

public interface IClientService {

	public String login();
	/**
	 * 获取监控数据
	 * @return
	 */
	public String getData();
	/**
	 * 注销
	 * @return
	 */
	public String logout();
	/**
	 * 处理返回的消息
	 * @param message
	 */
	public Object handleMessage(IoSession session,Object message);
}
