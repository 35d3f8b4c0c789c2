/*
 * Reports screen size through ScreenUtils, brand and model from Build, and whether the phone is
 * Huawei or Honor; getIMSI and getIMEI always return null.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {
    private final Context mContext;

    public DeviceInfoUtil(Context context) {
        // Keeps the application context, so an Activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    /**
     * 应用无权读取设备标识，没有时返回null
     */
    public String getIMSI() {
        return null;
    }

    public String getIMEI() {
        return null;
    }

    public int getScreenWidth() {
        return ScreenUtils.getScreenWidth(mContext);
    }

    public int getScreenHeight() {
        return ScreenUtils.getScreenHeight(mContext);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 华为（含荣耀）手机
     */
    public static boolean isHuaWei() {
        // Matches the manufacturer huawei or the brand honor in any letter case, for example
        // HUAWEI or HONOR.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
