/*
 * Inherits the role-user add handler's parsing but answers to ROLE_USER_DELETE, so subclasses get
 * the same RoleUser list.
 */
package cn.com.pelrara.mq.handler.userrole;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 删除角色下用户消息处理类
 *
 */
public abstract class RoleUserDeleteMessageHandler extends RoleUserAddMessageHandler {

	@Override
	public String code() {
		return MessageCode.ROLE_USER_DELETE.value();
	}
	 
}
