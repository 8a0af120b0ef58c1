/*
 * Runs a Kafka consumer on its own thread and submits each polled record to a fixed thread pool as
 * a KafkaMessageRouter task. A constructor builds and subscribes the consumer from ConsumerConfig.
 * Handlers are added before start(). shutdown() interrupts the polling thread, so run() closes the
 * consumer and stops the pool. Every submitted task gets the consumer name, the handler list and
 * the exception handler by reference.
 */
package cn.com.pelrara.mq.consumer;

import cn.com.pelrara.mq.exception.MessageExceptionHandler;
import cn.com.pelrara.mq.handler.MessageHandler;
import cn.com.pelrara.mq.route.KafkaMessageRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.InterruptException;
import org.apache.log4j.Logger;

/**
 * 消费者
 */
public final class KafkaConsumerRunner implements Runnable {
	private Logger logger = Logger.getLogger(getClass());
	protected List<MessageHandler> messageHandlers = new ArrayList<MessageHandler>();
	protected String consumerName;
	private Integer consumerThreadCount = 1;
	private MessageExceptionHandler messageExceptionHandler = null;

	ExecutorService executors;
	KafkaConsumer consumer;

	/**
	 * 消息线程
	 */
	private Thread thread;

	public KafkaConsumerRunner() throws Exception {
		super();
		// Any configuration error, such as missing bootstrap servers, propagates out of the
		// constructor, so no runner is created.
		init();
	}

	public KafkaConsumerRunner(MessageExceptionHandler messageExceptionHandler)
			throws Exception {
		super();
		this.messageExceptionHandler = messageExceptionHandler;
		init();
	}

	public void start() {
		// run() executes on this new thread, so polling and closing happen there rather than on
		// the caller's thread.
		thread = new Thread(this);
		thread.start();
	}

	private void init() throws Exception {
		// 得到消费者配置并订阅主题
		Properties config = ConsumerConfig.getConsumerConfig();
		consumer = new KafkaConsumer(config);
		consumer.subscribe(ConsumerConfig.getTopics());
		consumerName = ConsumerConfig.getConsumerName();
		consumerThreadCount = ConsumerConfig.getConsumerThreadCount();
	}

	@Override
	public void run() {
		logger.debug("=============================kafka consumer run===================");
		// Pool size comes from pelrara.oauth.mq.thread.count, default 1.
		executors = Executors.newFixedThreadPool(consumerThreadCount);
		try {
			// The loop ends only through interruption; Thread.interrupted() also clears the flag
			// when it reads it.
			while (!Thread.interrupted()) {

				// kafka 接收信息
				ConsumerRecords<String, String> records = consumer.poll(200);

				// An empty poll gives no iterations. Each record becomes its own task, so with
				// more than one pool thread, records from one poll may be handled at the same time
				// and in any order.
				for (ConsumerRecord<String, String> record : records) {
					logger.debug("接收到kafka消息...");
					executors.submit(new KafkaMessageRouter(consumerName,record,
							messageHandlers, messageExceptionHandler));
				}
				// Pauses 100 ms between polls; an interrupt during the sleep throws
				// InterruptedException, which the second catch handles.
				Thread.sleep(100);

			}
		} catch (InterruptException ie) {
			logger.info("消费线程被关闭！");
			// 清除中断标志，以便finally中关闭消费者
			Thread.interrupted();
		} catch (InterruptedException e) {
			logger.info("消费线程被关闭！");
		} finally {
			// 正常退出、被中断或出现其他异常时，都关闭消费者使其离开消费组，并停止线程池
			if (consumer != null) {
				consumer.close();
			}
			if (executors != null) {
				// shutdown() lets tasks already submitted finish but does not wait for them.
				executors.shutdown();
			}
		}
	}

	public void shutdown() {
		// Needs start() to have run first, because thread is only assigned there.
		thread.interrupt();
	}

	public void setMessageHandlers(List<MessageHandler> messageHandlers) {
		// Replaces the list object; tasks already submitted keep the list they were given.
		this.messageHandlers = messageHandlers;
	}

	public void setMessageExceptionHandler(
			MessageExceptionHandler messageExceptionHandler) {
		this.messageExceptionHandler = messageExceptionHandler;
	}

	public List<MessageHandler> getMessageHandlers() {
		return messageHandlers;
	}

	/**
	 * 增加消息处理器
	 * 
	 * @param messageHandler
	 * @return
	 */
	public KafkaConsumerRunner addMessageHandler(MessageHandler messageHandler) {
		// Returns this so that handler registrations can be chained before start().
		messageHandlers.add(messageHandler);
		return this;
	}

}
