/*
 * Thin wrappers over android.util.Log that use the default tag QianYan. String.valueOf turns a
 * null message into the text "null", which Log accepts where a null message would fail.
 * e(Throwable) logs the exception text together with its stack trace.
 */
package com.zhy.qianyan.shorthand.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {
    private static final String TAG = "QianYan";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
