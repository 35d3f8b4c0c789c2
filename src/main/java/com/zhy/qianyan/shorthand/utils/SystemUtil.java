/*
 * Returns the path of the compress folder under the app's external cache, creating the folder
 * first when it is missing.
 */
package com.zhy.qianyan.shorthand.utils;

import com.zhy.qianyan.shorthand.MainApplication;

import java.io.File;

/**
 * 系统目录工具类
 */
public class SystemUtil {

    /**
     * 图片压缩等临时文件的缓存目录（应用外部缓存下的 compress），不存在时创建
     */
    public static String getCacheFolder() {
        File folder = new File(MainApplication.mContext.getExternalCacheDir(), "compress");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
