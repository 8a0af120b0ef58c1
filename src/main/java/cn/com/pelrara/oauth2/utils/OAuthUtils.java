/*
 * Loads OAuth client settings from the classpath file oauth.properties when the class is first
 * used, and builds requests to the configured OAuth server. Named clients, each with a key and a
 * secret, are held in a map. An empty client name falls back to defaultClientName. The password,
 * client, refresh-token and authorization-code token calls send a form POST through RestUtils to
 * the server URL plus the token path. Token checks use a GET with the values in the query. The
 * user session is kept in two places, an HTTP session attribute and a thread-local: the
 * request-taking setter writes both, logout clears both, and the no-argument getter reads only the
 * thread-local.
 */
package cn.com.pelrara.oauth2.utils;

import cn.com.pelrara.oauth2.bean.AuthClient;
import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthAccessTokenInfo;
import cn.com.pelrara.oauth2.bean.OAuthTokenParamBuilder;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.exception.OAuthException;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

public class OAuthUtils {

	/**
	 * Attribute name under which the OAuthUserSession is stored in the HTTP session. The
	 * request-based getter and setter and logout all use this same key.
	 */
	private static String OAUTH_SESSION = "#pelrara_oauth_session#";
	/**
	 * Copy of the current user's session for this thread. A value set here stays with the thread
	 * until removeOAuthUserSession or logout removes it.
	 */
	private static ThreadLocal<OAuthUserSession> OAUTH_SESSION_HOLDER = new ThreadLocal<>();

	/**
	 * Enabled only when the property parses as true, which is case-insensitive. Any other value,
	 * or no value, leaves it false.
	 */
	private static boolean PELRARA_OAUTH_ENABLE = false;
	/**
	 * Base URL that the path fields below are appended to. RestUtils also puts it in front of any
	 * request path that does not start with "http".
	 */
	private static String PELRARA_OAUTH_SERVER_URL;
	/**
	 * Extra server URLs from the proxy property. They are appended after the main URL by
	 * getPelraraOAuthServerUrlAll.
	 */
	private static List<String> PELRARA_OAUTH_SERVER_URL_PROXY = new ArrayList<>();

	/**
	 * Paths, not full URLs. Each request concatenates a base URL with one of these, so their
	 * leading slashes must agree with the base URL's trailing slash.
	 */
	private static String PELRARA_OAUTH_TOKEN_URL;
	private static String PELRARA_OAUTH_LOGIN_URL;
	private static String PELRARA_OAUTH_LOGOUT_URL;
	private static String PELRARA_OAUTH_AUTHORIZE_URL;
	private static String PELRARA_OAUTH_CHECK_TOKEN_URL;

	/**
	 * Client name mapped to its key and secret. The map is replaced on every load, so clients
	 * removed from the file disappear after a reload. An entry can hold only a key or only a
	 * secret if the file lists just one of them.
	 */
	private static Map<String, AuthClient> clientMap;
	/**
	 * The part of a property name after this prefix, or after preSecrect, is taken as the client
	 * name.
	 */
	private static String preKey = "pelrara.oauth.client.key.";
	private static String preSecrect = "pelrara.oauth.client.secret.";
	/**
	 * Public and non-final, so reassigning it changes the fallback client for every later call
	 * that is given a null or empty name.
	 */
	public static String defaultClientName = "default";
	private static Logger logger = Logger.getLogger(OAuthUtils.class);
	/**
	 * Every property read is copied here. The map is never cleared, so entries from earlier loads
	 * remain after a reload.
	 */
	public static Map<String, String> propConfig = new HashMap<String, String>();

	static {
		// Runs once, at class initialisation. A failure is only logged, so the fields keep their
		// declared defaults.
		initOAuthProperties();
	}

