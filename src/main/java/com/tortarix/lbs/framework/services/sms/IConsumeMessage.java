package com.tortarix.lbs.framework.services.sms;

/** 
* @ClassName: IConsumeMessage 
* @Description: 消息消费者者基类
*/
public interface IConsumeMessage {
	/** 
	 * @Title: onMessage 
	 * @Description: 消息触发时的回调函数
	 * @param msg
	 */
	@SuppressWarnings("rawtypes")
	void onMessage(Object msg);
}
