/*
 * Filter base for username and password login against the OAuth server. On a configured login URL
 * it reads the credentials, encodes the password through the subclass, gets a token by password,
 * checks it to fill the session, and lets the request continue. On other URLs it passes requests
 * with no session or with third-party access, renews an expired token with the refresh token, and
 * rejects the request when neither token is valid. Any OAuthException goes to the shared handler
 * and the chain is not called.
 */
package cn.com.pelrara.oauth2.filter;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthAccessTokenInfo;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.exception.OAuthException;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public abstract class AbstractPasswordLoginFilter extends AbstractBaseFilter {

    protected abstract String passwordEncode(String sourcePassword);

    protected Set<String> loginUrls;

    protected String usernameParameter = "username";

    protected String passwordParameter = "password";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);

        // With no loginUrls parameter the set is empty, so no request is treated as a login.
        loginUrls = this.getInitListParameter(filterConfig, "loginUrls");

        String configuredUsernameParameter = filterConfig.getInitParameter("usernameParameter");
        if (StringUtils.isNotEmpty(configuredUsernameParameter)) {
            usernameParameter = configuredUsernameParameter;
        }

        String configuredPasswordParameter = filterConfig.getInitParameter("passwordParameter");
        if (StringUtils.isNotEmpty(configuredPasswordParameter)) {
            passwordParameter = configuredPasswordParameter;
        }

    }

    @Override
    public void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        try {

            String url = this.getRequestUrl(request);
            boolean isLoginAction = loginUrls.contains(url);

            if (isLoginAction) {
                String username = request.getParameter(usernameParameter);

                if (StringUtils.isNotEmpty(username)) {
                    // Only a non-empty username is decoded; a null one is passed on as is.
                    username = URLDecoder.decode(username, "UTF-8");
                }

                // passwordEncode receives the raw parameter, which is null when absent; a null
                // result is sent as an empty string.
                String password = passwordEncode(request.getParameter(passwordParameter));

                OAuthAccessToken token = OAuthUtils.getTokenByPassword(username, password == null ? "" : password, clientName);

                // The token is checked right after it is issued to get the details the session is
                // built from.
                OAuthAccessTokenInfo tokenDetailInfo = OAuthUtils.checkToken(token.getAccessToken(), clientName);
                OAuthUserSession oAuthUserSession = new OAuthUserSession(tokenDetailInfo, token.getAccessToken());
                this.setOAuthUserSession(request, oAuthUserSession);
                //登录后更换会话ID，防止会话固定
                request.changeSessionId();

            } else {

                OAuthUserSession oAuthUserSession = this.getOAuthUserSession(request, response);
                if (oAuthUserSession == null) {
                    chain.doFilter(request, response);
                    return;
                } else if (oAuthUserSession.isThirdAccess()) {
                    chain.doFilter(request, response);
                    return;
                } else if (!oAuthUserSession.isValidToken()) {

                    if (oAuthUserSession.isValidRefreshToken()) {
                        OAuthAccessToken token = OAuthUtils.getTokenByRefreshToken(oAuthUserSession.getToken()
                                .getRefreshToken(), clientName);
                        oAuthUserSession.setToken(token);
                        this.setOAuthUserSession(request, oAuthUserSession);
                    } else {
                        // Neither the access token nor the refresh token is valid, so the request
                        // is answered with 400 invalid_token.
                        throw new OAuthException(HttpStatus.BAD_REQUEST.value(), OAuthException.INVALID_TOKEN,
                                "refresh token can not be null");
                    }
                }
            }
            chain.doFilter(request, response);
        } catch (OAuthException exception) {
            this.oauthExceptionHandler(request, response, exception);
        }
    }

    @Override
    public void destroy() {

    }

}
