/*
 * Base for unit add and update messages. The data is read as a JSON list of unit IDs, and a
 * UnitApiProxy is built from getAccessToken(). Each unit is fetched by ID and passed to the
 * subclass one at a time, in list order.
 */
package cn.com.pelrara.mq.handler.unit;

import cn.com.pelrara.mq.bean.MessageInfo;
import cn.com.pelrara.mq.handler.AbstractMessageHandler;
import cn.com.pelrara.mq.handler.AccessTokenHandler;
import cn.com.pelrara.oauth2.api.UnitApiProxy;
import cn.com.pelrara.oauth2.bean.Unit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 所有增改单位均继承此处理类
 *
 */
public abstract class UnitMessageHandler extends AbstractMessageHandler implements AccessTokenHandler {

	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * 子类只需实现此方法
	 * @param unit
	 */
	protected  abstract void  doHandler(Unit unit);
	/**
	 * 重写父类方法
	 * @param messageInfo
	 */
	@Override
	public void doHandler(MessageInfo messageInfo) {
		List<Integer> adjustUnitIDs=JSON.parseObject(messageInfo.getData(), new TypeReference<List<Integer>>(){});
		UnitApiProxy api=new UnitApiProxy(getAccessToken());
		for(Integer unitID: adjustUnitIDs){
			// Each ID costs one remote query. An exception stops the loop, leaving earlier units
			// handled and later ones skipped.
			Unit unit=api.queryUnitByID(unitID);
			doHandler(unit);
		}
	}
	 
}
