package cn.com.pelrara.oauth2.filter;

/***
 * 抽象的登出过滤器描述
 */
abstract public class AbstractLogoutFilter extends AbstractBaseFilter {
}
