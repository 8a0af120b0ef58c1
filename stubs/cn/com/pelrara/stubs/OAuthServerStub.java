/*
 * Serves an in-memory set of OAuth2 endpoints on the JDK HttpServer, at the port of the configured
 * server URL, and starts only once per JVM. It knows each pelrara.oauth.client.key.* client plus
 * other-app. The token handler issues random UUID access tokens for the password,
 * client_credentials, refresh_token and authorization_code grants, and adds a refresh token only
 * when a user is bound. Authorize signs in the first seeded user without a login page and
 * redirects with a one-time code. Check-token and the /api/v1 directory routes look tokens up in
 * maps guarded by the instance lock, and treat any token past its hour as unknown. Apart from the
 * 302 redirect, every answer is JSON, and errors use OAuthErrorInfo.
 */
package cn.com.pelrara.stubs;

import cn.com.pelrara.oauth2.exception.OAuthErrorInfo;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the maker's OAuth2 server (pelrara.oauth.server.url), which can't be had here.
 * A plain sign-in stand-in on the JDK's HttpServer, all in memory: the token, check-token and
 * authorize URLs of oauth.properties for its clients (plus one other application, "other-app"),
 * and the organisation directory under /api/v1, served by DirectoryStub.
 */
public class OAuthServerStub {

	public static final String OTHER_CLIENT_KEY = "other-app";
	public static final String OTHER_CLIENT_SECRET = "other-secret";
	public static final int EXPIRES_IN = 3600;

	private static OAuthServerStub instance;

	final DirectoryStub directory = new DirectoryStub();
	private final Map<String, String> clients = new HashMap<>();
	private final Map<String, Grant> tokens = new HashMap<>();
	private final Map<String, Grant> refreshTokens = new HashMap<>();
	private final Map<String, Grant> codes = new HashMap<>();

	/**
	 * 一次授权：客户端、用户（客户端授权时为空）、到期时间、授权码对应的redirect_uri
	 */
	static class Grant {
		String clientKey;
		Integer userId;
		long expiresAt;
		String redirectUri;

		Grant(String clientKey, Integer userId) {
			this.clientKey = clientKey;
			this.userId = userId;
			this.expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
		}
	}

