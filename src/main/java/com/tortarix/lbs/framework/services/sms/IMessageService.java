package com.tortarix.lbs.framework.services.sms;

/**
 * 
 * @ClassName: IMessageService
 * @Description: 消息服务基类
 */
public interface IMessageService {
	/**
	 * @Title: sendMessage
	 * @Description: 发送消息
	 * @param msg
	 *            消息内容
	 */
	void sendMessage(IMessage msg);
	/**
	 * @Title: registerConsumer 
	 * @Description: 注册消息消费者
	 * @param consumer
	 */
	@SuppressWarnings("rawtypes")
	void registerConsumer(IConsumeMessage consumer);
	/**
	 * @Title: startListen 
	 * @Description: 开始接收消息
	 */
	void startListen();
	/**
	 * @Title: stopListen 
	 * @Description: 结束接收消息
	 */
	void stopListen();
}
