/*
 * Marks user-role add messages with the USER_ROLE_ADD code, using the UserRole list parsing of its
 * parent.
 */
package cn.com.pelrara.mq.handler.userrole;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 新增用户角色消息处理类
 *
 */
public abstract class UserRoleAddMessageHandler extends UserRoleMessageHandler {

	@Override
	public String code() {
		return MessageCode.USER_ROLE_ADD.value();
	}
	 
}
