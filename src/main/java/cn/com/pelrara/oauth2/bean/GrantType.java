/*
 * Names the four OAuth2 grant types; requests must use getValue, not name(), since the values are
 * the lowercase underscore forms.
 */
package cn.com.pelrara.oauth2.bean;

/**
 * OAuth2授权方式，value为请求中grant_type的取值
 */
public enum GrantType
{
    AUTHORIZATION_CODE("authorization_code"),
    PASSWORD("password"),
    CLIENT_CREDENTIALS("client_credentials"),
    REFRESH_TOKEN("refresh_token");

    private String value;

    private GrantType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
