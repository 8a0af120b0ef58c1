package cn.com.pelrara.mq.consumer;

import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Builds Kafka consumer settings from OAuthUtils.propConfig. Keys prefixed "pelrara.oauth.mq."
 * override the defaults below.
 */
public class ConsumerConfig {
	private static Logger logger = Logger.getLogger(ConsumerConfig.class);
	private static String sessionTimeout = "30000";
	private static String zkSyncTime = "200";
	private static String enableAutoCommit = "true";
	private static String autoCommitInterval = "200";

	private static String topic = "pelrara-ac";
	private static int threadCount = 1;
	private static String keyDeserializer = "org.apache.kafka.common.serialization.StringDeserializer";
	private static String valueDeserializer = "org.apache.kafka.common.serialization.StringDeserializer";
		
	//注意配置前缀
	private static final String mq_prefix="pelrara.oauth.mq.";
	/**
	 * 消费者信息
	 * @return
	 */
	public static Properties getConsumerConfig() throws Exception {
		Properties consumerConfig = new Properties();
		consumerConfig.put("enable.auto.commit",enableAutoCommit);
		 consumerConfig.put("auto.commit.interval.ms",autoCommitInterval);
		consumerConfig.put("session.timeout.ms", sessionTimeout);
		consumerConfig.put("key.deserializer",
				keyDeserializer);
		consumerConfig.put("value.deserializer",
				valueDeserializer);
		// bootstrap.servers has no default, so building the consumer fails here when it is
		// missing.
		if(!OAuthUtils.propConfig.containsKey("pelrara.oauth.mq.bootstrap.servers")){
			logger.error("pelrara.oauth.mq.bootstrap.servers未配置！");
			throw new Exception("pelrara.oauth.mq.bootstrap.servers未配置！");
		}
		//将带前缀的配置去掉前缀后加入消费者配置
		for (String key : OAuthUtils.propConfig.keySet()) {
			// The prefix is stripped and the entry overwrites any default. For example,
			// "pelrara.oauth.mq.session.timeout.ms" replaces 30000. Keys like topic and thread.count
			// are copied too.
			if(key.startsWith(mq_prefix)){
				consumerConfig.put(key.substring(mq_prefix.length()), OAuthUtils.propConfig.get(key));
			}
		}
		// Put after the loop, so it always replaces any "pelrara.oauth.mq.group.id" value.
		consumerConfig.put("group.id", getConsumerName());
		return consumerConfig;
	}
	
	/**
	 * 获取消费者名称
	 * @return
	 */
	public static String getConsumerName(){
		// Uses "pelrara.oauth.mq.group.client" if set, else the default client name, then maps it
		// through getPelraraOauthClientKey.
		String clientName = OAuthUtils.defaultClientName;
		if(OAuthUtils.propConfig.containsKey("pelrara.oauth.mq.group.client")){
			clientName = OAuthUtils.propConfig.get("pelrara.oauth.mq.group.client");
		}
		return OAuthUtils.getPelraraOauthClientKey(clientName);
	}

	/**
	 * 获取消息主题列表
	 * @return
	 */
	public static List<String> getTopics() {
		if (!OAuthUtils.propConfig.containsKey("pelrara.oauth.mq.topic")) {
			return Arrays.asList(topic);
		}
		String topics = OAuthUtils.propConfig.get("pelrara.oauth.mq.topic");
		// Split on commas, trimming the spaces around each name, so "a, b" yields "a" and "b".
		return Arrays.asList(topics.trim().split("\\s*,\\s*"));
	}

	/**
	 * 获取消费线程数
	 * @return
	 */
	public static int getConsumerThreadCount() {
		if (!OAuthUtils.propConfig.containsKey("pelrara.oauth.mq.thread.count")) {
			return threadCount;
		}
		String threadNum = OAuthUtils.propConfig.get("pelrara.oauth.mq.thread.count");
		// A non-numeric value throws NumberFormatException.
		return Integer.parseInt(threadNum);
	}
}
