/*
 * Base for role-user messages. The message data is parsed directly as a JSON array of RoleUser
 * objects and passed to the subclass in one call. No API lookup or access token is involved.
 */
package cn.com.pelrara.mq.handler.userrole;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;
import cn.com.pelrara.oauth2.bean.RoleUser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 角色下用户消息处理父类
 *
 */
public abstract class RoleUserMessageHandler extends AbstractMessageHandler{

	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * 子类只需实现此方法
	 * 
	 * @param roleUserList
	 */
	protected abstract void doHandler(List<RoleUser> roleUserList);

	/**
	 * 重写父类方法
	 * 
	 * @param messageInfo
	 */
	@Override
	public void doHandler(MessageInfo messageInfo) {
		// The anonymous TypeReference subclass keeps the generic element type, so fastjson builds
		// RoleUser objects rather than plain maps.
		List<RoleUser> roleUserList = JSON.parseObject(messageInfo.getData(),
				new TypeReference<List<RoleUser>>() {
				});
		doHandler(roleUserList);
	}

}
