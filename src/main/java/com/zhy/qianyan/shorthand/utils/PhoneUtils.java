/*
 * Debounces clicks with one static timestamp shared by all callers, and only clicks that are not
 * fast update it. With 500 ms, clicks at 1000, 1300 and 1600 ms mark only 1300 as fast.
 */
package com.zhy.qianyan.shorthand.utils;

import android.os.SystemClock;

/**
 * 手机操作相关工具类
 */
public class PhoneUtils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long sLastClickTime;

    /**
     * 两次点击间隔小于500毫秒时视为快速点击
     */
    public static boolean isFastClick() {
        return isFastClick(MIN_CLICK_DELAY_TIME);
    }

    public static boolean isFastClick(int delay) {
        // elapsedRealtime counts from boot, so changing the wall clock does not affect the check.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < delay;
        if (!fast) {
            sLastClickTime = now;
        }
        return fast;
    }
}
