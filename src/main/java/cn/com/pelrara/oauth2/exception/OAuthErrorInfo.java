/*
 * Holds an OAuth error in the shape fastjson reads and writes, with error_description mapped to
 * desc. The setters for error, desc, message and status return the same instance so calls can be
 * chained. getMessage derives a readable message from whichever of message, desc and error is set.
 */
package cn.com.pelrara.oauth2.exception;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class OAuthErrorInfo implements Serializable {

    private static final long serialVersionUID = 6276661477686008115L;

    public static final String UN_EXPECTED_ERROR = "UN_EXPECTED_ERROR";

    @JSONField(name = "error")
    public String error;

    @JSONField(name = "error_description")
    public String desc;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "status")
    public Integer status;

    @JSONField(name = "exception")
    public String exception;

    public OAuthErrorInfo() {

    }

    /**
     * Message starts as a copy of desc, so getMessage returns desc until setMessage replaces it.
     */
    public OAuthErrorInfo(String error, String desc) {
        this.error = error;
        this.desc = desc;
        this.message = desc;
    }

    /**
     * Changes this instance in place and returns it; desc and message keep their values.
     */
    public OAuthErrorInfo unExpectedError() {
        this.error = UN_EXPECTED_ERROR;
        return this;
    }

    public String getError() {
        return error;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Order of choice: a non-empty message, then UN_EXPECTED_ERROR when both error and desc are
     * empty, then desc when non-null, else error. For example, error "invalid_grant" with desc and
     * message null gives "invalid_grant".
     */
    public String getMessage() {

        if (StringUtils.isNotEmpty(message)) {
            return message;
        }

        if (StringUtils.isEmpty(error) && StringUtils.isEmpty(desc)) {
            return UN_EXPECTED_ERROR;
        }

        return desc != null ? desc : error;
    }

    public OAuthErrorInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public OAuthErrorInfo setError(String error) {
        this.error = error;
        return this;
    }

    public OAuthErrorInfo setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public Integer getStatus() {
        return status;
    }

    public OAuthErrorInfo setStatus(Integer status) {
        this.status = status;
        return this;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

}
