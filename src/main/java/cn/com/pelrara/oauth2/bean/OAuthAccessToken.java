/*
 * Token response from the OAuth2 server, mapped from its JSON by fastjson, plus the local time it
 * was obtained, so isValidFlag can judge expiry without asking the server.
 */
package cn.com.pelrara.oauth2.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * OAuth2服务端颁发的token，字段名同OAuth2的token响应
 */
public class OAuthAccessToken implements Serializable
{
    private static final long serialVersionUID = -2203371956208871622L;

    /**
     * The JSONField names map the snake_case keys of the token response onto these camelCase
     * fields, both when parsing and when serialising.
     */
    @JSONField(name = "access_token")
    private String accessToken;

    @JSONField(name = "refresh_token")
    private String refreshToken;

    /**
     * 有效期，单位秒
     */
    @JSONField(name = "expires_in")
    private Integer expiresIn;

    /**
     * 以空格分隔的权限范围
     */
    @JSONField(name = "scope")
    private String scopes;

    /**
     * 取得token的时间，有效期从此时算起
     */
    private Date createTime = new Date();

    /**
     * 有token且未过有效期时为true；没有有效期时不过期
     */
    public boolean isValidFlag()
    {
        if (StringUtils.isEmpty(accessToken))
        {
            return false;
        }
        // Expiry is createTime plus expiresIn seconds: with expiresIn 3600 and a createTime of t,
        // the token is valid until t + 3,600,000 ms. The 1000L makes the product a long. Because
        // createTime defaults to construction time, a parsed token counts from the moment it was
        // parsed unless the JSON carries a createTime.
        return expiresIn == null || createTime == null
            || System.currentTimeMillis() < createTime.getTime() + expiresIn * 1000L;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public Integer getExpiresIn()
    {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn)
    {
        this.expiresIn = expiresIn;
    }

    public String getScopes()
    {
        return scopes;
    }

    public void setScopes(String scopes)
    {
        this.scopes = scopes;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }
}
