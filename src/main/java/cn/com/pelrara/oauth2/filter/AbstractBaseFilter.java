/*
 * Common base for the OAuth servlet filters. doFilter lets everything through when OAuth is
 * switched off or the request path is in the excludes list, and otherwise calls the subclass's
 * doFilterInternal. init reads the excludes, clientName and resourceCode init parameters, and the
 * subclasses that override it call super.init first. Errors go to oauthExceptionHandler, which
 * picks the ajax or non-ajax handler; by default both write the same JSON body.
 */
package cn.com.pelrara.oauth2.filter;

import cn.com.pelrara.oauth2.bean.OAuthUserSession;
import cn.com.pelrara.oauth2.exception.OAuthException;
import cn.com.pelrara.oauth2.utils.OAuthUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

abstract public class AbstractBaseFilter implements Filter {

    /**
     * Replaced in init only when the clientName init parameter is non-empty.
     */
    protected String clientName = OAuthUtils.defaultClientName;

    protected String resourceCode = null;

    protected FilterConfig config;

    //URL数据从过滤器配置加载
    protected Set<String> excludeUrls = new HashSet<>();

    /**
     * Named after the runtime subclass, not this class.
     */
    protected Logger logger = Logger.getLogger(this.getClass());

    protected abstract void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws IOException, ServletException;

    /***
     *  获取去掉项目路径并合并重复斜杠后的请求地址
     */
    protected String getRequestUrl(HttpServletRequest request) {
        // Strips the context path, then collapses runs of slashes by repeating the replace until
        // none remain. With context /app, "/app//a///b" gives "//a///b", then "/a//b", then
        // "/a/b". The result is compared exactly against excludeUrls and loginUrls.
        String originUrl = request.getRequestURI();

        //过滤掉项目名称
        String uri = originUrl.substring(request.getContextPath().length());
        String replaceChar = "//";
        while (uri.contains(replaceChar)) {
            uri = uri.replaceAll(replaceChar, "/");
        }
        return uri;
    }

    /***
     * @category 默认ajax异常处理，可被子类重载
     */
    protected void ajaxOAuthExceptionHandler(HttpServletRequest request, HttpServletResponse response, OAuthException exception) {
        // The status is the exception's httpErrorCode, and the body is JSON limited to
        // httpErrorCode, errorCode and errorMessage. If getting the writer throws, the method
        // returns without writing; the writer is closed either way.
        response.setContentType("text/html;charset=utf-8");
        response.setStatus(exception.getHttpErrorCode());
        PrintWriter out = null;
        try {
            SimplePropertyPreFilter filter = new SimplePropertyPreFilter(OAuthException.class, "httpErrorCode", "errorCode", "errorMessage");
            out = response.getWriter();
            out.println(JSON.toJSONString(exception, filter));
        } catch (IOException e) {
            return;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /***
     * @category 默认非ajax即通用异常处理，可被子类重载
     */
    protected void notAjaxOAuthExceptionHandler(HttpServletRequest request, HttpServletResponse response, OAuthException exception) {
        // By default this reuses the ajax response, so both kinds of request get the same JSON
        // until a subclass overrides it.
        this.ajaxOAuthExceptionHandler(request, response, exception);
    }

    /**
     * @category 默认OAuth异常处理，可被子类重载
     */
    protected void oauthExceptionHandler(HttpServletRequest request, HttpServletResponse response, OAuthException exception) {
        // A request counts as ajax only when X-Requested-With is exactly XMLHttpRequest.
        if ("XMLHttpRequest".equals(request.getHeader("X-Requested-With"))) {
            //ajax异常处理
            this.ajaxOAuthExceptionHandler(request, response, exception);
        } else {
            //非ajax异常处理
            this.notAjaxOAuthExceptionHandler(request, response, exception);
        }
    }

    protected OAuthUserSession getOAuthUserSession(HttpServletRequest request, HttpServletResponse response) {
        return OAuthUtils.getOAuthUserSession(request);
    }

    protected void setOAuthUserSession(HttpServletRequest request, OAuthUserSession oauthSession) {
        OAuthUtils.setOAuthUserSession(request, oauthSession);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain filterChain)
            throws IOException, ServletException {
        //oauth未启用时直接放行
        if (!OAuthUtils.isPelraraOauthEnable()) {
            filterChain.doFilter(req, resp);
            return;
        }
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        String uri = this.getRequestUrl(request);
        // Exact match against the normalized path, with no pattern matching.
        if (excludeUrls.contains(uri)) {
            filterChain.doFilter(req, resp);
            return;
        }
        this.doFilterInternal(request, response, filterChain);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        excludeUrls = this.getInitListParameter(filterConfig, "excludes");
        this.config = filterConfig;
        resourceCode = filterConfig.getInitParameter("resourceCode");
        String clientName = filterConfig.getInitParameter("clientName");
        if (StringUtils.isNotEmpty(clientName)) {
            this.clientName = clientName;
        }
    }

    /**
     * Splits the init parameter on commas and trims each entry. An absent or empty parameter gives
     * an empty set, and duplicates collapse, so "/a, /b ,/a" gives {/a, /b}.
     */
    protected Set<String> getInitListParameter(FilterConfig filterConfig, String parameterName) {

        String parameterValue = filterConfig.getInitParameter(parameterName);
        Set<String> values = new HashSet<String>();
        String splitChar = ",";
        if (StringUtils.isNotEmpty(parameterValue)) {
            for (String url : parameterValue.split(splitChar)) {
                values.add(url.trim());
            }
        }
        return values;

    }

}
