/*
 * Marks user-add messages with the USER_ADD code and reuses the user fetch-and-handle flow.
 */
package cn.com.pelrara.mq.handler.user;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 
 * 新增用户信息消息处理类
 *
 */
public abstract class UserAddMessageHandler extends UserMessageHandler {

	@Override
	public String code() {
		return MessageCode.USER_ADD.value();
	}
	 
}
