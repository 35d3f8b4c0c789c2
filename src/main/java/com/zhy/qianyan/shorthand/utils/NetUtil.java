/*
 * Reports whether the default network is connected, using the application context; a missing
 * ConnectivityManager or no active network both give false.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zhy.qianyan.shorthand.MainApplication;

/**
 * 网络状态工具类
 */
public class NetUtil {

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