	/**
	 * Can be called again to reload the settings. properties.load runs before any field is
	 * assigned, so a missing file (a null stream) or an unreadable file logs an error and changes
	 * nothing.
	 */
	public static void initOAuthProperties() {
		Properties properties = new Properties();
		try {
			InputStream inputStream = OAuthUtils.class.getResourceAsStream("/oauth.properties");
			properties.load(inputStream);
			inputStream.close();
			String enable = properties.getProperty("pelrara.oauth.enable");
			if (enable != null && Boolean.parseBoolean(enable)) {
				PELRARA_OAUTH_ENABLE = true;
			} else {
				PELRARA_OAUTH_ENABLE = false;
			}
			PELRARA_OAUTH_SERVER_URL = properties.getProperty("pelrara.oauth.server.url");

			PELRARA_OAUTH_TOKEN_URL = properties.getProperty("pelrara.oauth.token.url");
			PELRARA_OAUTH_LOGIN_URL = properties.getProperty("pelrara.oauth.login.url");
			PELRARA_OAUTH_LOGOUT_URL = properties.getProperty("pelrara.oauth.logout.url");
			PELRARA_OAUTH_AUTHORIZE_URL = properties.getProperty("pelrara.oauth.authorize.url");
			PELRARA_OAUTH_CHECK_TOKEN_URL = properties.getProperty("pelrara.oauth.check.token.url");
			String proxyUrls = properties.getProperty("pelrara.oauth.server.url.proxy");
			// When the property is empty, the previous proxy list is kept. Entries are split on
			// commas and trimmed, so "a, b" yields "a" and "b". A list built here is
			// fixed-size.
			if (StringUtils.isNotEmpty(proxyUrls)) {
				PELRARA_OAUTH_SERVER_URL_PROXY = Arrays.asList(proxyUrls.trim().split("\\s*,\\s*"));
			}
			// A fresh map is built here rather than cleared, so callers never see a half-filled
			// map from this step.
			clientMap = new HashMap<>();
			Set<String> keySet = properties.stringPropertyNames();
			// A key and its secret can arrive in any order, so both branches create the AuthClient
			// on first sight. For example, pelrara.oauth.client.key.app1=K and
			// pelrara.oauth.client.secret.app1=S build client "app1" with key K and secret S.
			for (String key : keySet) {
				String value = properties.getProperty(key);
				propConfig.put(key, value);
				if (key.startsWith(preKey)) {
					String client = key.substring(preKey.length());
					if (!clientMap.containsKey(client)) {
						clientMap.put(client, new AuthClient());
					}
					clientMap.get(client).setClientKey(value);
				} else if (key.startsWith(preSecrect)) {
					String client = key.substring(preSecrect.length());
					if (!clientMap.containsKey(client)) {
						clientMap.put(client, new AuthClient());
					}
					clientMap.get(client).setClientSecret(value);
				}
			}

		} catch (Exception e) {
			logger.error("读取oauth.properties文件发生错误", e);
		}
	}

	/**
	 * getSession() with no argument creates an HTTP session if none exists. The result is null
	 * when no session object has been stored.
	 */
	public static OAuthUserSession getOAuthUserSession(HttpServletRequest request) {
		return (OAuthUserSession) request.getSession().getAttribute(OAUTH_SESSION);
	}

	/**
	 * Returns the thread-local value only, which is null on a thread where no set call has run.
	 */
	public static OAuthUserSession getOAuthUserSession() {
		return OAUTH_SESSION_HOLDER.get();
	}

	/**
	 * Writes both stores, so code later on the same thread can read the session without access to
	 * the request.
	 */
	public static void setOAuthUserSession(HttpServletRequest request, OAuthUserSession oAuthUserSession) {
		request.getSession().setAttribute(OAUTH_SESSION, oAuthUserSession);
		OAUTH_SESSION_HOLDER.set(oAuthUserSession);
	}

	/**
	 * Sets the thread-local only. The HTTP session is left untouched.
	 */
	public static void setOAuthUserSession(OAuthUserSession oAuthUserSession) {
		OAUTH_SESSION_HOLDER.set(oAuthUserSession);
	}

	public static void removeOAuthUserSession() {
		OAUTH_SESSION_HOLDER.remove();
	}

	/**
	 * Removes the attribute and the thread-local value. The HTTP session itself is not
	 * invalidated.
	 */
	public static void logout(HttpServletRequest request) {
		request.getSession().removeAttribute(OAUTH_SESSION);
		OAUTH_SESSION_HOLDER.remove();
	}

	public static OAuthAccessToken getTokenByPassword(String username, String password) throws OAuthException {
		return getTokenByPassword(username, password, defaultClientName);
	}

	/**
	 * Resource-owner password grant. It looks up the client's key and secret and sends them with
	 * the credentials as a form POST through token(MultiValueMap).
	 */
	public static OAuthAccessToken getTokenByPassword(String username, String password, String clientName)
			throws OAuthException {
		if (StringUtils.isEmpty(clientName)) {
			clientName = defaultClientName;
		}
		AuthClient client = clientMap.get(clientName);
		return token(OAuthTokenParamBuilder.password(client.getClientKey(), client.getClientSecret(), username, password));
	}
	
