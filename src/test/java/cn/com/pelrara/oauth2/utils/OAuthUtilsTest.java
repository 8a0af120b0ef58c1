/*
 * Exercises OAuthUtils against the OAuth server stub, which is started once per class. The tests
 * cover settings read from the properties, each token grant, token checking, and how server errors
 * surface as OAuthException. followRedirect and assertError are public static helpers that the
 * filter tests reuse. followRedirect calls an authorize URL without following the 302 and returns
 * the query parameters of its Location; assertError runs a call and checks the status and error
 * code of the OAuthException it must throw.
 */
package cn.com.pelrara.oauth2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthAccessTokenInfo;
import cn.com.pelrara.oauth2.exception.OAuthErrorInfo;
import cn.com.pelrara.oauth2.exception.OAuthException;
import cn.com.pelrara.stubs.OAuthServerStub;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.util.UriComponentsBuilder;

public class OAuthUtilsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		OAuthServerStub.start();
	}

	@Test
	public void settingsAreReadFromOauthProperties() {
		assertTrue(OAuthUtils.isPelraraOauthEnable());
		assertEquals("security-app", OAuthUtils.getPelraraOauthClientKey());
		assertEquals("security-secret", OAuthUtils.getPelraraOauthClientSecret("default"));
		// An unknown client name is expected to give null, not an exception or the default key.
		assertNull(OAuthUtils.getPelraraOauthClientKey("nobody"));
		assertEquals("/oauth/token", OAuthUtils.getPelraraOauthTokenUrl());
		assertEquals("/oauth/check_token", OAuthUtils.getPelraraOauthCheckTokenUrl());
		assertEquals("/logout", OAuthUtils.getPelraraOauthLogoutUrl());
		// The server URL setting is expected to be read as a list, here with a single entry.
		assertEquals(Arrays.asList("http://localhost:18080"), OAuthUtils.getPelraraOAuthServerUrlAll());
		// propConfig is read directly to check that a key outside the named getters is loaded too.
		assertEquals("earliest", OAuthUtils.propConfig.get("pelrara.oauth.mq.auto.offset.reset"));
	}

	@Test
	public void tokenByPassword() {
		OAuthAccessToken token = OAuthUtils.getTokenByPassword("admin", "admin123");
		assertTrue(token.isValidFlag());
		assertNotNull(token.getRefreshToken());
		assertEquals("read write", token.getScopes());
		ResponseEntity<OAuthAccessToken> entity = OAuthUtils.getTokenEntityByPassword("admin", "admin123");
		assertEquals(200, entity.getStatusCodeValue());
		assertEquals(3600, entity.getBody().getExpiresIn().intValue());
		assertEquals("admin", OAuthUtils.checkToken(entity.getBody().getAccessToken()).getUser().getUserName());
	}

	@Test
	public void tokenByClientCredentialsHasNoUser() {
		OAuthAccessToken token = OAuthUtils.getTokenByClient();
		// A client-credentials token is expected to carry no refresh token and to check to no
		// user, only to the client key.
		assertNull(token.getRefreshToken());
		OAuthAccessTokenInfo info = OAuthUtils.checkToken(token.getAccessToken());
		assertNull(info.getUser());
		assertEquals("security-app", info.getClientKey());
	}

	@Test
	public void tokenByRefreshToken() {
		OAuthAccessToken first = OAuthUtils.getTokenByPassword("zhangsan", "zhangsan123");
		OAuthAccessToken second = OAuthUtils.getTokenByRefreshToken(first.getRefreshToken());
		assertNotEquals(first.getAccessToken(), second.getAccessToken());
		assertEquals("zhangsan", OAuthUtils.checkToken(second.getAccessToken()).getUser().getUserName());
		// An unknown refresh token must fail as 400 invalid_grant.
		assertError(400, "invalid_grant", () -> OAuthUtils.getTokenByRefreshToken("unknown"));
	}

	@Test
	public void tokenByAuthorizationCode() throws Exception {
		// An empty mock request is enough; the URL must point at the configured server with client
		// security-app.
		String redirect = OAuthUtils.getAuthorizeRedirect(new MockHttpServletRequest(), "s1", "http://localhost/app/back");
		assertTrue(redirect.startsWith("http://localhost:18080/oauth/authorize?response_type=code&client_id=security-app"));
		Map<String, String> back = followRedirect(redirect);
		assertEquals("s1", back.get("state"));
		OAuthAccessToken token = OAuthUtils.getTokenByCode(back.get("code"), "http://localhost/app/back");
		assertEquals("admin", OAuthUtils.checkToken(token.getAccessToken()).getUser().getUserName());
		// A second exchange of the same code is expected to fail with invalid_grant.
		assertError(400, "invalid_grant", () -> OAuthUtils.getTokenByCode(back.get("code"), "http://localhost/app/back"));

		// A redirect URI that already has a query: the callback must keep a=1&b=2 and add state
		// and code, and the exchange must pass the same URI again.
		String withQuery = "http://localhost/app/back?a=1&b=2";
		Map<String, String> again = followRedirect(OAuthUtils.getAuthorizeRedirect(new MockHttpServletRequest(), "s2", withQuery));
		assertEquals("2", again.get("b"));
		assertEquals("s2", again.get("state"));
		assertNotNull(OAuthUtils.getTokenByCode(again.get("code"), withQuery).getAccessToken());
	}

	@Test
	public void checkTokenGivesUserClientScopesAndAuthorities() {
		OAuthAccessTokenInfo info = OAuthUtils.checkToken(OAuthUtils.getTokenByPassword("admin", "admin123").getAccessToken());
		assertEquals("admin", info.getUser().getUserName());
		assertEquals("总部", info.getUser().getUnits().get(0).getName());
		assertEquals("security-app", info.getClientKey());
		assertEquals(Arrays.asList("read", "write"), info.getScopes());
		assertEquals(Arrays.asList("管理员"), info.getAuthorities());
		assertTrue(info.getExpiresIn() > 0);
	}

	@Test
	public void serverErrorsBecomeOAuthException() {
		assertError(400, "invalid_grant", () -> OAuthUtils.getTokenByPassword("admin", "wrong"));
		assertError(400, "invalid_token", () -> OAuthUtils.checkToken("unknown"));
		// Built from error info alone, with no HTTP status, the exception is expected to default
		// to 500.
		OAuthException withoutStatus = new OAuthException(new OAuthErrorInfo(OAuthException.INVALID_TOKEN, "expired"));
		assertEquals(500, withoutStatus.getHttpErrorCode());
		assertEquals(OAuthException.INVALID_TOKEN, withoutStatus.getErrorCode());
		// The rest template is expected to hand out the same request factory object on each call.
		assertSame(RestUtils.getRestTemplate().getRequestFactory(), RestUtils.getRestTemplate().getRequestFactory());
	}

	/**
	 * 访问授权地址，返回重定向回来时带的参数
	 */
	public static Map<String, String> followRedirect(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay readable.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		// toSingleValueMap keeps the first value of each query parameter.
		return UriComponentsBuilder.fromUriString(connection.getHeaderField("Location")).build().getQueryParams().toSingleValueMap();
	}

	/**
	 * Callable lets checked exceptions through. Any exception other than OAuthException is
	 * rethrown wrapped in an AssertionError. The AssertionError from fail is an Error, so neither
	 * catch takes it.
	 */
	public static void assertError(int status, String error, Callable<?> call) {
		try {
			call.call();
			fail("no OAuthException");
		} catch (OAuthException e) {
			assertEquals(status, e.getHttpErrorCode());
			assertEquals(error, e.getErrorCode());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
