/*
 * Marks user-unit delete messages with the USER_UNIT_DELETE code, using the UserUnit list parsing
 * of its parent.
 */
package cn.com.pelrara.mq.handler.userunit;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 删除用户职能消息处理类
 *
 */
public abstract class UserUnitDeleteMessageHandler   extends UserUnitMessageHandler{

	@Override
	public String code() {
		return MessageCode.USER_UNIT_DELETE.value();
	}
	 
}