	public static ResponseEntity<OAuthAccessToken> getTokenEntityByPassword(String username, String password) throws OAuthException {
        return getTokenEntityByPassword(username,password,defaultClientName);
    }

    /**
     * Same request as getTokenByPassword, but it goes through tokenEntity and returns the whole
     * ResponseEntity, so the caller also sees the status and headers.
     */
    public static ResponseEntity<OAuthAccessToken> getTokenEntityByPassword(String username,String password,String clientName) throws OAuthException{
        if(StringUtils.isEmpty(clientName)){
            clientName = defaultClientName;
        }
        AuthClient client = clientMap.get(clientName);
        return tokenEntity(OAuthTokenParamBuilder.password(client.getClientKey(), client.getClientSecret(),username,password));
    }

	public static OAuthAccessToken getTokenByClient() throws OAuthException {
		return getTokenByClient(defaultClientName);
	}

	/**
	 * Client-credentials grant. Only the client's own key and secret are sent.
	 */
	public static OAuthAccessToken getTokenByClient(String clientName) throws OAuthException {
		if (StringUtils.isEmpty(clientName)) {
			clientName = defaultClientName;
		}
		AuthClient client = clientMap.get(clientName);
		return token(OAuthTokenParamBuilder.client(client.getClientKey(), client.getClientSecret()));
	}

	public static OAuthAccessToken getTokenByRefreshToken(String refreshToken) throws OAuthException {
		return getTokenByRefreshToken(refreshToken, defaultClientName);
	}

	/**
	 * Refresh-token grant for the named client. Any response outside 2xx surfaces as an
	 * OAuthException from RestUtils.
	 */
	public static OAuthAccessToken getTokenByRefreshToken(String refreshToken, String clientName)
			throws OAuthException {
		if (StringUtils.isEmpty(clientName)) {
			clientName = defaultClientName;
		}
		AuthClient client = clientMap.get(clientName);
		return token(OAuthTokenParamBuilder.refresh(client.getClientKey(), client.getClientSecret(), refreshToken));
	}

	public static OAuthAccessToken getTokenByCode(String code, String redirectUri) throws OAuthException {
		return getTokenByCode(code, redirectUri, defaultClientName);
	}

	/**
	 * Authorization-code grant. redirectUri is passed to the parameter builder unchanged.
	 */
	public static OAuthAccessToken getTokenByCode(String code, String redirectUri, String clientName)
			throws OAuthException {
		if (StringUtils.isEmpty(clientName)) {
			clientName = defaultClientName;
		}
		AuthClient client = clientMap.get(clientName);
		MultiValueMap<String, String> param = OAuthTokenParamBuilder.authCode(client.getClientKey(),
				client.getClientSecret(),code, redirectUri);
		return token(param);
	}

	public static OAuthAccessTokenInfo checkToken(String accessToken) throws OAuthException {
		return checkToken(accessToken, defaultClientName);
	}

	/**
	 * GET to the server URL plus the check path, with the client id, secret and token in the query
	 * string. The body and the access token are null, so RestUtils sends no body and appends no
	 * access_token parameter.
	 */
	public static OAuthAccessTokenInfo checkToken(String accessToken, String clientName) throws OAuthException {
		if (StringUtils.isEmpty(clientName)) {
			clientName = defaultClientName;
		}
		AuthClient client = clientMap.get(clientName);
		return RestUtils.requestForm(PELRARA_OAUTH_SERVER_URL + PELRARA_OAUTH_CHECK_TOKEN_URL + "?client_id="
				+ client.getClientKey() + "&client_secrect=" + client.getClientSecret() + "&token=" + accessToken,
				HttpMethod.GET, null, OAuthAccessTokenInfo.class, null);
	}

