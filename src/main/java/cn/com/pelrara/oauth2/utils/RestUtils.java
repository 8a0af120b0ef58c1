/*
 * Wraps Spring's RestTemplate for calls to the OAuth server. Each call builds a request entity
 * that accepts JSON and carries a chosen content type. A relative path is resolved against
 * OAuthUtils' server URL, and an access_token query parameter is added when a token is given. Each
 * call creates a new RestTemplate, but all of them share one Apache HttpComponents request
 * factory. Every response status outside 2xx is turned into an OAuthException that carries parsed
 * error details. requestForm and requestBody differ only in the content type they pass to
 * requestEntity; they return the response body or nothing.
 */
package cn.com.pelrara.oauth2.utils;

import cn.com.pelrara.oauth2.exception.OAuthErrorInfo;
import cn.com.pelrara.oauth2.exception.OAuthException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.log4j.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Rest Util
 */
public class RestUtils {
    private static Logger logger = Logger.getLogger(RestUtils.class);

    /**
     * 所有restTemplate共用的请求工厂，其HTTP客户端及连接池只创建一次
     */
    private static final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory() {
        // The standard Apache DELETE request cannot carry an entity, so DELETE is built with a
        // class that can. A DELETE given a param then sends it as the body. All other methods use
        // the factory's default.
        @Override
        protected HttpUriRequest createHttpUriRequest(HttpMethod httpMethod, URI uri) {
            if (HttpMethod.DELETE == httpMethod) {
                return new HttpEntityEnclosingDeleteRequest(uri);
            }
            return super.createHttpUriRequest(httpMethod, uri);
        }
    };

    /**
     * json头信息
     */
    public static HttpHeaders getJsonHeader(MediaType contentType) {
        // Accept is JSON for every content type. buildRequestEntity uses these headers for every
        // request.
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        jsonHeaders.setContentType(contentType);
        return jsonHeaders;
    }

    /**
     * Gives the same headers as getJsonHeader(MediaType.APPLICATION_FORM_URLENCODED).
     */
    public static HttpHeaders getFormHeader() {
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        jsonHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return jsonHeaders;
    }

    /**
     * Gives the same headers as getJsonHeader(MediaType.APPLICATION_JSON).
     */
    public static HttpHeaders getBodyHeader() {
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
        return jsonHeaders;
    }

