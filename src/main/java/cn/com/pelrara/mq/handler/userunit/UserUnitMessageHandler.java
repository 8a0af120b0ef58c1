/*
 * Base for user-unit messages. The message data is parsed as a JSON array of UserUnit objects and
 * handed to the subclass in one call. Nothing is fetched remotely.
 */
package cn.com.pelrara.mq.handler.userunit;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;
import cn.com.pelrara.oauth2.bean.UserUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用户职能消息处理父类
 *
 */
public abstract class UserUnitMessageHandler extends AbstractMessageHandler{

	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * 子类只需实现此方法
	 * @param userUnitList
	 */
	protected  abstract void  doHandler(List<UserUnit> userUnitList);
	/**
	 * 重写父类方法
	 * @param messageInfo
	 */
	@Override
	public void doHandler(MessageInfo messageInfo) {
		// The TypeReference keeps the element type, so list entries become UserUnit instances.
		List<UserUnit> userUnitList=JSON.parseObject(messageInfo.getData(), new TypeReference<List<UserUnit>>(){});
		 
		doHandler(userUnitList);
	}
	 

}
