package com.tortarix.lbs.framework.services.sms;

/** 
* @ClassName: IMessage 
*/
public interface IMessage {
	/**
	 * @Title: getHead
	 * @Description: 消息主题
	 * @return
	 */
	String getHead();
	/**
	 * @Title: getBody
	 * @Description: 消息内容
	 * @return
	 */
	String getBody();
}
