/*
 * Binds RoleMessageHandler's fetch-and-handle flow to the ROLE_UPDATE message code.
 */
package cn.com.pelrara.mq.handler.role;

import cn.com.pelrara.mq.bean.MessageCode;

public abstract class RoleUpdateMessageHandler extends RoleMessageHandler {

	public String code() {
		return MessageCode.ROLE_UPDATE.value();
	}
}
