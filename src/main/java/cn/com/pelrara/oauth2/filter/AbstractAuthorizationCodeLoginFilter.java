/*
 * Filter base that logs users in through the OAuth authorization code flow, keeping progress in an
 * OAuthUserSession. A request passes on if the session is third-party access or the client already
 * has a valid session. Otherwise a token is taken from the session, renewed with the refresh
 * token, or exchanged for the returned code, and a successful client login lets the request
 * continue. Failing that, the browser is sent to the authorization server after the redirect URI
 * and a fresh state are stored; any OAuthException goes to the shared handler instead.
 */
package cn.com.pelrara.oauth2.filter;

import cn.com.pelrara.oauth2.bean.OAuthAccessToken;
import cn.com.pelrara.oauth2.bean.OAuthAccessTokenInfo;
import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.bean.User;
import cn.com.pelrara.oauth2.exception.OAuthException;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import java.io.IOException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractAuthorizationCodeLoginFilter extends AbstractBaseFilter {

    //默认为oauth2ServerURL参数
    private String oauth2ServerURLParameter = null;

    protected abstract boolean isClientValidSession(HttpServletRequest request, HttpServletResponse response);

    protected abstract boolean doClientLogin(HttpServletRequest request, HttpServletResponse response, User user);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);
        // May be null here; getAuthServerUrl then uses the name oauth2ServerURL.
        oauth2ServerURLParameter = filterConfig.getInitParameter("oauth2ServerURLParameter");
    }

    /**
     * 获取授权服务器根地址
     */
    protected String getAuthServerUrl(HttpServletRequest request) {
        // Looks in three places in order: the request parameter, accepted only if it is one of the
        // configured server addresses; the session attribute of the same name; then the default
        // server address.
        String param = oauth2ServerURLParameter;
        if (StringUtils.isEmpty(param)) {
            oauth2ServerURLParameter = "oauth2ServerURL";
            param = oauth2ServerURLParameter;
        }
        String oauth2ServerURL = request.getParameter(param);
        //请求参数只能选用配置中的服务器地址（主地址或代理地址）
        if (StringUtils.isNotEmpty(oauth2ServerURL) && OAuthUtils.getPelraraOAuthServerUrlAll().contains(oauth2ServerURL)) {
            return oauth2ServerURL;
        }
        oauth2ServerURL = (String) request.getSession().getAttribute(param);
        if (StringUtils.isNotEmpty(oauth2ServerURL)) {
            return oauth2ServerURL;
        }
        return OAuthUtils.getPelraraOauthServerUrl();
    }

    private void doRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The random state is stored in the session and later handed, with the callback's state
        // parameter, to isRedirectBack.
        String state = UUID.randomUUID().toString();
        String redirectUri = request.getRequestURL().toString();

        String queryString = request.getQueryString();
        if (StringUtils.isNotEmpty(queryString)) {
            // Removes code and state pairs so the stored redirect URI is the page without callback
            // values; the appended & lets the last pair match too. For example,
            // "x=1&code=abc&state=s" becomes "x=1&" and then "x=1".
            Pattern pattern = Pattern.compile("code=(.*?)&");
            Matcher matcher = pattern.matcher(queryString + "&");
            String afterReplaceStr = matcher.replaceAll("");
            pattern = Pattern.compile("state=(.*?)&");
            matcher = pattern.matcher(afterReplaceStr);
            afterReplaceStr = matcher.replaceAll("");
            if (afterReplaceStr.endsWith("&")) {
                afterReplaceStr = afterReplaceStr.substring(0, afterReplaceStr.length() - 1);
            }
            redirectUri = redirectUri + "?" + afterReplaceStr;
        }

        OAuthUserSession oauthSession = new OAuthUserSession();
        oauthSession.setRedirectUri(redirectUri);
        oauthSession.setState(state);
        oauthSession.setOriginQueryString(queryString);
        this.setOAuthUserSession(request, oauthSession);

        // The redirect URI passed here is the same one stored above, which the code exchange later
        // sends again.
        String redirect = OAuthUtils.getAuthorizeRedirect(request, state, redirectUri, this.clientName, this.getAuthServerUrl(request));
        response.sendRedirect(redirect);
    }

    /**
     * checkToken turns the access token into the user. The session is stored before the ID change
     * so the new session still holds it, and the result is whatever doClientLogin returns.
     */
    private boolean loginByToken(HttpServletRequest request, HttpServletResponse response, OAuthUserSession oauthSession) {
        OAuthAccessTokenInfo tokenInfo = OAuthUtils.checkToken(oauthSession.getToken().getAccessToken(), clientName);
        User user = tokenInfo.getUser();
        oauthSession.setUser(user);
        this.setOAuthUserSession(request, oauthSession);
        //登录后更换会话ID，防止会话固定
        request.changeSessionId();
        return this.doClientLogin(request, response, user);
    }

    @Override
    public void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        OAuthUserSession oauthSession = this.getOAuthUserSession(request,response);
        OAuthUtils.setOAuthUserSession(oauthSession);

        if (oauthSession != null && oauthSession.isThirdAccess()) {
            chain.doFilter(request, response);
            return;
        }

        // Both checks are needed: a valid client session without an OAuth session still goes
        // through the token steps below.
        if (this.isClientValidSession(request, response) && oauthSession != null) {
            chain.doFilter(request, response);
            return;
        }
        try {
            if (oauthSession != null) {
                OAuthAccessToken token = null;
                // A valid stored token is reused, and an expired one with a valid refresh token is
                // renewed. Otherwise a code is exchanged only when the request is the callback for
                // this session.
                if (oauthSession.isValidToken()) {
                    token = oauthSession.getToken();
                } else if (oauthSession.isValidRefreshToken()) {
                    token = OAuthUtils.getTokenByRefreshToken(oauthSession.getToken().getRefreshToken(), clientName);
                } else {
                    String state = request.getParameter("state");
                    String code = request.getParameter("code");
                    if (oauthSession.isRedirectBack(state, code)) {
                        token = OAuthUtils.getTokenByCode(code, oauthSession.getRedirectUri(), this.clientName);
                    }
                }
                if (token != null) {
                    oauthSession.setToken(token);
                    boolean success = this.loginByToken(request, response, oauthSession);
                    if (success) {
                        chain.doFilter(request, response);
                        return;
                    }
                }
            }
            // Reached when there is no session, no usable token, or login returned false.
            this.doRedirect(request, response);
        } catch (OAuthException exception) {
            this.oauthExceptionHandler(request, response, exception);
        }
    }

    @Override
    public void destroy() {

    }

}
