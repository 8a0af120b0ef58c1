/*
 * Holds the key and secret of a client registered with the OAuth2 server; both values are only
 * stored and returned, with no checks.
 */
package cn.com.pelrara.oauth2.bean;

/**
 * 在OAuth2服务端注册的客户端
 */
public class AuthClient
{
    private String clientKey;

    private String clientSecret;

    public String getClientKey()
    {
        return clientKey;
    }

    public void setClientKey(String clientKey)
    {
        this.clientKey = clientKey;
    }

    public String getClientSecret()
    {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret)
    {
        this.clientSecret = clientSecret;
    }
}
