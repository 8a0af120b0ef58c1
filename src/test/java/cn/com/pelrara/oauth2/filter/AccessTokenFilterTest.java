/*
 * Drives AbstractAccessTokenFilter with mock servlet requests against the OAuth server stub, which
 * is started once per class. TokenFilter records the user handed to doClientLogin and the
 * exception handed to the error hook. It always answers false to isClientValidSession, so the
 * application side never claims a session of its own. JUnit builds a fresh instance per test, so
 * filter, request and chain start clean each time, and init marks /public and /health as excluded.
 * Tokens arrive either as a Bearer header or as an access_token parameter.
 */
package cn.com.pelrara.oauth2.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthTokenParamBuilder;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.exception.OAuthException;
import cn.com.pelrara.oauth2.utils.OAuthUtils;
import cn.com.pelrara.oauth2.utils.RestUtils;
import cn.com.pelrara.stubs.OAuthServerStub;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AccessTokenFilterTest {

	/**
	 * 扮演web应用的子类
	 */
	static class TokenFilter extends AbstractAccessTokenFilter {
		/**
		 * Set by doClientLogin; a test clears it between two requests to see whether the login ran
		 * again.
		 */
		User loggedIn;
		/**
		 * Last exception passed to the error hook; it stays null when no request raised one.
		 */
		OAuthException failure;

		@Override
		protected boolean isClientValidSession(HttpServletRequest request, HttpServletResponse response) {
			// Always false: the application never reports its own session, so only the OAuth token
			// can sign a user in.
			return false;
		}

		@Override
		protected boolean doClientLogin(HttpServletRequest request, HttpServletResponse response, User user) {
			loggedIn = user;
			return true;
		}

		@Override
		protected void onCheckTokenExceptionHandler(HttpServletRequest request, HttpServletResponse response, OAuthException exception) {
			failure = exception;
		}
	}

	/**
	 * Instance fields, so each test method gets its own filter, request and chain.
	 */
	private TokenFilter filter = new TokenFilter();
	private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/data");
	private MockFilterChain chain = new MockFilterChain();

	@BeforeClass
	public static void startServer() throws Exception {
		OAuthServerStub.start();
	}

	@Before
	public void init() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		// A comma-separated list with a space after the comma; the exclusion test relies on
		// /health being recognised from it.
		config.addInitParameter("excludes", "/public, /health");
		filter.init(config);
	}

	@Test
	public void bearerTokenSignsInItsUser() throws Exception {
		request.addHeader("Authorization", "Bearer " + OAuthUtils.getTokenByPassword("admin", "admin123").getAccessToken());
		// The session id is taken before filtering; the assertion below expects the login to
		// replace the session, not reuse it.
		String sessionId = request.getSession().getId();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertEquals("admin", filter.loggedIn.getUserName());
		assertNotEquals(sessionId, request.getSession().getId());
		OAuthUserSession session = OAuthUtils.getOAuthUserSession(request);
		assertEquals("admin", session.getUser().getUserName());
		assertTrue(session.isValidSession());
		assertFalse(session.isThirdAccess());
		// MockFilterChain only records a request when doFilter is called on it, so a non-null
		// value means the filter passed the request on.
		assertNotNull(chain.getRequest());

		// Second pass with the same header and session. loggedIn is cleared first, so the
		// assertion proves doClientLogin ran again.
		filter.loggedIn = null;
		filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
		assertEquals("admin", filter.loggedIn.getUserName());
	}

	@Test
	public void tokenOfAnotherClientMarksThirdPartyAccess() throws Exception {
		// The token is fetched directly with the other client's key and secret, so it belongs to a
		// client other than the one the filter is set up for.
		OAuthAccessToken other = RestUtils.requestForm(OAuthUtils.getPelraraOauthTokenUrl(), HttpMethod.POST,
				OAuthTokenParamBuilder.password(OAuthServerStub.OTHER_CLIENT_KEY, OAuthServerStub.OTHER_CLIENT_SECRET, "zhangsan", "zhangsan123"),
				OAuthAccessToken.class, null);
		request.setParameter("access_token", other.getAccessToken());
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertEquals("zhangsan", filter.loggedIn.getUserName());
		assertTrue(OAuthUtils.getOAuthUserSession(request).isThirdAccess());
	}

	@Test
	public void badTokenGoesToTheHandlerAndTheChainGoesOn() throws Exception {
		request.addHeader("Authorization", "Bearer unknown");
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// An unknown token must reach the error hook with INVALID_TOKEN and create no OAuth
		// session, while the chain still runs.
		assertEquals(OAuthException.INVALID_TOKEN, filter.failure.getErrorCode());
		assertNull(filter.loggedIn);
		assertNull(OAuthUtils.getOAuthUserSession(request));
		assertNotNull(chain.getRequest());
	}

	@Test
	public void excludedUrlPassesAndLogoutEndsTheSession() throws Exception {
		// The double slash after the context path checks that /health still counts as excluded;
		// otherwise the bad Bearer token would set failure.
		MockHttpServletRequest excluded = new MockHttpServletRequest("GET", "/app//health");
		excluded.setContextPath("/app");
		excluded.addHeader("Authorization", "Bearer unknown");
		filter.doFilter(excluded, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
		assertNull(filter.failure);

		request.addHeader("Authorization", "Bearer " + OAuthUtils.getTokenByPassword("admin", "admin123").getAccessToken());
		filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
		assertNotNull(OAuthUtils.getOAuthUserSession(request));
		// logout must clear both the session bound to the request and the one reachable without a
		// request argument.
		OAuthUtils.logout(request);
		assertNull(OAuthUtils.getOAuthUserSession(request));
		assertNull(OAuthUtils.getOAuthUserSession());
	}
}
