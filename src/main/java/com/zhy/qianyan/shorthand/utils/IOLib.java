/*
 * Makes random 32-character hex names from a UUID with its dashes removed.
 */
package com.zhy.qianyan.shorthand.utils;

/**
 * IO相关工具
 */
public class IOLib {

    /**
     * 随机UUID，不含"-"，可用作文件名
     */
    public static String UUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
