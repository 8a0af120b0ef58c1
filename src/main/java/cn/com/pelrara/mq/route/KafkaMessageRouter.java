/*
 * Wraps one consumed Kafka record as a Runnable so it can run on its own thread. Each instance
 * builds its own handler map through the MessageRouter constructor, then routes the record's key
 * and value.
 */
package cn.com.pelrara.mq.route;

import cn.com.pelrara.mq.exception.MessageExceptionHandler;
import cn.com.pelrara.mq.handler.MessageHandler;

import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public class KafkaMessageRouter extends MessageRouter implements Runnable {

	private ConsumerRecord<String, String> record ;
	public KafkaMessageRouter(String clientKey,ConsumerRecord<String, String> record,List<MessageHandler> handlers,MessageExceptionHandler messageExceptionHandler) {
		super(clientKey,handlers,messageExceptionHandler) ;
		this.record=record;
	}


	@Override
    public void run()  {
        String messageContent=record.value();
		long offset =record.offset();
        String key=record.key();
        
		logger.debug("kafka message: offset ="+offset+",key="+key
				+",value="+messageContent);
        // The record key becomes the message ID. Parse failures are logged and dropped inside
        // route, so run() does not throw for them.
        super.route(key, messageContent);
	
    }
 
	

}
