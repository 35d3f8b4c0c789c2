package com.zhy.qianyan.shorthand.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 应用信息工具类
 */
public class ApkUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 渠道号
     */
    public static String gainAPKChannel(Activity activity) {
        return ChannelUtils.INSTANCE.getChannel(activity);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 汉字转为拼音，其他字符不变
     */
    public static String getPingYin(String src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] pinyin = Character.toString(c).matches("[\\u4E00-\\u9FA5]")
                    ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            if (pinyin != null && pinyin.length > 0) {
                // 去掉声调数字
                sb.append(pinyin[0].replaceAll("\\d", ""));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
