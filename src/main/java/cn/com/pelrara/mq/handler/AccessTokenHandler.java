/*
 * Supplies an access token; RoleMessageHandler passes it to RoleApiProxy.
 */
package cn.com.pelrara.mq.handler;

public interface AccessTokenHandler {

	/**
	 * 落地accesstoken方法
	 * @return
	 */
	String getAccessToken();
}
