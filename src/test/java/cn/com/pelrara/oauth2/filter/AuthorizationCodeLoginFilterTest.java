/*
 * Walks the authorization-code login through AbstractAuthorizationCodeLoginFilter. A first request
 * with no session is expected to be redirected to the server's authorize URL. The test follows
 * that redirect against the server stub to get code and state, and a second request carrying them
 * back on the same session is expected to sign the user in. CodeFilter treats the client session
 * as valid once doClientLogin has stored a user. The failure cases cover a code the server never
 * issued and a server URL given as a request parameter.
 */
package cn.com.pelrara.oauth2.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.utils.OAuthUtils;
import cn.com.pelrara.oauth2.utils.OAuthUtilsTest;
import cn.com.pelrara.stubs.OAuthServerStub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuthorizationCodeLoginFilterTest {

	static class CodeFilter extends AbstractAuthorizationCodeLoginFilter {
		User loggedIn;

		@Override
		protected boolean isClientValidSession(HttpServletRequest request, HttpServletResponse response) {
			// Valid once a user has been stored, so requests after the login are expected to pass
			// without another redirect.
			return loggedIn != null;
		}

		@Override
		protected boolean doClientLogin(HttpServletRequest request, HttpServletResponse response, User user) {
			loggedIn = user;
			return true;
		}
	}

	private CodeFilter filter = new CodeFilter();
	private MockHttpServletRequest first = new MockHttpServletRequest("GET", "/app/page");

	@BeforeClass
	public static void startServer() throws Exception {
		OAuthServerStub.start();
	}

	@Before
	public void init() throws Exception {
		filter.init(new MockFilterConfig());
	}

	@Test
	public void redirectsToAuthorizeThenSignsInWithTheCode() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(first, response, chain);
		// A null chain request means the filter answered with the redirect instead of passing the
		// request on.
		assertNull(chain.getRequest());
		String location = response.getRedirectedUrl();
		assertTrue(location, location.startsWith("http://localhost:18080/oauth/authorize?response_type=code&client_id=security-app&state="));
		assertTrue(location, location.endsWith("&redirect_uri=http%3A%2F%2Flocalhost%2Fapp%2Fpage"));

		// The id is taken before the callback; the login is expected to issue a new session id.
		String sessionId = first.getSession().getId();
		// followRedirect calls the stub's authorize endpoint and returns the code and state it
		// would send the browser back with.
		MockHttpServletRequest back = comeBack(OAuthUtilsTest.followRedirect(location));
		chain = new MockFilterChain();
		filter.doFilter(back, new MockHttpServletResponse(), chain);
		assertEquals("admin", filter.loggedIn.getUserName());
		assertNotEquals(sessionId, back.getSession().getId());
		assertNotNull(chain.getRequest());
		assertTrue(OAuthUtils.getOAuthUserSession(back).isValidSession());

		MockHttpServletRequest later = new MockHttpServletRequest("GET", "/app/other");
		// Reuses the first request's session; loggedIn is now set, so CodeFilter reports a valid
		// session and the chain is expected to run.
		later.setSession(first.getSession());
		chain = new MockFilterChain();
		filter.doFilter(later, new MockHttpServletResponse(), chain);
		assertNotNull(chain.getRequest());
	}

	@Test
	public void codeTheServerNeverIssuedAnswersJsonError() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(first, response, new MockFilterChain());
		Map<String, String> back = OAuthUtilsTest.followRedirect(response.getRedirectedUrl());
		// state stays genuine and only the code is replaced, so the failure comes from the token
		// exchange at the server. It is expected as a 400 JSON body that carries the server's
		// invalid_grant error.
		back.put("code", "never-issued");
		response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(comeBack(back), response, chain);
		assertNull(chain.getRequest());
		assertEquals(400, response.getStatus());
		JSONObject error = JSON.parseObject(response.getContentAsString());
		assertEquals(400, error.getIntValue("httpErrorCode"));
		assertEquals("invalid_grant", error.getString("errorCode"));
		assertEquals("Bad credentials", error.getString("errorMessage"));
	}

	@Test
	public void serverUrlParameterOutsideTheSettingsIsNotFollowed() throws Exception {
		// A server URL given as a parameter that is not among the configured ones must be ignored;
		// the redirect still goes to localhost:18080.
		first.setParameter("oauth2ServerURL", "http://elsewhere.example");
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(first, response, new MockFilterChain());
		assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().startsWith("http://localhost:18080/oauth/authorize?"));
	}

	/**
	 * Builds the callback the browser would send: same path and session as the first request, the
	 * returned parameters, and a query string made from code and state.
	 */
	private MockHttpServletRequest comeBack(Map<String, String> params) {
		MockHttpServletRequest back = new MockHttpServletRequest("GET", "/app/page");
		back.setSession(first.getSession());
		back.setParameters(params);
		back.setQueryString("code=" + params.get("code") + "&state=" + params.get("state"));
		return back;
	}
}
