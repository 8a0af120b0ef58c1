/*
 * Keeps one user's login state: the random state and redirect target used during an OAuth2
 * redirect, the access token, the bound user, and the granted scopes and authorities. It is filled
 * either from an access-token info object plus the token string, or step by step through chainable
 * setters. The is* methods read it back to decide whether the session, the token or a redirect is
 * usable.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于保存登录信息和用户的oauth_access_token相关信息
 * 
 */
public class OAuthUserSession implements Serializable
{
    private static final long serialVersionUID = 731241010264652539L;
    
    private String state; // 第三方登陆用户的随机状态码
    
    private String redirectUri;

    private OAuthAccessToken token; // 绑定的用户的登陆凭证，在OAuth2Server系统生成的access_token

    private User user; // 绑定的用户信息

    private List<String> scopes; // 用户创建访问token时输入的scope，权限范围
    
    private List<String> authorities; // 用户拥有的系统权限
    
    private String originQueryString;

    private boolean thirdAccess = false;

    public OAuthUserSession()
    {
    }

    /**
     * Builds a new token stamped with the current time and the expiry from the info, and copies
     * the scopes, authorities and user by reference.
     */
    public OAuthUserSession(OAuthAccessTokenInfo authAccessTokenInfo, String accessToken)
    {
        if (this.token == null) this.token = new OAuthAccessToken();
        token.setAccessToken(accessToken);
        token.setCreateTime(new Date());
        token.setExpiresIn(authAccessTokenInfo.getExpiresIn());
        this.scopes = authAccessTokenInfo.getScopes();
        this.authorities = authAccessTokenInfo.getAuthorities();
        this.user = authAccessTokenInfo.getUser();
    }

    public String getOriginQueryString()
    {
        return originQueryString;
    }

    public void setOriginQueryString(String originQueryString)
    {
        this.originQueryString = originQueryString;
    }

    public String getState()
    {
        return state;
    }

    public OAuthAccessToken getToken()
    {
        return token;
    }

    public User getUser()
    {
        return user;
    }

    public String getRedirectUri()
    {
        return redirectUri;
    }

    public OAuthUserSession setState(String state)
    {
        this.state = state;
        return this;
    }

    /**
     * Also replaces scopes by splitting the token's scope string on single spaces, so "read write"
     * gives [read, write]; if that string is null or empty, the old scopes are kept.
     */
    public OAuthUserSession setToken(OAuthAccessToken token)
    {
        this.token = token;
        if (StringUtils.isNotEmpty(this.token.getScopes())) this.scopes = Arrays.asList(token.getScopes().split(" "));
        return this;
    }

    public OAuthUserSession setUser(User user)
    {
        this.user = user;

        return this;
    }

    public OAuthUserSession setRedirectUri(String redirectUri)
    {
        this.redirectUri = redirectUri;
        return this;
    }

    public boolean isValidSession()
    {
        return user != null && isValidToken();
    }

    public boolean isValidToken()
    {
        return this.token != null && this.token.isValidFlag();
    }

    public boolean isValidRefreshToken()
    {
        return this.token != null && this.token.getRefreshToken() != null;
    }

    /**
     * True only when state and code are non-empty, a redirectUri was stored, and state equals the
     * stored one; a session whose state was never set always fails.
     */
    public boolean isRedirectBack(String state, String code)
    {
        return StringUtils.isNotEmpty(state) && StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(redirectUri) && StringUtils.equals(state, this.state);
    }

    public boolean isThirdAccess()
    {
        return thirdAccess;
    }

    public void setThirdAccess(boolean thirdAccess)
    {
        this.thirdAccess = thirdAccess;
    }

}
