/*
 * Inherits the user-unit delete handler's parsing but answers to USER_UNIT_ADD, so subclasses get
 * the same UserUnit list.
 */
package cn.com.pelrara.mq.handler.userunit;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 新增用户职能消息处理类
 *
 */
public abstract class UserUnitAddMessageHandler extends UserUnitDeleteMessageHandler {

	@Override
	public String code() {
		return MessageCode.USER_UNIT_ADD.value();
	}
	 
}
