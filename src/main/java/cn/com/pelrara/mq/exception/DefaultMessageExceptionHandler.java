/*
 * Logs an unhandled message exception together with the message serialized to JSON by fastjson,
 * then returns true.
 */
package cn.com.pelrara.mq.exception;

import cn.com.pelrara.mq.bean.MessageInfo;

import com.alibaba.fastjson.JSON;

import org.apache.log4j.Logger;

public class DefaultMessageExceptionHandler implements MessageExceptionHandler {

	protected Logger logger = Logger.getLogger(getClass());
	
	@Override
	public boolean onErrorHandler(Exception e, MessageInfo messageInfo) {
		logger.error("未处理的消息异常！message="+JSON.toJSONString(messageInfo),e);
		//默认正常返回
		return true;
	}
}