	/**
	 * 在oauth.properties的服务地址端口上启动（同一JVM内只启动一次）
	 */
	public static synchronized OAuthServerStub start() throws IOException {
		if (instance == null) {
			OAuthServerStub stub = new OAuthServerStub();
			for (String key : OAuthUtils.propConfig.keySet()) {
				if (key.startsWith("pelrara.oauth.client.key.")) {
					String name = key.substring("pelrara.oauth.client.key.".length());
					stub.clients.put(OAuthUtils.getPelraraOauthClientKey(name), OAuthUtils.getPelraraOauthClientSecret(name));
				}
			}
			stub.clients.put(OTHER_CLIENT_KEY, OTHER_CLIENT_SECRET);
			URI uri = URI.create(OAuthUtils.getPelraraOauthServerUrl());
			HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 50);
			server.createContext(OAuthUtils.getPelraraOauthTokenUrl(), stub::token);
			server.createContext(OAuthUtils.getPelraraOauthCheckTokenUrl(), stub::checkToken);
			server.createContext(OAuthUtils.getPelraraOauthAuthorizeUrl(), stub::authorize);
			server.createContext("/api/v1", stub::api);
			server.start();
			instance = stub;
		}
		return instance;
	}

	private synchronized void token(HttpExchange ex) throws IOException {
		Map<String, String> form = parse(body(ex));
		String clientKey = form.get("client_id");
		if (!"POST".equals(ex.getRequestMethod()) || !checkClient(clientKey, form.get("client_secret"))) {
			error(ex, 401, "invalid_client", "Bad client credentials");
			return;
		}
		String grantType = String.valueOf(form.get("grant_type"));
		Grant grant;
		if ("password".equals(grantType)) {
			Integer userId = directory.signIn(form.get("username"), form.get("password"));
			grant = userId == null ? null : new Grant(clientKey, userId);
		} else if ("client_credentials".equals(grantType)) {
			grant = new Grant(clientKey, null);
		} else if ("refresh_token".equals(grantType)) {
			Grant old = refreshTokens.get(form.get("refresh_token"));
			grant = old == null || !old.clientKey.equals(clientKey) ? null : new Grant(clientKey, old.userId);
		} else if ("authorization_code".equals(grantType)) {
			Grant code = codes.remove(form.get("code"));
			boolean valid = code != null && code.clientKey.equals(clientKey) && code.redirectUri.equals(form.get("redirect_uri"));
			grant = valid ? new Grant(clientKey, code.userId) : null;
		} else {
			error(ex, 400, "unsupported_grant_type", "Unsupported grant type: " + grantType);
			return;
		}
		if (grant == null) {
			error(ex, 400, "invalid_grant", "Bad credentials");
			return;
		}
		JSONObject answer = new JSONObject();
		String accessToken = UUID.randomUUID().toString();
		tokens.put(accessToken, grant);
		answer.put("access_token", accessToken);
		answer.put("token_type", "bearer");
		answer.put("expires_in", EXPIRES_IN);
		answer.put("scope", "read write");
		if (grant.userId != null) {
			String refreshToken = UUID.randomUUID().toString();
			refreshTokens.put(refreshToken, grant);
			answer.put("refresh_token", refreshToken);
		}
		send(ex, 200, answer);
	}

	private synchronized void checkToken(HttpExchange ex) throws IOException {
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		if (!checkClient(query.get("client_id"), query.get("client_secrect"))) {
			error(ex, 401, "invalid_client", "Bad client credentials");
			return;
		}
		Grant grant = grantOf(query.get("token"));
		if (grant == null) {
			error(ex, 400, "invalid_token", "Token was not recognised");
			return;
		}
		JSONObject info = new JSONObject();
		info.put("clientKey", grant.clientKey);
		info.put("expiresIn", (int) ((grant.expiresAt - System.currentTimeMillis()) / 1000));
		info.put("scopes", Arrays.asList("read", "write"));
		if (grant.userId == null) {
			info.put("authorities", Arrays.asList("ROLE_CLIENT"));
		} else {
			info.put("user", directory.userView(grant.userId));
			info.put("authorities", directory.roleNames(grant.userId));
		}
		send(ex, 200, info);
	}

	/**
	 * 不显示登录页：直接以第一个种子用户登录，并带着code和state重定向回redirect_uri
	 */
	private synchronized void authorize(HttpExchange ex) throws IOException {
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		String redirectUri = query.get("redirect_uri");
		if (!clients.containsKey(query.get("client_id")) || !"code".equals(query.get("response_type")) || redirectUri == null) {
			error(ex, 400, "invalid_request", "client_id, response_type=code and redirect_uri are required");
			return;
		}
		Grant code = new Grant(query.get("client_id"), directory.firstUserId());
		code.redirectUri = redirectUri;
		String value = UUID.randomUUID().toString();
		codes.put(value, code);
		String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + value + "&state=" + query.get("state");
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		Grant grant;
		synchronized (this) {
			grant = grantOf(query.get("access_token"));
		}
		if (grant == null) {
			error(ex, 401, "invalid_token", "Invalid access token");
			return;
		}
		// 路径按段拆分后逐段解码，段内编码的斜杠（%2F）不作分隔
		String[] path = ex.getRequestURI().getRawPath().substring("/api/v1/".length()).split("/");
		for (int i = 0; i < path.length; i++) {
			path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), "UTF-8");
		}
		try {
			send(ex, 200, directory.handle(ex.getRequestMethod(), path, query, body(ex), grant.userId));
		} catch (DirectoryStub.NotFound e) {
			error(ex, 404, "not_found", e.getMessage());
		} catch (RuntimeException e) {
			error(ex, 400, "invalid_request", String.valueOf(e.getMessage()));
		}
	}

	private Grant grantOf(String token) {
		Grant grant = token == null ? null : tokens.get(token);
		return grant == null || grant.expiresAt < System.currentTimeMillis() ? null : grant;
	}

	private boolean checkClient(String clientKey, String secret) {
		return clientKey != null && clients.containsKey(clientKey) && clients.get(clientKey).equals(secret);
	}

	static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				map.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void error(HttpExchange ex, int status, String error, String description) throws IOException {
		send(ex, status, new OAuthErrorInfo(error, description));
	}

	/**
	 * 以JSON应答；没有内容时应答空的body
	 */
	private static void send(HttpExchange ex, int status, Object answer) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		if (answer == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			byte[] bytes = JSON.toJSONString(answer).getBytes("UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}
}
