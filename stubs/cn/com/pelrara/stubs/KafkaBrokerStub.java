/*
 * Runs one KRaft Kafka node, both broker and controller, started at most once per JVM. The port
 * after the last colon of the bootstrap setting serves clients and the next port serves the
 * controller, so 9092 gives 9093. Its storage is formatted in a fresh temporary folder.
 */
package cn.com.pelrara.stubs;

import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;

/**
 * Starts the real Apache Kafka broker (kafka_2.13, not a stand-in) in this JVM: one KRaft node,
 * broker and controller, on the port of pelrara.oauth.mq.bootstrap.servers (the controller on the
 * next port), with its data in a new temporary folder. Used by the tests and by StubsMain.
 */
public class KafkaBrokerStub {

	private static KafkaRaftServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		String bootstrap = OAuthUtils.propConfig.get("pelrara.oauth.mq.bootstrap.servers");
		int port = Integer.parseInt(bootstrap.substring(bootstrap.lastIndexOf(':') + 1).trim());
		File dir = Files.createTempDirectory("kafka-broker").toFile();
		Properties props = new Properties();
		props.put("process.roles", "broker,controller");
		props.put("node.id", "1");
		props.put("controller.quorum.voters", "1@localhost:" + (port + 1));
		props.put("listeners", "PLAINTEXT://localhost:" + port + ",CONTROLLER://localhost:" + (port + 1));
		props.put("advertised.listeners", "PLAINTEXT://localhost:" + port);
		props.put("controller.listener.names", "CONTROLLER");
		props.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
		props.put("log.dirs", new File(dir, "logs").getPath());
		props.put("offsets.topic.replication.factor", "1");
		props.put("transaction.state.log.replication.factor", "1");
		props.put("transaction.state.log.min.isr", "1");
		props.put("group.initial.rebalance.delay.ms", "0");
		File config = new File(dir, "server.properties");
		try (OutputStream out = new FileOutputStream(config)) {
			props.store(out, "single-node KRaft broker");
		}
		StorageTool.execute(new String[] { "format", "-t", Uuid.randomUuid().toString(), "-c", config.getPath(), "--ignore-formatted" }, System.out);
		server = new KafkaRaftServer(KafkaConfig.fromProps(props), Time.SYSTEM);
		server.startup();
	}

	/**
	 * 发布到该broker的生产者，key和value均为字符串
	 */
	public static KafkaProducer<String, String> producer() {
		Properties props = new Properties();
		props.put("bootstrap.servers", OAuthUtils.propConfig.get("pelrara.oauth.mq.bootstrap.servers"));
		props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		return new KafkaProducer<>(props);
	}
}
