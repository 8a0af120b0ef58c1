/*
 * Base for user add and update messages. The data is read as a JSON list of user IDs, and a
 * UserApiProxy is built from getAccessToken(). Each user is fetched and passed to the subclass one
 * at a time, in list order.
 */
package cn.com.pelrara.mq.handler.user;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;
import cn.com.pelrara.mq.handler.AccessTokenHandler;
import cn.com.pelrara.oauth2.api.UserApiProxy;
import cn.com.pelrara.oauth2.bean.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 增改用户信息消息处理父类
 *
 */
public abstract class UserMessageHandler extends AbstractMessageHandler  implements AccessTokenHandler{

	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * 子类只需实现此方法
	 * @param user
	 */
	protected  abstract void  doHandler(User user);
	/**
	 * 重写父类方法
	 * @param messageInfo
	 */
	@Override
	public void doHandler(MessageInfo messageInfo) {
		List<Integer> userIDs=JSON.parseObject(messageInfo.getData(), new TypeReference<List<Integer>>(){});
		UserApiProxy api=new UserApiProxy(getAccessToken());
		for(Integer userID:userIDs){
			// Every lookup passes the flag true. A failure stops the loop, so users after the
			// failing ID are not processed.
			User user=api.getUserInfo(userID,true);
			doHandler(user);
		}
		 
	}
	 

}
