/*
 * Gives each message handler a log4j logger named after its concrete class.
 */
package cn.com.pelrara.mq.handler;

import org.apache.log4j.Logger;

public abstract class AbstractMessageHandler implements MessageHandler{

	protected Logger logger = Logger.getLogger(getClass());
	
}
