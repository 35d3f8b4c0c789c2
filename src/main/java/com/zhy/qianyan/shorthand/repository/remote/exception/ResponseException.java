/*
 * Checked exception that carries a numeric status code alongside its message. The message is also
 * passed to Exception, so getMessage and getStatusMessage return the same text. RepositoryUtils
 * creates it for non-2xx HTTP replies on the synchronous path and for rejected BaseApiBean return
 * codes on the asynchronous path.
 */
package com.zhy.qianyan.shorthand.repository.remote.exception;

/**
 * 接口响应异常
 *
 */
public class ResponseException extends Exception {

    /**
     * @param statusCode    状态码
     * @param statusMessage 异常提示
     */
    public ResponseException(int statusCode, String statusMessage) {
        super(statusMessage);
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    /**
     * 状态码
     */
    private final int mStatusCode;

    /**
     * 状态码描述信息
     */
    private final String mStatusMessage;


    /**
     * 获取状态码
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * 获取状态码的描述信息
     */
    public String getStatusMessage() {
        return mStatusMessage;
    }

    /**
     * 默认的成功时的状态码
     */
    public final static int STATUS_CODE_SUCCESS = 0;

    /**
     * 状态码为空体时的异常状态码
     */
    public final static int STATUS_CODE_EMPTY_BODY = -1;


    public static final int ERROR_CODE_TOKEN_EXPIRED = 1;
}
