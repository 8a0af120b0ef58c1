/*
 * Handles unit-delete messages. The message data is parsed as a JSON list of integer unit IDs, and
 * that list goes whole to the subclass without any API lookup or access token.
 */
package cn.com.pelrara.mq.handler.unit;

import cn.com.pelrara.mq.bean.MessageCode;
import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 所有删除单位均继承此处理类
 *
 */
public abstract class UnitDeleteMessageHandler extends AbstractMessageHandler {

	protected Logger logger = Logger.getLogger(getClass());
	
	@Override
	public String code() {
		return MessageCode.UNIT_DELETE.value();
	}
	
	 
	/**
	 * Receives the parsed ID list in message order, with duplicates kept and no per-ID fetch.
	 */
	protected  abstract void  doHandler(List<Integer> deleteUnitIDs);
	 
	/**
	 * 重写父类方法
	 * @param messageInfo
	 */
	@Override
	public void doHandler(MessageInfo messageInfo) {
		List<Integer> deleteUnitIDs=JSON.parseObject(messageInfo.getData(), new TypeReference<List<Integer>>(){});
		doHandler(deleteUnitIDs);
	}
}
