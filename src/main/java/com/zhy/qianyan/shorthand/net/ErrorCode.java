/*
 * Holds server response codes that the app checks for specific business errors.
 */
package com.zhy.qianyan.shorthand.net;

public class ErrorCode {

    //书本数量超限
    public static final int SCRAP_BOOK_MAX = 10001;
    //未发表文章
    public static final int WRITER_CAN_SEND_LETTER = 16;
    //不在在修行周期内
    public static final int NOT_IN_CHAR = 139010;
}
