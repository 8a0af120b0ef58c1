/*
 * Checks how ConsumerConfig turns OAuthUtils.propConfig entries into Kafka consumer settings. It
 * also checks that a missing bootstrap server fails that lookup and leaves the handler without a
 * consumer. Both tests change the shared static map and undo the change in finally, because later
 * tests read the same map.
 */
package cn.com.pelrara.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.com.pelrara.mq.consumer.ConsumerConfig;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class ConsumerConfigTest {

	@Test
	public void prefixIsStrippedAndGroupIsTheClientKey() throws Exception {
		OAuthUtils.propConfig.put("pelrara.oauth.mq.group.id", "other-group");
		OAuthUtils.propConfig.put("pelrara.oauth.mq.session.timeout.ms", "45000");
		try {
			Properties config = ConsumerConfig.getConsumerConfig();
			// Keys lose the pelrara.oauth.mq. prefix: pelrara.oauth.mq.session.timeout.ms set
			// above comes back as session.timeout.ms with value 45000.
			assertEquals("localhost:19092", config.get("bootstrap.servers"));
			assertEquals("earliest", config.get("auto.offset.reset"));
			assertEquals("45000", config.get("session.timeout.ms"));
			assertEquals("true", config.get("enable.auto.commit"));
			// group.id ignores the other-group entry and stays security-app, the same clientKey
			// whose messages draw no callback in OrgnizationMessageHandlerTest.
			assertEquals("security-app", config.get("group.id"));
			assertEquals(Arrays.asList("pelrara-ac"), ConsumerConfig.getTopics());
			assertEquals(1, ConsumerConfig.getConsumerThreadCount());
		} finally {
			OAuthUtils.propConfig.remove("pelrara.oauth.mq.group.id");
			OAuthUtils.propConfig.remove("pelrara.oauth.mq.session.timeout.ms");
		}
	}

	@Test
	public void withoutBootstrapServersRunStartsNothing() throws Exception {
		// remove returns the configured value so finally can put it back.
		String servers = OAuthUtils.propConfig.remove("pelrara.oauth.mq.bootstrap.servers");
		try {
			try {
				ConsumerConfig.getConsumerConfig();
				fail("no exception");
			} catch (Exception e) {
				assertEquals("pelrara.oauth.mq.bootstrap.servers未配置！", e.getMessage());
			}
			OrgnizationMessageHandlerTest.Recorder handler = new OrgnizationMessageHandlerTest.Recorder();
			// With the configuration lookup failing, run starts nothing and consumer stays null.
			handler.run();
			assertNull(handler.consumer);
		} finally {
			OAuthUtils.propConfig.put("pelrara.oauth.mq.bootstrap.servers", servers);
		}
	}
}
