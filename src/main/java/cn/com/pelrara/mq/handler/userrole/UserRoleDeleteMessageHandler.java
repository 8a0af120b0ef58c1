/*
 * Marks user-role delete messages with the USER_ROLE_DELETE code, using the same UserRole list
 * parsing.
 */
package cn.com.pelrara.mq.handler.userrole;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 删除用户角色消息处理类
 *
 */
public abstract class UserRoleDeleteMessageHandler  extends UserRoleMessageHandler {

	@Override
	public String code() {
		return MessageCode.USER_ROLE_DELETE.value();
	}
	 
}
