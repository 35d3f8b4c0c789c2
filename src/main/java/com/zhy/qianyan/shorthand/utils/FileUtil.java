package com.zhy.qianyan.shorthand.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 文件是否存在，路径为空时返回false
     */
    public static boolean doesExisted(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }
}
