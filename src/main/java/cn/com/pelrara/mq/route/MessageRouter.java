/*
 * Dispatches messages to the handler registered for their message code, skipping messages whose
 * client key equals this router's own. route(String,String) parses the JSON text, stamps the given
 * ID and calls route(MessageInfo). That method runs the handler, retries once on an invalid-token
 * OAuthException, and passes any other failure to the exception handler. Malformed text never
 * reaches the exception handler.
 */
package cn.com.pelrara.mq.route;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.exception.DefaultMessageExceptionHandler;
import cn.com.pelrara.mq.exception.MessageExceptionHandler;
import cn.com.pelrara.mq.handler.MessageHandler;
import cn.com.pelrara.oauth2.exception.OAuthException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

/**
 * 消息路由器
 *
 */
public class MessageRouter {

	Logger logger=Logger.getLogger(getClass());
	
	/**
	 * 消息处理器map,key为消息CODE
	 */
    private Map<String, MessageHandler> handlerMap=new HashMap<String, MessageHandler>();
     
    private String clientKey;
    
	private MessageExceptionHandler messageExceptionHandler=new DefaultMessageExceptionHandler();
     
    
    /**
     * 消息路由处理器初始化
     * @param clientKey
     * @param handlers
     * @param messageExceptionHandler
     */
    public MessageRouter(String clientKey,List<MessageHandler> handlers,MessageExceptionHandler messageExceptionHandler){
    	this.clientKey=clientKey;
    	if(!CollectionUtils.isEmpty(handlers)){
	    	for(MessageHandler handler:handlers){
	    		// A later handler with the same code replaces an earlier one, so only the last
	    		// duplicate is reachable.
	    		handlerMap.put(handler.code(), handler);
	    	}
    	}
    	// A null argument keeps the default handler from the field initialiser.
    	if(messageExceptionHandler!=null){
    		this.messageExceptionHandler=messageExceptionHandler;
    	}
    }

    /**
     * 处理路由方法
     * @param messageInfo
     */
    public boolean route(MessageInfo messageInfo)  {
    	try{
			logger.debug("hanlder message ,code="+messageInfo.getMessageCode()+",clientKey="+messageInfo.getClientKey());
			
			// StringUtils.equals is null-safe, so when this router's key is null, messages without
			// a client key are skipped too.
			if(StringUtils.equals(messageInfo.getClientKey(), this.clientKey)){
				logger.debug("the client key is current,do nothing");
				return true;
			}else{
				if(!handlerMap.containsKey(messageInfo.getMessageCode())){
					String errorInfo = "no handler for message code :"+messageInfo.getMessageCode();
					throw new OAuthException(HttpStatus.NOT_FOUND.value(), OAuthException.MQ_NO_MESSAGE_HANDLER_MATCH, errorInfo);
				}
				try{
					handlerMap.get(messageInfo.getMessageCode()).doHandler(messageInfo);
				}catch(OAuthException e){
					//如果错误码为token信息过期，则重新处理一次
					if(OAuthException.INVALID_TOKEN.equals(e.getErrorCode())){
						logger.debug("invalid token ,try it again");
						// The retry reruns the whole message, so items processed before the
						// failure are processed again. A second failure of any kind goes to the
						// outer catch.
						handlerMap.get(messageInfo.getMessageCode()).doHandler(messageInfo);
					}else{
						throw e;
					}
				}
				return true;
			}
	     }
    	catch(Exception e){
    		logger.debug("进入消息异常处理逻辑...");
    		// This also catches the missing-handler exception, so an unknown code ends here and
    		// returns false.
    		this.messageExceptionHandler.onErrorHandler(e, messageInfo);
    		return false;
    	}
	}
    
    public void route(String  id,String message)  {
    	try{
			MessageInfo messageInfo=JSON.parseObject(message, new TypeReference<MessageInfo>(){});
			// An empty message parses to null and is dropped like a malformed one.
			if(messageInfo==null){
				throw new JSONException("empty message");
			}
			// The ID is set before routing, so the exception handler also sees it.
			messageInfo.setMessageID(id);
			route(messageInfo);
    	 }
		catch(JSONException e){
			// Only parse errors arrive here, because route(MessageInfo) catches its own
			// exceptions.
			logger.warn("接收到的消息与期望格式不一致,将忽略本次消息!messageContent="+message,e);
		}
	}
    
    
}
