package cn.com.pelrara.mq.exception;

import cn.com.pelrara.mq.bean.MessageInfo;

/**
 * Receives the exception and the message being processed when it occurred.
 */
public interface MessageExceptionHandler {

	/**
	 * 异常处理
	 * @param e
	 * @param messageInfo
	 * @return
	 */
	boolean onErrorHandler(Exception e,MessageInfo messageInfo);
}
