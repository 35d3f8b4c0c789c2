/*
 * Holds named integer error codes as public compile-time constants for matching against response
 * codes.
 */
package com.zhy.qianyan.shorthand.repository.remote;

/**
 * 错误码
 *
 */
public class ErrorCode {
    //达到集邮册最大数量
    public static final int SCRAP_BOOK_MAX = 10001;
    //该文字不在集字活动中
    public static final int NOT_IN_CHAR = 139010;
    public static final int WRITER_CAN_SEND_LETTER = 16;
}
