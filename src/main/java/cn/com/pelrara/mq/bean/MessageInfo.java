/*
 * Carries one organisation-change message between Kafka and the handlers: messageCode picks the
 * handler, clientKey names the sender, and data holds the JSON ids or link records that the
 * handler resolves.
 */
package cn.com.pelrara.mq.bean;

import java.io.Serializable;

/**
 * 组织机构变更消息
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = -3412865208271540316L;

	/**
	 * 消息ID，接收时取kafka消息的key
	 */
	private String messageID;

	/**
	 * 消息代码，见MessageCode
	 */
	private String messageCode;

	/**
	 * 发出消息的客户端key
	 */
	private String clientKey;

	/**
	 * 消息内容，JSON文本，例如"[1,2]"
	 */
	private String data;

	public String getMessageID() {
		return messageID;
	}

	/**
	 * When a Kafka record is routed, its key replaces any messageID in the JSON body;
	 * MessageRouterTest shows key id-1 winning over the body's x.
	 */
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
