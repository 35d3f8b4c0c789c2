package com.zhy.qianyan.shorthand.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageInfo;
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

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 安装包的包名，无法解析时返回""
     */
    public static String getPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null || info.packageName == null ? "" : info.packageName;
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

    /**
     * 打开应用市场的本应用详情页；marketPkg 为空时由系统选择应用市场
     */
    public static void launchAppDetail(String marketPkg, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (marketPkg != null && !marketPkg.isEmpty()) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(context, "未找到应用市场");
        }
    }

    /**
     * 打开浅言App，未安装时去应用市场
     */
    public static void launchQianyanApp(Context context) {
        String pkg = "com.zhy.qianyan";
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(context, "未找到应用市场");
        }
    }
}
