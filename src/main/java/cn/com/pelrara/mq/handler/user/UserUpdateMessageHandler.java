/*
 * Marks user-update messages with the USER_UPDATE code and reuses the user fetch-and-handle flow.
 */
package cn.com.pelrara.mq.handler.user;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 
 * 修改用户信息处理类
 *
 */
public abstract class UserUpdateMessageHandler extends UserMessageHandler {

	@Override
	public String code() {
		return MessageCode.USER_UPDATE.value();
	}
	 
}
