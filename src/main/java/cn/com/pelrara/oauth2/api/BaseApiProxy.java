/*
 * Holds the access token that subclass API proxies send with each REST call, taken from the
 * current OAuth session, a request's session, a token object or a raw string. Constructors that go
 * through setToken refuse a missing token with an UNAUTHORIZED OAuthException.
 */
package cn.com.pelrara.oauth2.api;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.exception.OAuthException;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public class BaseApiProxy {
	/**
	 * Passed to every RestUtils call in subclasses; set directly or copied from token.
	 */
	protected String accessToken;
	protected OAuthAccessToken token;

	public BaseApiProxy() {
		OAuthUserSession oauthSession = OAuthUtils.getOAuthUserSession();
		OAuthAccessToken token = (oauthSession == null) ? null : oauthSession.getToken();
		setToken(token);
	}

	/**
	 * Stores the string without the setToken check and leaves token null.
	 */
	public BaseApiProxy(String accessToken) {
		this.accessToken = accessToken;
	}

	public BaseApiProxy(OAuthAccessToken token) {
		setToken(token);
	}

	public BaseApiProxy(HttpServletRequest request) {
		OAuthUserSession oauthSession = OAuthUtils.getOAuthUserSession(request);
		OAuthAccessToken token = (oauthSession == null) ? null : oauthSession.getToken();
		setToken(token);
	}

	/**
	 * 按UTF-8对查询参数或表单中的值编码；null仍拼接为文本null
	 */
	protected static String encode(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 must be supported by every Java platform, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}

	private void setToken(OAuthAccessToken token) {
		// Null and empty both count as missing; the exception carries HTTP 401 and INVALID_TOKEN,
		// thrown before either field is assigned.
		if (token == null || StringUtils.isEmpty(token.getAccessToken())) {
			throw new OAuthException(HttpStatus.UNAUTHORIZED.value(), OAuthException.INVALID_TOKEN, "token can not be null!");
		}
		this.token = token;
		this.accessToken = token.getAccessToken();
	}
}
