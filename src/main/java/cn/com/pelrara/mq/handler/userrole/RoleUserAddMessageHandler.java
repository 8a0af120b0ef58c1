/*
 * Marks role-user add messages with the ROLE_USER_ADD code, using the RoleUser list parsing of its
 * parent.
 */
package cn.com.pelrara.mq.handler.userrole;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 新增角色下用户消息处理类
 *
 */
public abstract class RoleUserAddMessageHandler extends RoleUserMessageHandler {

	@Override
	public String code() {
		return MessageCode.ROLE_USER_ADD.value();
	}
	 
}
