/*
 * Wraps the resource endpoints under BASE_PATH as typed calls through RestUtils, each carrying the
 * inherited accessToken. Lookups are GETs through requestForm with no form data, while adding a
 * SysRight sends it as a POST body through requestBody. The anonymous ParameterizedTypeReference
 * subclasses keep the generic list types so replies decode into typed lists.
 */
package cn.com.pelrara.oauth2.api;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.Resource;
import cn.com.pelrara.oauth2.bean.SysRight;
import cn.com.pelrara.oauth2.utils.RestUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

/**
 * 资源相关API
 *
 */
public class ResouceApiProxy extends BaseApiProxy {
	public ResouceApiProxy() {
		super();
	}

	public ResouceApiProxy(HttpServletRequest request) {
		super(request);
	}

	public ResouceApiProxy(String accessToken) {
		super(accessToken);
	}

	public ResouceApiProxy(OAuthAccessToken token) {
		super(token);
	}

	/**
	 * Static and not final, so reassigning it changes the URL of every method below.
	 */
	public static String BASE_PATH = "/api/v1/resources";

	/**
	 * 根据关键字查询资源
	 *
	 * @param keyword
	 * @return
	 */
	public List<Resource> search(String keyword) {
		// encode turns spaces into '+' and escapes '&', so a keyword "a b&c" is sent as
		// keyword=a+b%26c.
		return RestUtils.requestForm(BASE_PATH + "?keyword=" + encode(keyword), HttpMethod.GET, null, new ParameterizedTypeReference<List<Resource>>() {
		}, accessToken);
	}

	/**
	 * 根据ID获取资源
	 *
	 * @param resourceID 资源ID
	 * @return
	 */
	public Resource queryByID(int resourceID) {
		// The ID goes straight into the path, e.g. 42 gives /api/v1/resources/42.
		return RestUtils.requestForm(BASE_PATH + "/" + resourceID, HttpMethod.GET, null, new ParameterizedTypeReference<Resource>() {
		}, accessToken);
	}

	// ======== 该资源所属的功能项 ========
	/**
	 * 根据ID查询该资源所属的功能项
	 *
	 * @param resourceID
	 * @return
	 */
	public List<SysRight> querySysRights(int resourceID) {
		return RestUtils.requestForm(BASE_PATH + "/" + resourceID + "/sysrights", HttpMethod.GET, null, new ParameterizedTypeReference<List<SysRight>>() {
		}, accessToken);
	}

	/**
	 * 为某个资源添加新的功能项
	 *
	 * @param resourceID
	 * @return
	 */
	public SysRight addSysRights(int resourceID, SysRight sysRight) {
		// Same sysrights path as querySysRights, but the SysRight is sent as the request body and
		// the reply is decoded as a single SysRight.
		return RestUtils.requestBody(BASE_PATH + "/" + resourceID + "/sysrights", HttpMethod.POST, sysRight, new ParameterizedTypeReference<SysRight>() {
		}, accessToken);
	}

}
