/*
 * Checks a remote service for a newer app build, shows an update dialog, downloads the package
 * into the activity's external cache directory, and launches the system installer on it. launch()
 * fetches the update info and, unless the offered version code equals the one stored under
 * "ignore_update", creates the dialog and records the expected file size. downloadApp() depends on
 * that dialog and size, so it must run after launch() has shown the dialog. It reuses a cached
 * file whose package name and length match; otherwise it downloads the file and pushes progress to
 * the dialog on the UI thread. getIntent() builds the install intent.
 */
package com.zhy.qianyan.shorthand.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.bean.UpdateAppBean;
import com.zhy.qianyan.shorthand.repository.remote.OnProgressDownloadFileCallback;
import com.zhy.qianyan.shorthand.repository.remote.OnRepositoryCallback;
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository;
import com.zhy.qianyan.shorthand.repository.remote.request.DownloadRepository;
import com.zhy.qianyan.shorthand.utils.ApkUtils;
import com.zhy.qianyan.shorthand.utils.FileUtil;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil;
import com.zhy.qianyan.shorthand.utils.SPUtils;
import com.zhy.qianyan.shorthand.utils.ToastUtil;
import com.zhy.qianyan.shorthand.view.CheckVersionDialog;

import java.io.File;

public class DownloadAppManager {

    /**
     * Taken from the update info in launch() and passed to showAlert(); nothing else here reads
     * it.
     */
    private boolean isForce;

    /**
     * Shared instance; getInstance() replaces it whenever a different activity asks.
     */
    private static DownloadAppManager mManager;

    private Activity activity;

    /**
     * Expected package length from the update info, compared with a cached file's length; stays 0
     * until launch() finds an update.
     */
    private long fileSize;

    private android.app.NotificationManager mNotificationManager;

    private String TAG = "DownloadAppUtil";

    private CheckVersionDialog checkVersionDialog;

    /**
     * Set by downloadApp() and read by getContentIntent(), so that intent points at the last
     * download target.
     */
    private String localPath;

    public DownloadAppManager(Activity activity) {

        this.activity = activity;
        mNotificationManager = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // A stored value of zero or less counts as no earlier install, so the first run only
        // stores its version. Example: stored 5, running 6 sends the upgrade event and then stores
        // 6.
        int versionCode = ApkUtils.getVersionCode(MainApplication.mContext);
        int lastVersion = SPUtils.getInt(MainApplication.mContext, "last_version");

        if (lastVersion > 0 && versionCode > lastVersion) {
            MobClickAgentUtil.onEvent(MainApplication.mContext, "1", "升级成功");
        }

        // Writes whenever the code differs, so a downgrade also overwrites the stored version.
        if (versionCode != lastVersion) {
            SPUtils.put(MainApplication.mContext, "last_version", versionCode);
        }

    }

    /**
     * A new instance, with no dialog and a zero size, is built for each new activity; callbacks
     * already in flight keep the old instance's activity.
     */
    public static DownloadAppManager getInstance(Activity activity) {

        if (null == mManager || mManager.activity != activity) {

            mManager = new DownloadAppManager(activity);

        }

        return mManager;
    }


    public void launch() {


        // Failures are ignored, so no dialog appears and downloadApp() has nothing to drive.
        CommonRepository.Companion.getInstance().getUpdateAppInfo(activity, new OnRepositoryCallback<UpdateAppBean>() {

            @Override
            public void onSuccess(UpdateAppBean updateAppBean) {

                // An update is offered only when the flag is set and the URL is non-empty.
                if (updateAppBean.hasNewVersion() && !TextUtils.isEmpty(updateAppBean.getUrl())) {


                    int newVersionCode = updateAppBean.getNewVersionCode();
                    // The stored int is widened to long; the int version code is promoted for the
                    // comparison.
                    long ignoreVersion = SPUtils.getInt(MainApplication.mContext, "ignore_update");
                    if (ignoreVersion != newVersionCode) {
                        isForce = updateAppBean.isForceUpdate();
                        checkVersionDialog = new CheckVersionDialog(activity,
                                updateAppBean.getContent(), updateAppBean.getNewVersionCode(), updateAppBean.getUrl());
                        checkVersionDialog.showAlert(isForce);
                        fileSize = updateAppBean.getNewVersionSize();
                    }


                }

            }

            @Override
            public void onFailure(Throwable throwable) {

            }


        });

    }


