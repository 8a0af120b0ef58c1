/*
 * Shows that KafkaConsumerRunner closes its consumer when poll throws. A record whose value cannot
 * be read as an Integer is produced, and the runner is built with IntegerDeserializer. run must
 * then end in a KafkaException, leaving a closed consumer.
 */
package cn.com.pelrara.mq.consumer;

import static org.junit.Assert.fail;

import cn.com.pelrara.oauth2.utils.OAuthUtils;
import cn.com.pelrara.stubs.KafkaBrokerStub;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.serialization.IntegerDeserializer;
import org.junit.Test;

public class KafkaConsumerRunnerTest {

	@Test
	public void consumerIsClosedWhenPollFails() throws Exception {
		KafkaBrokerStub.start();
		try (KafkaProducer<String, String> producer = KafkaBrokerStub.producer()) {
			producer.send(new ProducerRecord<>("runner-test", "k", "not a number")).get();
		}
		// 值的反序列化配置错误：poll抛出异常，消费线程结束
		String topic = OAuthUtils.propConfig.put("pelrara.oauth.mq.topic", "runner-test");
		// The twelve-byte value is not the four bytes IntegerDeserializer reads, so poll fails
		// with a SerializationException, a KafkaException.
		OAuthUtils.propConfig.put("pelrara.oauth.mq.value.deserializer", IntegerDeserializer.class.getName());
		KafkaConsumerRunner runner;
		try {
			// The runner reads propConfig while it is constructed, so the overrides can be
			// restored before run.
			runner = new KafkaConsumerRunner();
		} finally {
			OAuthUtils.propConfig.put("pelrara.oauth.mq.topic", topic);
			OAuthUtils.propConfig.remove("pelrara.oauth.mq.value.deserializer");
		}
		try {
			runner.run();
			fail("poll did not fail");
		} catch (KafkaException e) {
			// expected
		}
		try {
			// A closed KafkaConsumer throws IllegalStateException on this call, so reaching the
			// catch proves the runner closed it.
			runner.consumer.subscription();
			fail("the consumer is still open");
		} catch (IllegalStateException e) {
			// closed
		}
	}
}
