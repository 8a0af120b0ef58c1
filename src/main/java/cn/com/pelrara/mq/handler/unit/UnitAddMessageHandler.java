/*
 * Marks unit-add messages with the UNIT_ADD code and reuses the unit-change fetch-and-handle flow.
 */
package cn.com.pelrara.mq.handler.unit;

import cn.com.pelrara.mq.bean.MessageCode;

/**
 * 
 * 所有新增单位均继承此处理类
 *
 */
public abstract  class UnitAddMessageHandler extends UnitMessageHandler {

	@Override
	public String code() {
		return MessageCode.UNIT_ADD.value();
	}
	 
}
