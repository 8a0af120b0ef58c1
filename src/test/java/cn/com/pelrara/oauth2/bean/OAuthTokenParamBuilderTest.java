/*
 * Checks the form fields that OAuthTokenParamBuilder produces for the password,
 * authorization-code, client-credentials and refresh grants. It also checks that a missing or
 * empty required field fails with OAuthException, and when an OAuthUserSession counts its token as
 * valid. The session test needs no server: it builds the token info by hand and then backdates the
 * creation time.
 */
package cn.com.pelrara.oauth2.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.pelrara.oauth2.exception.OAuthException;

import java.util.Date;

import org.junit.Test;
import org.springframework.util.MultiValueMap;

public class OAuthTokenParamBuilderTest {

	@Test
	public void eachGrantSendsItsGrantTypeAndFields() {
		MultiValueMap<String, String> password = OAuthTokenParamBuilder.password("k", "s", "u", "p");
		assertEquals("password", password.getFirst("grant_type"));
		assertEquals("u", password.getFirst("username"));
		assertEquals("p", password.getFirst("password"));
		MultiValueMap<String, String> code = OAuthTokenParamBuilder.authCode("k", "s", "c", "http://a/b%3Fx%3D1");
		assertEquals("authorization_code", code.getFirst("grant_type"));
		assertEquals("http://a/b?x=1", code.getFirst("redirect_uri"));
		assertEquals("client_credentials", OAuthTokenParamBuilder.client("k", "s").getFirst("grant_type"));
		MultiValueMap<String, String> refresh = OAuthTokenParamBuilder.refresh("k", "s", "r");
		assertEquals("refresh_token", refresh.getFirst("grant_type"));
		assertEquals("r", refresh.getFirst("refresh_token"));
		assertEquals("s", refresh.getFirst("client_secret"));
	}

	@Test
	public void anEmptyRequiredFieldIsParameterLost() {
		assertLost(() -> OAuthTokenParamBuilder.password("k", "s", "u", ""));
		assertLost(() -> OAuthTokenParamBuilder.password("k", "s", null, "p"));
		assertLost(() -> OAuthTokenParamBuilder.authCode("k", "s", "c", null));
		assertLost(() -> OAuthTokenParamBuilder.authCode("k", "s", "", "http://a"));
		assertLost(() -> OAuthTokenParamBuilder.client("k", null));
		assertLost(() -> OAuthTokenParamBuilder.refresh("", "s", "r"));
		assertLost(() -> OAuthTokenParamBuilder.refresh("k", "s", null));
		// The fluent builder has only key and secret set here and no grant fields, so buildMap is
		// expected to fail the same way as the static shortcuts.
		assertLost(() -> new OAuthTokenParamBuilder().clientKey("k").clientSecret("s").buildMap());
	}

	@Test
	public void sessionTokenIsValidUntilItsExpiry() {
		OAuthAccessTokenInfo info = new OAuthAccessTokenInfo();
		info.setExpiresIn(60);
		info.setUser(new User());
		OAuthUserSession session = new OAuthUserSession(info, "t");
		assertTrue(session.isValidToken());
		assertTrue(session.isValidSession());
		// Creation is moved 61 seconds back, past the 60-second lifetime, so the token is expired;
		// session validity is expected to follow the token's.
		session.getToken().setCreateTime(new Date(System.currentTimeMillis() - 61000));
		assertFalse(session.isValidToken());
		assertFalse(session.isValidSession());
		// A token with a lifetime but no access-token string must not count as valid.
		OAuthAccessToken noAccessToken = new OAuthAccessToken();
		noAccessToken.setExpiresIn(60);
		assertFalse(new OAuthUserSession().setToken(noAccessToken).isValidToken());
	}

	/**
	 * Runs a build that must throw. A lost parameter is expected as HTTP 500, not a 4xx. fail
	 * throws an AssertionError and any other exception type is not caught, so both escape and fail
	 * the test.
	 */
	private static void assertLost(Runnable build) {
		try {
			build.run();
			fail("no OAuthException");
		} catch (OAuthException e) {
			assertEquals(500, e.getHttpErrorCode());
			assertEquals(OAuthException.PARAMETER_LOST, e.getErrorCode());
		}
	}
}