    public void downloadApp(String url) {


        // An empty URL returns before the dialog is touched, so no progress or re-enable happens.
        if (TextUtils.isEmpty(url)) {

            return;
        }

        String localRootPath = activity.getExternalCacheDir() + File.separator;

        // The file name is the URL's last path segment, e.g. ".../files/app-2.apk" gives "<cache
        // dir>/app-2.apk". Any query string stays in the name.
        localPath = localRootPath + url.substring(url.lastIndexOf("/") + 1);


        // 判断本地文件是否存在，存在进行安装
        if (FileUtil.doesExisted(localPath)) {

            // A cached file is reused only if it is the same app and exactly fileSize long. A
            // partial earlier download fails the length check and is downloaded again over the
            // same path.
            boolean isSame = ApkUtils.getPackageName(activity, localPath).equals(ApkUtils.getPackageName(activity));
            boolean isSameLength = FileUtil.getFileLength(localPath) == fileSize;
            if (isSame && isSameLength) {

                checkVersionDialog.setConfirmCanEnable();

                installAPK(localPath);

                return;
            }
        }


        ToastUtil.showShort(activity, "下载中...");

        DownloadRepository.Companion.getInstance().downloadFile(url, localPath, new OnProgressDownloadFileCallback() {


            @Override
            public void onProgress(final int progress) {

                LogUtil.d(TAG, progress + "==progress");

                // Progress may arrive off the main thread, so dialog updates are posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        checkVersionDialog.setProgress(progress);

                    }
                });


            }


            @Override
            public void onSuccess(String localPath) {

                LogUtil.d(TAG, "onSuccess");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        checkVersionDialog.setConfirmCanEnable();

                        installAPK(localPath);

                    }
                });


            }

            @Override
            public void onFailure(Throwable throwable) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(activity, R.string.download_fail);

                        // Re-enabling confirm lets the user retry the download.
                        checkVersionDialog.setConfirmCanEnable();

                    }
                });

                LogUtil.d(TAG, "onFailure");

            }


        });

    }

    /**
     * Posts notification id 1 with the percentage. On Android O and later the channel is created
     * before each post, and tapping opens the installer only once progress reaches 100. At exactly
     * 100 the notification is removed right after being posted.
     */
    private void notifyUser(int progress) {

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("channel_01", "qianyan_app_01", android.app.NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(activity, "channel_01")
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle("浅言")
                    .setContentText(progress + "%")
                    .setProgress(100, progress, false)
                    .setContentIntent(progress >= 100 ? getContentIntent() : PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .setChannelId("channel_01");
            notification = builder.build();
            mNotificationManager.notify(1, notification);
        } else {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                    .setContentTitle("浅言")
                    .setContentText(progress + "%")
                    .setProgress(100, progress, false)
                    .setSmallIcon(R.mipmap.logo);
            notification = mBuilder.build();
            mNotificationManager.notify(1, notification);
        }

        if (progress == 100) {

            cancel();

        }

    }

    public void cancel() {
        mNotificationManager.cancel(1);
    }

    public PendingIntent getContentIntent() {

        // Relies on the localPath field, which is null until downloadApp() has run.
        return PendingIntent.getActivity(activity, 0/*当有多个发起请求的时候需要设置不同的requestCode*/, getIntent(localPath),
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private void installAPK(String localPath) {

        LogUtil.d(TAG, "开始执行安装" + ": " + localPath);
        // Installs only when the archive's package name matches this app's. Otherwise the user is
        // told to get the app from the market.
        if (ApkUtils.getPackageName(activity, localPath).equals(ApkUtils.getPackageName(activity))) {

            activity.startActivity(getIntent(localPath));


        } else {

            ToastUtil.showLong(activity, "安装包解析错误，请到市场下载最新浅言版本！");

        }
    }

    public Intent getIntent(String localPath) {
        File apkfile = new File(localPath);
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N onward a content URI from the app's FileProvider is used. The read grant
        // lets the installer open it, and NEW_TASK is added alongside.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtil.d(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {

                // find the authority declared for the app's own file provider
                ProviderInfo[] providers = activity.getPackageManager().getPackageInfo("com.zhy.qianyan.shorthand", PackageManager.GET_PROVIDERS).providers;
                // If no provider with that class name is found, the authority stays empty and the
                // intent is returned without data.
                String authority = "";
                // A null providers array throws inside the try and is caught, also leaving the
                // intent without data.
                for (ProviderInfo pi : providers) {
                    if ("com.zhy.qianyan.shorthand.QYFileProvider".equals(pi.name)) {
                        authority = pi.authority;
                        break;
                    }
                }
                LogUtil.d(TAG, "authority==" + authority);
                if (!TextUtils.isEmpty(authority)) {

                    uri = FileProvider.getUriForFile(activity, authority, apkfile);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d(TAG, "正常进行安装");
            // Before Android N a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }



        return intent;
    }
}
