/*
 * Handles ROLE_DELETE messages by parsing the message data as a JSON array of integer role IDs.
 * The whole list goes to the subclass without fetching any role.
 */
package cn.com.pelrara.mq.handler.role;

import cn.com.pelrara.mq.bean.MessageCode;
import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class RoleDeleteMessageHandler extends AbstractMessageHandler  {

	protected Logger logger = Logger.getLogger(getClass());
	
	public String code() {
		return MessageCode.ROLE_DELETE.value();
	}

	protected abstract void doHandler(List<Integer> roleIds);
	
	public void doHandler(MessageInfo messageInfo) {
		// For data "[3,7]" the subclass receives [3, 7]; no access token or API call is used.
		List<Integer> roleIds = JSON.parseObject(messageInfo.getData(), new TypeReference<List<Integer>>() {});
		doHandler(roleIds);
	}
}
