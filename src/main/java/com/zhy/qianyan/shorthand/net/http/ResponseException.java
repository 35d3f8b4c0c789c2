/*
 * Carries a status code and message from the server's own reply format, separate from the HTTP
 * status: 0 marks success, -1 an empty or malformed body and 1 an expired token.
 */
package com.zhy.qianyan.shorthand.net.http;

/**
 * Description:服务端错误
 */
public class ResponseException extends Exception {

    /**
     * 请求成功
     */
    public static final int STATUS_CODE_SUCCESS = 0;

    /**
     * 请求成功，但消息为空，或消息格式有误
     */
    public static final int STATUS_CODE_EMPTY_BODY = -1;

    /**
     * token 过期
     */
    public static final int ERROR_CODE_TOKEN_EXPIRED = 1;
    /**
     * 请求错误代码
     */
    private final int mStatusCode;
    /**
     * 请求错误信息
     */
    private final String mStatusMessage;

    /**
     * The message is stored both as the exception message and in mStatusMessage, so getMessage and
     * getStatusMessage return the same string.
     */
    public ResponseException(final int statusCode, final String message) {
        super(message);
        mStatusCode = statusCode;
        mStatusMessage = message;
    }

    /**
     * @return 服务器响应返回的码（非http）
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * @return 服务器响应的消息内容
     */
    public String getStatusMessage() {
        return mStatusMessage;
    }
}
