/*
 * Writes uncaught exceptions to a log file before the previous handler runs. getInstance returns
 * one shared handler. init stores the application context and installs the handler as the default
 * uncaught-exception handler, keeping the handler it replaces. On a crash, uncaughtException
 * writes the version, device and stack trace through saveCrashInfo and then passes the crash on.
 * ApkUtils.gainErrorLogFile reads the same folder.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序崩溃时把异常写入日志文件（getLogDir 下，一次崩溃一个文件），再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any crash: saveCrashInfo uses mContext, and until init runs the handler is
     * not installed.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        // 再次 init 时不把自己当成默认处理
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 崩溃日志目录
     */
    public static File getLogDir(Context context) {
        return new File(context.getExternalFilesDir(null), "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written first because the earlier default handler normally ends the process.
        saveCrashInfo(ex);
        // Null when no default handler existed at init time; in that case the crash is not passed
        // on.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        File dir = getLogDir(mContext);
        dir.mkdirs();
        // The file name carries the time to the second, in the form crash-yyyy-MM-dd-HH-mm-ss.log,
        // so names sort in time order.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            writer.println("version: " + ApkUtils.getVersionName(mContext));
            writer.println("device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failure here is only logged, so uncaughtException still hands the crash on.
            LogUtil.e(e);
        }
    }
}
