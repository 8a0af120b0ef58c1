/*
 * Filter base that accepts a bearer access token on requests and logs the client in from it. Each
 * request first publishes the stored OAuth session to OAuthUtils. It then trusts the client's own
 * session, or reuses a valid stored OAuth session, or validates a token taken from the
 * Authorization header or the access_token parameter. Subclasses supply the session test and the
 * client login.
 */
package cn.com.pelrara.oauth2.filter;

import cn.com.pelrara.oauth2.bean.OAuthAccessTokenInfo;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.exception.OAuthException;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

abstract public class AbstractAccessTokenFilter extends AbstractBaseFilter {

    protected abstract boolean isClientValidSession(HttpServletRequest request, HttpServletResponse response);

    protected abstract boolean doClientLogin(HttpServletRequest request, HttpServletResponse response, User user);

    /***
     * @category 校验token失败时的处理，子类可重载以自定义处理
     */
    protected void onCheckTokenExceptionHandler(HttpServletRequest request, HttpServletResponse response, OAuthException exception) {
        logger.error("校验access_token失败！", exception);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        OAuthUserSession oauthSession = this.getOAuthUserSession(request,response);
        // Published before any branch, so later code sees the stored session, which may be null,
        // even when the request passes straight through.
        OAuthUtils.setOAuthUserSession(oauthSession);

        if (this.isClientValidSession(request, response)) {
            filterChain.doFilter(request, response);
            return;
        }
        if (oauthSession != null && oauthSession.isValidSession()) {
            this.doClientLogin(request, response, oauthSession.getUser());
        } else {
            try {
                    String accessToken = this.extractHeaderToken(request);
                    if (StringUtils.isEmpty(accessToken)) {
                        accessToken = request.getParameter("access_token");
                    }
                    if (!StringUtils.isEmpty(accessToken)) {
                        OAuthAccessTokenInfo tokenInfo = OAuthUtils.checkToken(accessToken, clientName);
                        oauthSession = new OAuthUserSession(tokenInfo, accessToken);

                        // A token issued to a client key other than this client's own is marked as
                        // third-party access.
                        if (!StringUtils.equals(OAuthUtils.getPelraraOauthClientKey(clientName), tokenInfo.getClientKey())) {
                            oauthSession.setThirdAccess(true);
                        }
                        // Stored before the ID change so the new session still holds the OAuth
                        // session.
                        this.setOAuthUserSession(request,oauthSession);
                        //登录后更换会话ID，防止会话固定
                        request.changeSessionId();
                        User user = tokenInfo.getUser();
                        this.doClientLogin(request, response, user);
                    }
            } catch (OAuthException exception) {
                this.onCheckTokenExceptionHandler(request, response, exception);
            }
        }
        // Reached after every branch, so the request proceeds whether login succeeded, the token
        // check failed, or no token was sent; doClientLogin's result is not checked.
        filterChain.doFilter(request, response);
    }

    /**
     * Scans the Authorization headers for the first value starting with "bearer" in any case,
     * strips that prefix and trims. A comma after a non-empty token cuts off the rest, so "Bearer
     * abc, x=1" yields "abc". Returns null when no header matches.
     */
    protected String extractHeaderToken(HttpServletRequest request) {
        Enumeration<String> headers = request.getHeaders("Authorization");
        String value;
        do {
            if (!headers.hasMoreElements()) {
                return null;
            }
            value = headers.nextElement();
        } while (!value.toLowerCase().startsWith("Bearer".toLowerCase()));
        String authHeaderValue = value.substring("Bearer".length()).trim();
        int commaIndex = authHeaderValue.indexOf(',');
        if (commaIndex > 0) {
            authHeaderValue = authHeaderValue.substring(0, commaIndex);
        }
        return authHeaderValue;
    }

    @Override
    public void destroy() {

    }

}
