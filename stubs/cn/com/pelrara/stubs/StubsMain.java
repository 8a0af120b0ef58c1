package cn.com.pelrara.stubs;

import cn.com.pelrara.mq.consumer.ConsumerConfig;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * Starts the OAuth2 stand-in and the Kafka broker for the demo, then publishes each line read
 * from standard input as one message to the topic: it stands in for the server that publishes
 * organisation changes. When the input ends, both keep running until the process is stopped.
 */
public class StubsMain {

	public static void main(String[] args) throws Exception {
		OAuthServerStub.start();
		KafkaBrokerStub.start();
		String topic = ConsumerConfig.getTopics().get(0);
		System.out.println("OAuth2 stand-in on " + OAuthUtils.getPelraraOauthServerUrl() + ", Kafka broker on "
				+ OAuthUtils.propConfig.get("pelrara.oauth.mq.bootstrap.servers") + "; type messages for topic " + topic);
		try (KafkaProducer<String, String> producer = KafkaBrokerStub.producer()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null; ) {
				if (!line.trim().isEmpty()) {
					producer.send(new ProducerRecord<>(topic, UUID.randomUUID().toString(), line.trim())).get();
					System.out.println("published: " + line.trim());
				}
			}
		}
		Thread.currentThread().join();
	}
}