    /**
     * 获取restTemplate
     */
    public static RestTemplate getRestTemplate() {
        // A new template is built on every call. Only the request factory, and with it the HTTP
        // client and connection pool, is shared.
        RestTemplate restTemplate = new RestTemplate();
        // Index 0 lets FastJson take precedence over the default converters for JSON; limited to
        // JSON so that forms and strings are still written by Spring's own converters.
        FastJsonHttpMessageConverter fastJsonConverter = new FastJsonHttpMessageConverter();
        fastJsonConverter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON));
        restTemplate.getMessageConverters().add(0, fastJsonConverter);
        restTemplate.setRequestFactory(requestFactory);
        //使用自定义的错误处理
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) throws IOException {
                // Any status outside 2xx, including 3xx, is treated as an error. This is stricter
                // than the default handler, which reports only 4xx and 5xx.
                return !response.getStatusCode().is2xxSuccessful();
            }

            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                // The body is decoded as UTF-8 whatever charset the response declares. It is an
                // empty string when the body could not be read.
                String body = new String(getResponseBody(response), "utf-8");
                OAuthErrorInfo errorInfo = null;
                try {
                    // If the body is not JSON of the expected shape, the parse throws and the
                    // fallback keeps the raw body as the description.
                    errorInfo = JSON.parseObject(body, OAuthErrorInfo.class);
                } catch (Exception e) {
                    errorInfo = new OAuthErrorInfo().unExpectedError().setDesc(body);
                }
                // Carries the server's status code, so callers see OAuthException instead of
                // Spring's HTTP status exceptions.
                throw new OAuthException(response.getStatusCode().value(), errorInfo);
            }

            // Read errors are swallowed, so error handling still goes ahead with an empty body.
            private byte[] getResponseBody(ClientHttpResponse response) {
                try {
                    InputStream responseBody = response.getBody();
                    if (responseBody != null) {
                        return FileCopyUtils.copyToByteArray(responseBody);
                    }
                } catch (IOException ex) {
                    // ignore
                }
                return new byte[0];
            }
        });
        return restTemplate;
    }

    /**
     * Spring  Rest
     * 进行Url请求，发送POST请求获取请求后的内容(返回字符串)
     *
     * @param url   请求URL
     * @param param 请求参数
     */
    public static ResponseEntity<String> getPostEntity(String url, String param) {
        RequestEntity<String> request;
        try {
            // "?" and param are appended even when param is empty. The POST body is an empty
            // string.
            request = RequestEntity.post(new URI(url + "?" + param)).accept(MediaType.APPLICATION_JSON).body("");
        } catch (URISyntaxException e) {
            logger.error("url！",e);
            // A malformed URL is logged and returns null rather than throwing. A failed response
            // still throws OAuthException through the template's error handler.
            return null;
        }
        //访问并获得返回的结果
        return RestUtils.getRestTemplate().exchange(request, String.class);
    }

    /**
     * Returns only the body and drops the status and headers. A status outside 2xx has already
     * become an OAuthException.
     */
    public static <T, S> S requestForm(String apiPath, HttpMethod method, T param, Class<S> clazz, String token) throws OAuthException {
        ResponseEntity<S> responseEntity = requestEntity(apiPath, method, param, clazz, token, MediaType.APPLICATION_FORM_URLENCODED);
        return responseEntity.getBody();
    }
    public static <T, S> S requestForm(String apiPath, HttpMethod method, T param, ParameterizedTypeReference<S> typeReference, String token) throws OAuthException {
        ResponseEntity<S> responseEntity = requestEntity(apiPath, method, param, typeReference, token, MediaType.APPLICATION_FORM_URLENCODED);
        return responseEntity.getBody();
    }
    /**
     * Use this when only success matters. The response body is not read into a value, but error
     * statuses still throw.
     */
    public static <T> void requestForm(String apiPath, HttpMethod method, T param, String token) throws OAuthException {
        requestEntity(apiPath, method, param, Void.class, token, MediaType.APPLICATION_FORM_URLENCODED);
    }

    /**
     * Sends param as JSON, serialized by the FastJson converter placed first in getRestTemplate.
     */
    public static <T, S> S requestBody(String apiPath, HttpMethod method, T param, Class<S> clazz, String token) throws OAuthException {
        ResponseEntity<S> responseEntity = requestEntity(apiPath, method, param, clazz, token, MediaType.APPLICATION_JSON);
        return responseEntity.getBody();
    }

    public static <T, S> S requestBody(String apiPath, HttpMethod method, T param, ParameterizedTypeReference<S> typeReference, String token) throws OAuthException {
        ResponseEntity<S> responseEntity = requestEntity(apiPath, method, param, typeReference, token, MediaType.APPLICATION_JSON);
        return responseEntity.getBody();
    }
    public static <T> void requestBody(String apiPath, HttpMethod method, T param, String token) throws OAuthException {
        requestEntity(apiPath, method, param, Void.class, token, MediaType.APPLICATION_JSON);
    }

    /**
     * Single path shared by every requestForm and requestBody overload. The debug log drops the
     * query string, since it may contain secrets.
     */
    public static <T, S> ResponseEntity<S> requestEntity(String apiPath, HttpMethod method, T param, Class<S> clazz, String token, MediaType contentType) throws OAuthException {
        RequestEntity<T> requestEntity = buildRequestEntity(apiPath, method, param, token, contentType);
        logger.debug("requestEntity:"+method+" "+StringUtils.substringBefore(apiPath, "?"));
        ResponseEntity<S> response = getRestTemplate().exchange(requestEntity, clazz);
        logger.debug("response:"+response.getStatusCode());
        return response;
    }
    /**
     * Takes a ParameterizedTypeReference so generic response types such as lists can be read.
     */
    public static <T, S> ResponseEntity<S> requestEntity(String apiPath, HttpMethod method, T param, ParameterizedTypeReference<S> typeReference, String token, MediaType contentType) throws OAuthException {
        RequestEntity<T> requestEntity = buildRequestEntity(apiPath, method, param, token, contentType);
        logger.debug("requestEntity:"+method+" "+StringUtils.substringBefore(apiPath, "?"));
        ResponseEntity<S> response = getRestTemplate().exchange(requestEntity, typeReference);
        logger.debug("response:"+response.getStatusCode());
        return response;
    }
    /**
     * For example, with apiPath "oauth/check" and token "t": the token is appended first, giving
     * "oauth/check?access_token=t". The path has no "http" prefix, so a slash is added and the
     * server URL is put in front. The prefix check ignores case and also matches "https".
     */
    private static <T> RequestEntity<T> buildRequestEntity(String apiPath, HttpMethod method, T param, String token, MediaType contentType) {
        URI uri;
        try {
            String queryUrl = apiPath;
            if (StringUtils.isNotEmpty(token)) {
                if (!apiPath.contains("?")) {
                    queryUrl += "?";
                } else {
                    queryUrl += "&";
                }
                queryUrl += "access_token=" + token;
            }
            if (!queryUrl.toLowerCase().startsWith("http")){
                if (!queryUrl.startsWith("/")){
                    queryUrl = "/" + queryUrl;
                }
                queryUrl = OAuthUtils.getPelraraOauthServerUrl() + queryUrl;
            }
            // the query string may carry tokens and client secrets
            logger.info("url:"+StringUtils.substringBefore(queryUrl, "?"));
            uri = new URI(queryUrl);
        } catch (URISyntaxException e) {
            logger.error("解析uri失败！",e);
            // Turned into OAuthException with status 500, so callers handle only one exception
            // type.
            throw new OAuthException(HttpStatus.INTERNAL_SERVER_ERROR.value(), "Incorrect parameters", "Incorrect uri");
        }
        RequestEntity<T> requestEntity;
        // With a null param the entity has no body. Otherwise param becomes the body and is
        // written by whichever converter accepts its type and the content type.
        if (param == null) {
            requestEntity = new RequestEntity<T>(new LinkedMultiValueMap<String, String>(getJsonHeader(contentType)), method, uri);
        } else {
            requestEntity = new RequestEntity<T>(param,new LinkedMultiValueMap<String, String>(getJsonHeader(contentType)), method, uri);
        }
        return requestEntity;
    }

    /**
     * Extends the entity-enclosing base class so a body can be set, while getMethod reports DELETE
     * on the wire.
     */
    public static class HttpEntityEnclosingDeleteRequest extends HttpEntityEnclosingRequestBase {

        public HttpEntityEnclosingDeleteRequest(URI uri) {
            setURI(uri);
        }

        @Override
        public String getMethod() {
            return "DELETE";
        }
    }
}
