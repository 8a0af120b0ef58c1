/*
 * Base for user-role messages. The message data is parsed as a JSON array of UserRole objects and
 * handed to the subclass in one call. Nothing is fetched remotely.
 */
package cn.com.pelrara.mq.handler.userrole;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;
import cn.com.pelrara.oauth2.bean.UserRole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用户角色消息处理父类
 */
public abstract class UserRoleMessageHandler extends AbstractMessageHandler {
	
	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * 子类只需实现此方法
	 * @param userRole
	 */
	protected  abstract void  doHandler(List<UserRole> userRole);
	/**
	 * 重写父类方法
	 * @param messageInfo
	 */
	@Override
	public void doHandler(MessageInfo messageInfo) {
		// The TypeReference keeps the element type, so list entries become UserRole instances.
		List<UserRole> userRole=JSON.parseObject(messageInfo.getData(), new TypeReference<List<UserRole>>(){});
		 
		doHandler(userRole);
	}

}
