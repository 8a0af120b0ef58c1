/*
 * Result of checking a token with the OAuth2 server: its owner, the requesting client, time left,
 * scopes and authorities. Unlike OAuthAccessToken, scopes arrive already split into a list.
 * Because expiresIn here is time remaining, it must not be added to a local creation time the way
 * OAuthAccessToken.isValidFlag does.
 */
package cn.com.pelrara.oauth2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 校验token时OAuth2服务端返回的token信息
 */
public class OAuthAccessTokenInfo implements Serializable
{
    private static final long serialVersionUID = 5871726690913409725L;

    /**
     * token所属用户，客户端token时为空
     */
    private User user;

    /**
     * 申请token的客户端key
     */
    private String clientKey;

    /**
     * 剩余有效期，单位秒
     */
    private Integer expiresIn;

    private List<String> scopes;

    private List<String> authorities;

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public String getClientKey()
    {
        return clientKey;
    }

    public void setClientKey(String clientKey)
    {
        this.clientKey = clientKey;
    }

    public Integer getExpiresIn()
    {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    public List<String> getScopes()
    {
        return scopes;
    }

    public void setScopes(List<String> scopes)
    {
        this.scopes = scopes;
    }

    public List<String> getAuthorities()
    {
        return authorities;
    }

    public void setAuthorities(List<String> authorities)
    {
        this.authorities = authorities;
    }
}