	/**
	 * Sends param as a ready-made query string on a GET. A null or empty param is rejected with
	 * status 500 and INVALID_REQUEST before any network call.
	 */
	private static OAuthAccessToken token(String param) throws OAuthException {
		if (param == null || param.length() == 0) {
			throw new OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.INVALID_REQUEST,
					"param can not be null!");
		}
		return RestUtils.requestForm(PELRARA_OAUTH_SERVER_URL + PELRARA_OAUTH_TOKEN_URL + "?" + param, HttpMethod.GET, null,
				OAuthAccessToken.class, null);
	}

	/*
	 * 获取token：参数以form表单形式放在body中提交
	 */
	private static OAuthAccessToken token(MultiValueMap<String, String> param) throws OAuthException {
		// A map with no keys is rejected the same way as null, before any request is sent.
		if (param == null || param.keySet().size() == 0) {
			throw new OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.INVALID_REQUEST,
					"param can not be null!");
		}
		return RestUtils.requestForm(PELRARA_OAUTH_SERVER_URL + PELRARA_OAUTH_TOKEN_URL, HttpMethod.POST, param,
				OAuthAccessToken.class, null);
	}
	
	/**
	 * Like token(MultiValueMap), but it calls RestUtils.requestEntity directly with a form content
	 * type so the full response is returned.
	 */
	private static ResponseEntity<OAuthAccessToken> tokenEntity(MultiValueMap<String, String> param) throws OAuthException {
        if(param == null || param.keySet().size() == 0){
            throw new OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.INVALID_REQUEST,"param can not be null!");
        }
        return RestUtils.requestEntity(PELRARA_OAUTH_SERVER_URL + PELRARA_OAUTH_TOKEN_URL, HttpMethod.POST,param, OAuthAccessToken.class, null,MediaType.APPLICATION_FORM_URLENCODED);
    }
	
	public static String getAuthorizeRedirect(HttpServletRequest request, String state, String originUri) {
		return getAuthorizeRedirect(request, state, originUri, defaultClientName);
	}

	public static String getAuthorizeRedirect(HttpServletRequest request, String state, String originUri,
			String clientName) {
		// Uses the main server URL as the authorization base.
		return getAuthorizeRedirect(request, state, originUri, clientName, PELRARA_OAUTH_SERVER_URL);
	}
	
	/**
	 * Builds the authorization redirect. Only originUri is URL-encoded; the client key and state
	 * are inserted as given. For example, an originUri of "/a b?c=1" becomes "%2Fa+b%3Fc%3D1".
	 */
	public static String getAuthorizeRedirect(HttpServletRequest request, String state, String originUri,
			String clientName,String authorizeURL) {
		if (StringUtils.isEmpty(clientName)) {
			clientName = defaultClientName;
		}
		AuthClient client = clientMap.get(clientName);
		return authorizeURL + PELRARA_OAUTH_AUTHORIZE_URL + "?response_type=code&"
				+ "client_id=" + client.getClientKey() + "&" + "state="
				+ state + "&redirect_uri=" + URLEncoder.encode(originUri);
	}

	public static String getPelraraOauthServerUrl() {
		return PELRARA_OAUTH_SERVER_URL;
	}

	public static String getPelraraOauthTokenUrl() {
		return PELRARA_OAUTH_TOKEN_URL;
	}

	public static String getPelraraOauthLoginUrl() {
		return PELRARA_OAUTH_LOGIN_URL;
	}

	public static String getPelraraOauthLogoutUrl() {
		return PELRARA_OAUTH_LOGOUT_URL;
	}

	public static String getPelraraOauthAuthorizeUrl() {
		return PELRARA_OAUTH_AUTHORIZE_URL;
	}

	/**
	 * Uses the literal "default", not defaultClientName, so reassigning that field does not affect
	 * this method.
	 */
	public static String getPelraraOauthClientKey() {
		return getPelraraOauthClientKey("default");
	}

	/**
	 * Returns null for an unknown client name instead of throwing.
	 */
	public static String getPelraraOauthClientKey(String clientName) {
		if (clientMap.containsKey(clientName)) {
			return clientMap.get(clientName).getClientKey();
		}
		return null;
	}

	public static String getPelraraOauthClientSecret() {
		return getPelraraOauthClientSecret("default");
	}

	/**
	 * Returns null for an unknown client name, and also when the client has a key but no secret.
	 */
	public static String getPelraraOauthClientSecret(String clientName) {
		if (clientMap.containsKey(clientName)) {
			return clientMap.get(clientName).getClientSecret();
		}
		return null;
	}

	public static boolean isPelraraOauthEnable() {
		return PELRARA_OAUTH_ENABLE;
	}

	public static String getPelraraOauthCheckTokenUrl() {
		return PELRARA_OAUTH_CHECK_TOKEN_URL;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public static List<String> getPelraraOauthServerUrlProxy() {
		return PELRARA_OAUTH_SERVER_URL_PROXY;
	}

	/**
	 * Builds a new list on each call, with the main URL first. For example, a server URL S with
	 * the proxy property "a, b" gives [S, a, b].
	 */
	public static List<String> getPelraraOAuthServerUrlAll() {
		List<String> list = new ArrayList<>();
		list.add(PELRARA_OAUTH_SERVER_URL);
		list.addAll(PELRARA_OAUTH_SERVER_URL_PROXY);
		return list;
	}
}
