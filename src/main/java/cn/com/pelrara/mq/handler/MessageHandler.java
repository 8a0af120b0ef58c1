package cn.com.pelrara.mq.handler;

import cn.com.pelrara.mq.bean.MessageInfo;

/**
 * 消息处理接口
 *
 */
public interface MessageHandler {

	/**
	 * 获取消息处理代码
	 * @return
	 */
	String code();
	
	/**
	 * 逻辑处理程序
	 * @param messageInfo
	 */
	void doHandler(MessageInfo messageInfo);
}
