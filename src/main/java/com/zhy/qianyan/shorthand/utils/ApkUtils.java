/*
 * Gathers helpers for app and device information: version and package details, opening app-store
 * pages, listing installed stores as a React Native array, notification checks, pinyin conversion
 * and reading crash logs. getInstallAppMarkets fills three static caches (packageManager,
 * packageData, NameList) on first use and reuses them afterwards. Crash logs are found in
 * CrashHandler.getLogDir, and their bytes are read with getByteStream.
 */
package com.zhy.qianyan.shorthand.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.zhy.qianyan.shorthand.MainApplication;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 应用信息工具类
 */
public class ApkUtils {

    /**
     * 已安装应用市场的查询结果，第一次 getInstallAppMarkets 时填入，MainActivity 销毁时清空
     */
    public static PackageManager packageManager;
    public static List<ResolveInfo> packageData;
    /**
     * Entry i is the label of packageData entry i; both lists are filled from the same query and
     * read together by index.
     */
    public static List<String> NameList;

    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package; if it cannot be found, this gives an empty name and
            // getVersionCode gives 0.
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
            // Only characters in U+4E00..U+9FA5 are looked up, and for a character with several
            // readings the first one is used. For example, "a" followed by a character whose first
            // reading is "hao3" gives "ahao". A null source gives an empty string.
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
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If no app can open the link, or the chosen store is not installed, the user sees a
            // toast instead of a crash.
            ToastUtil.showShort(context, "未找到应用市场");
        }
    }

    /**
     * 打开浅言App，未安装时去应用市场
     */
    public static void launchQianyanApp(Context context) {
        String pkg = "com.zhy.qianyan";
        // Null when that package is not installed or has no launcher activity; in that case its
        // store page is opened instead.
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

    public static void launchAppDetail(Context context) {
        launchAppDetail("", context);
    }

    /**
     * 已安装的应用市场（能打开 market:// 详情页的应用）：[{name, packageName}]
     */
    public static WritableArray getInstallAppMarkets(Activity activity) {
        // Each cache is filled only while it is null, so the store query and label loading run
        // once and later calls only rebuild the JS array.
        if (packageManager == null) {
            packageManager = activity.getPackageManager();
        }
        if (packageData == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            packageData = packageManager.queryIntentActivities(intent, 0);
        }
        if (NameList == null) {
            NameList = new ArrayList<>();
            for (ResolveInfo info : packageData) {
                NameList.add(String.valueOf(info.loadLabel(packageManager)));
            }
        }
        WritableArray markets = Arguments.createArray();
        // Each entry pairs the cached label with the package that owns the matched activity.
        for (int i = 0; i < packageData.size(); i++) {
            WritableMap market = Arguments.createMap();
            market.putString("name", NameList.get(i));
            market.putString("packageName", packageData.get(i).activityInfo.packageName);
            markets.pushMap(market);
        }
        return markets;
    }

    /**
     * 应用的通知总开关
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 常用通知渠道（"qianyan"）未被关闭；还没有这个渠道时为 true
     */
    public static boolean isNotificationCommonEnabled(Context context) {
        // Notification channels exist only from Android 8.0 (O); earlier versions have only the
        // app-wide switch, so they are reported as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel("qianyan");
        // A channel the user has turned off reads as IMPORTANCE_NONE, so any other importance
        // counts as on.
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * 崩溃日志文件（CrashHandler 写入），按时间从旧到新
     */
    public static List<File> gainErrorLogFile() {
        // listFiles returns null when the folder is missing or unreadable, and that becomes an
        // empty list; the filter keeps plain files only.
        File[] files = CrashHandler.getLogDir(MainApplication.mContext).listFiles(f -> f.isFile());
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparingLong(File::lastModified));
        return list;
    }

    /**
     * 文件的全部内容，读取失败时返回空数组
     */
    public static byte[] getByteStream(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The whole file goes into one array, sized by the file's length when it was opened.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked for, so this loops. For example, reads of
            // 4096 and then 5904 bytes move off from 0 to 4096 to 10000 for a 10000-byte file, and
            // the loop stops.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
