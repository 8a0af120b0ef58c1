/*
 * Tests AbstractPasswordLoginFilter set up with two login URLs and custom names for the user and
 * password parameters. A POST to /signin with good credentials is expected to sign the user in,
 * and a wrong password to answer a 400 JSON error with the chain stopped. A session whose token
 * has expired is expected to be refreshed through its refresh token, or rejected when it has none.
 * PasswordFilter returns passwords unchanged, so the plain values in the tests are the ones
 * posted.
 */
package cn.com.pelrara.oauth2.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.utils.OAuthUtils;
import cn.com.pelrara.stubs.OAuthServerStub;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PasswordLoginFilterTest {

	static class PasswordFilter extends AbstractPasswordLoginFilter {
		@Override
		protected String passwordEncode(String sourcePassword) {
			return sourcePassword;
		}
	}

	private PasswordFilter filter = new PasswordFilter();

	@BeforeClass
	public static void startServer() throws Exception {
		OAuthServerStub.start();
	}

	@Before
	public void init() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		// A comma-separated list with a space after the comma; the login helper posts to the
		// second entry, /signin.
		config.addInitParameter("loginUrls", "/login, /signin");
		// These names match the user and pwd parameters that login() sets.
		config.addInitParameter("usernameParameter", "user");
		config.addInitParameter("passwordParameter", "pwd");
		filter.init(config);
	}

	@Test
	public void loginUrlSignsInAndLaterRequestsPass() throws Exception {
		MockHttpServletRequest login = login("admin", "admin123");
		String sessionId = login.getSession().getId();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(login, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
		// A successful login is expected to replace the session id.
		assertNotEquals(sessionId, login.getSession().getId());
		assertEquals("admin", OAuthUtils.getOAuthUserSession(login).getUser().getUserName());

		MockHttpServletRequest later = new MockHttpServletRequest("GET", "/app");
		later.setSession(login.getSession());
		chain = new MockFilterChain();
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(later, response, chain);
		assertNotNull(chain.getRequest());
		// A later request carrying only the session is expected to pass with status 200, with no
		// new login.
		assertEquals(200, response.getStatus());
	}

	@Test
	public void wrongPasswordAnswersJsonError() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		MockHttpServletRequest login = login("admin", "wrong");
		filter.doFilter(login, response, chain);
		assertNull(chain.getRequest());
		assertEquals(400, response.getStatus());
		assertEquals("invalid_grant", JSON.parseObject(response.getContentAsString()).getString("errorCode"));
		assertNull(OAuthUtils.getOAuthUserSession(login));
	}

	@Test
	public void expiredTokenIsRefreshedOrRejected() throws Exception {
		OAuthAccessToken token = OAuthUtils.getTokenByPassword("zhangsan", "zhangsan123");
		// A creation time at the epoch makes the token long expired, while its refresh token is
		// still usable.
		token.setCreateTime(new Date(0));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app");
		// The session is put on the request directly, so no login URL is involved.
		OAuthUtils.setOAuthUserSession(request, new OAuthUserSession().setToken(token));
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
		OAuthAccessToken refreshed = OAuthUtils.getOAuthUserSession(request).getToken();
		assertTrue(refreshed.isValidFlag());
		// A different access token shows that a refresh happened, not that the old token was
		// reused.
		assertNotEquals(token.getAccessToken(), refreshed.getAccessToken());

		// Expiring the refreshed token and dropping its refresh token leaves no way to renew it,
		// so a 400 invalid_token answer and a stopped chain are expected.
		refreshed.setCreateTime(new Date(0));
		refreshed.setRefreshToken(null);
		chain = new MockFilterChain();
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		assertNull(chain.getRequest());
		assertEquals(400, response.getStatus());
		assertEquals("invalid_token", JSON.parseObject(response.getContentAsString()).getString("errorCode"));
	}

	/**
	 * Builds a POST to /signin with the parameter names set in init.
	 */
	private static MockHttpServletRequest login(String user, String password) {
		MockHttpServletRequest login = new MockHttpServletRequest("POST", "/signin");
		login.setParameter("user", user);
		login.setParameter("pwd", password);
		return login;
	}
}
