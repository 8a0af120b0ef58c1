/*
 * Collects the form parameters for an OAuth2 token request and checks that the ones a grant type
 * needs are present. Each of the four static helpers serves one grant type: it calls the
 * eight-argument constructor and then buildMap, so it either returns a filled map or throws
 * OAuthException. build instead puts the same values into the query-string template. Both output
 * methods run check first, which picks the required fields from grantType and rejects any that are
 * null or empty. The fluent setters change one field at a time and skip the null-to-empty and
 * URL-decoding steps that the constructor applies.
 */
package cn.com.pelrara.oauth2.bean;

import cn.com.pelrara.oauth2.exception.OAuthException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class OAuthTokenParamBuilder
{
    private GrantType grantType;
    
    private String clientKey;
    
    private String clientSecret;
    
    private String code;
    
    private String username;
    
    private String password;
    
    private String redirectUri;
    
    private String refreshToken;
    
    /**
     * Placeholders {0} to {7} match the order of the arguments in build, and values are inserted
     * as they stand.
     */
    public static String template="grant_type={0}&code={1}&client_id={2}&client_secret={3}&username={4}&password={5}&redirect_uri={6}&refresh_token={7}";
    
    public  OAuthTokenParamBuilder(){}
    
    /**
     * Null strings become empty strings, so an omitted field reaches check as empty and is
     * reported as missing only if the grant needs it.
     */
    public OAuthTokenParamBuilder(GrantType grantType, String clientKey, String clientSecret, String code, String username, String password, String redirectUri,String refreshToken){
        this.grantType=grantType;
        this.clientKey=empty(clientKey);
        this.clientSecret=empty(clientSecret);
        this.code=empty(code);
        this.username=empty(username);
        this.password=empty(password);
        this.refreshToken=empty(refreshToken);
        // redirectUri stays null when it is not given; otherwise it is URL-decoded as UTF-8, so
        // a%2Fb%3Fx%3D1 becomes a/b?x=1.
        if(redirectUri!=null)
            try
            {
                this.redirectUri=URLDecoder.decode(empty(redirectUri),"utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
    }
    
    /**
     * Authorization-code grant: needs the client key, secret, code and redirectUri, and throws
     * OAuthException if any of them is null or empty.
     */
    public static MultiValueMap<String,String> authCode(String clientKey, String clientSecret, String code,String redirectUri){
        return new OAuthTokenParamBuilder(GrantType.AUTHORIZATION_CODE, clientKey,clientSecret,code,null,null,redirectUri,null).buildMap();
    }
    /**
     * Password grant: needs the client key, secret, username and password.
     */
    public static MultiValueMap<String,String> password(String clientKey, String clientSecret,String username,  String password){
        return new OAuthTokenParamBuilder(GrantType.PASSWORD, clientKey,clientSecret,null,username,password,null,null).buildMap();
    }
    
    /**
     * Client-credentials grant: only the client key and secret are checked, and the other keys
     * still appear in the map with empty or null values.
     */
    public static MultiValueMap<String,String> client(String clientKey, String clientSecret){
        return new OAuthTokenParamBuilder(GrantType.CLIENT_CREDENTIALS, clientKey,clientSecret,null,null,null,null,null).buildMap();
    }
    /**
     * Refresh grant: needs the client key, secret and refresh token.
     */
    public static MultiValueMap<String,String> refresh(String clientKey, String clientSecret,String refreshToken){
        return new OAuthTokenParamBuilder(GrantType.REFRESH_TOKEN, clientKey,clientSecret,null,null,null,null,refreshToken).buildMap();
    }
    
    /**
     * Fills the template in argument order; fields the grant does not need still appear with
     * whatever value they hold.
     */
    public String build(){
        if(!check())return null;
        return MessageFormat.format(template, grantType.getValue(),code,clientKey,clientSecret,username,password,redirectUri,refreshToken);
    }
    /**
     * Always adds all eight keys with one value each, and LinkedMultiValueMap keeps them in this
     * insertion order.
     */
    public MultiValueMap<String,String> buildMap(){
        if(!check())return null;
        MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
        map.add("grant_type", grantType.getValue());
        map.add("code", code);
        map.add("client_id", clientKey);
        map.add("client_secret", clientSecret);
        map.add("username", username);
        map.add("password", password);
        map.add("redirect_uri", redirectUri);
        map.add("refresh_token", refreshToken);
        return map;
    }
    /**
     * Either throws OAuthException or returns true. A null grant type or a missing required field
     * gives PARAMETER_LOST, and a grant type with no branch gives INVALID_GRANT, all with HTTP
     * 500.
     */
    private boolean check(){
        boolean result=false;
        if(grantType==null)
            throw new  OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.PARAMETER_LOST, "lost grant_type");
        if(grantType.equals(GrantType.AUTHORIZATION_CODE)){
            result =checkEmpty(clientKey,clientSecret,code,redirectUri);
            if(!result)
                throw new  OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.PARAMETER_LOST, "check [clientKey,clientSecret,code,redirectUri]");
        }else if(grantType.equals(GrantType.PASSWORD)){
            result =checkEmpty(clientKey,clientSecret,username,password);
            if(!result)
                throw new  OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.PARAMETER_LOST, "check [clientKey, clientSecret, username, password]");
        }else if(grantType.equals(GrantType.CLIENT_CREDENTIALS)){
            result =checkEmpty(clientKey,clientSecret);
            if(!result)
                throw new  OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.PARAMETER_LOST, "check [clientKey, clientSecret]");
        }else if(grantType.equals(GrantType.REFRESH_TOKEN)){
            result =checkEmpty(clientKey,clientSecret,refreshToken);
            if(!result)
                throw new  OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.PARAMETER_LOST, "check [clientKey, clientSecret, refreshToken]");
        }
        else throw new  OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), OAuthException.INVALID_GRANT, "grant_type ["+grantType.getValue()+" not support]");
        return result;
    }

    /**
     * Fails at the first null or zero-length argument, so ("k", "") returns false at the second
     * one; whitespace-only strings pass.
     */
    private boolean checkEmpty(String... args){
        for (String arg : args)
        {
            if(arg==null||arg.length()==0)return false;
        }
        return true;
    }
    
    /**
     * Maps null to "" and returns any other value unchanged.
     */
    public  String empty(String key){
        return key==null?"":key;
    }
    
    
    public GrantType getGrantType()
    {
        return grantType;
    }

    public String getClientKey()
    {
        return clientKey;
    }

    public String getClientSecret()
    {
        return clientSecret;
    }

    public String getCode()
    {
        return code;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public String getRedirectUri()
    {
        return redirectUri;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }




    /**
     * Stores the value as given and returns this, like the setters below.
     */
    public OAuthTokenParamBuilder grantType(GrantType grantType)
    {
        this.grantType = grantType;
        return this;
    }



    public OAuthTokenParamBuilder clientKey(String clientKey)
    {
        this.clientKey = clientKey;
        return this;
    }



    public OAuthTokenParamBuilder clientSecret(String clientSecret)
    {
        this.clientSecret = clientSecret;
        return this;
    }



    public OAuthTokenParamBuilder code(String code)
    {
        this.code = code;
        return this;
    }



    public OAuthTokenParamBuilder username(String username)
    {
        this.username = username;
        return this;
    }



    public OAuthTokenParamBuilder password(String password)
    {
        this.password = password;
        return this;
    }



    public OAuthTokenParamBuilder redirectUri(String redirectUri)
    {
        this.redirectUri = redirectUri;
        return this;
    }



    /**
     * Unlike the fluent setters above, this returns nothing, so it cannot be chained.
     */
    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    
}
