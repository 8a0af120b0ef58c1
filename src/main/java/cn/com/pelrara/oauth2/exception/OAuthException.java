/*
 * Runtime exception that carries an HTTP status, an error code and an error message, built from an
 * OAuthErrorInfo or from plain values. Each constructor fills in defaults so errorMessage is never
 * null: it falls back to the description, the code, or "OAuth Error". The status falls back to 500
 * when an info object has none. The exception field keeps a class name, which showFlag tests
 * against a package prefix.
 */
package cn.com.pelrara.oauth2.exception;

import org.springframework.http.HttpStatus;

public class OAuthException extends RuntimeException {

    private static final long serialVersionUID = -132044375613923678L;

    public static final String INVALID_REQUEST = "invalid_request";
    public static final String INVALID_CLIENT = "invalid_client";
    public static final String INVALID_GRANT = "invalid_grant";
    public static final String UNAUTHORIZED_CLIENT = "unauthorized_client";

    public static final String UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type";

    public static final String INVALID_SCOPE = "invalid_scope";
    public static final String INSUFFICIENT_SCOPE = "insufficient_scope";
    public static final String INVALID_TOKEN = "invalid_token";
    public static final String REDIRECT_URI_MISMATCH = "redirect_uri_mismatch";
    public static final String UNSUPPORTED_RESPONSE_TYPE = "unsupported_response_type";

    public static final String ACCESS_DENIED = "access_denied";

    public static final String PARAMETER_LOST = "parameter_lost";

    public static final String MQ_NO_MESSAGE_HANDLER_MATCH = "no_message_handler_match";

    private int httpErrorCode;
    private String errorCode;
    private String errorMessage;
    public String exception;

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * errorInfo must not be null, since it is dereferenced before any check; a null status becomes
     * 500.
     */
    public OAuthException(OAuthErrorInfo errorInfo) {
        super(errorInfo.getMessage());
        this.httpErrorCode = errorInfo.getStatus() == null ? HttpStatus.INTERNAL_SERVER_ERROR.value()
            : errorInfo.getStatus();
        this.errorCode = errorInfo.getError();
        errorMessage = errorInfo.getDesc() == null ? "OAuth Error"
            : errorInfo.getDesc();
        this.exception = errorInfo.getException();
    }

    public OAuthException(int httpErrorCode, OAuthErrorInfo errorInfo) {
        // The super call must come first, so the null case is decided inline here and the fallback
        // info is built only afterwards.
        super(errorInfo == null ? OAuthErrorInfo.UN_EXPECTED_ERROR : errorInfo.getMessage());

        if (errorInfo == null) {
            errorInfo = new OAuthErrorInfo().unExpectedError();
        }

        this.httpErrorCode = httpErrorCode;
        this.errorCode = errorInfo.getError();
        errorMessage = errorInfo.getDesc() == null ? "OAuth Error"
            : errorInfo.getDesc();
        this.exception = errorInfo.getException();
    }

    /**
     * The exception's own message stays the raw argument while errorMessage falls back; for
     * example, (400, "invalid_token", null) gives getMessage() null but getErrorMessage()
     * "invalid_token".
     */
    public OAuthException(int httpErrorCode, String errorCode, String errorMessage) {
        super(errorMessage);

        if (errorMessage == null) {
            errorMessage = errorCode == null ? "OAuth Error" : errorCode;
        }

        this.httpErrorCode = httpErrorCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    /***
     * @category 判断异常类名是否位于cn.com.pelrara.auth包下
     */
    public boolean showFlag(){
        // This is a prefix test only, so any class in a subpackage also matches.
        return exception != null && exception.startsWith("cn.com.pelrara.auth");
    }
}
