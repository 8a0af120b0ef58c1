/*
 * Turns message data holding a JSON array of role IDs into Role objects. It parses the IDs as
 * longs, builds one RoleApiProxy with the subclass's token, and fetches each role for the subclass
 * hook.
 */
package cn.com.pelrara.mq.handler.role;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;
import cn.com.pelrara.mq.handler.AccessTokenHandler;
import cn.com.pelrara.oauth2.api.RoleApiProxy;
import cn.com.pelrara.oauth2.bean.Role;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class RoleMessageHandler extends AbstractMessageHandler implements AccessTokenHandler {

	protected Logger logger = Logger.getLogger(getClass());
	
	abstract protected void doHandler(Role role);
	
	public void doHandler(MessageInfo messageInfo) {
		List<Long> roleIDs = JSON.parseObject(messageInfo.getData(), new TypeReference<List<Long>>() {});
		RoleApiProxy api = new RoleApiProxy(getAccessToken());
		// IDs are handled in array order; an exception from any fetch stops the remaining IDs.
		for(Long roleID : roleIDs){
			Role role = api.getRole(roleID);
			doHandler(role);
		}
	}
}
