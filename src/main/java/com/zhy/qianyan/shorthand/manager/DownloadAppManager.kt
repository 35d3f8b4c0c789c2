/*
 * Checks for an app update, shows a version dialog, downloads the APK into the activity's external
 * cache directory and opens the system installer for it. checkVersion runs on the IO dispatcher,
 * builds the CheckVersionDialog with this manager and records the expected size in bytes;
 * downloadApp compares a cached file against that size, so checkVersion must finish first for a
 * cached file to be reused. Download progress and results come from a flow and are passed to the
 * dialog on the UI thread. installAPK and getContentIntent both get their installer Intent from
 * getIntent, and getContentIntent reads the mLocalPath that downloadApp last set.
 */
package com.zhy.qianyan.shorthand.manager

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.repository.remote.download.DownloadStatus
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.repository.remote.request.DownloadRepository
import com.zhy.qianyan.shorthand.utils.ApkUtils
import com.zhy.qianyan.shorthand.utils.FileUtil
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.view.CheckVersionDialog

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 下载app并安装
 */
class DownloadAppManagerKt private constructor(val activity: Activity) : CoroutineScope {

    private val TAG by lazy { javaClass.simpleName }

    /**
     * Expected APK size in bytes, taken from the update response; it stays 0 until checkVersion
     * finds a new version, so before that only a zero-length cached file would pass the length
     * check.
     */
    private var mFileSize = 0L

    private val mNotificationManager by lazy { activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }

    /**
     * Created by checkVersion; while it is null, the dialog calls in downloadApp do nothing.
     */
    var mCheckVersionDialog: CheckVersionDialog? = null

    /**
     * Destination of the most recent downloadApp call; it can be read from outside but is written
     * only here, and getContentIntent uses it for the notification's installer Intent.
     */
    var mLocalPath: String = ""
        private set


    /**
     * Records the installed version code under "last_version"; the event fires only when a stored
     * version of at least 1 is lower than the current one. For example, stored 5 and current 6
     * logs the event and stores 6, while a first run (stored 0) only stores the code.
     */
    init {
        val versionCode = ApkUtils.getVersionCode(MainApplication.mContext)
        val lastVersion = SPUtils.getInt(MainApplication.mContext, "last_version")
        if(lastVersion in 1 until versionCode){
            //升级成功
            MobClickAgentUtil.onEvent(MainApplication.mContext,"1","升级成功")
        }
        if(versionCode!=lastVersion){
            SPUtils.put(MainApplication.mContext,"last_version",versionCode)
        }
    }

    /**
     * Logs exceptions from coroutines launched in this scope instead of letting them crash the
     * app.
     */
    private val mExceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogUtil.d(TAG, "异常:$exception")
    }

    /**
     * The getter builds a new SupervisorJob on every access, so each launch gets its own parent
     * job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob() + mExceptionHandler

    companion object {

        @Volatile
        private var sInstance: DownloadAppManagerKt? = null

        /**
         * Reuses the cached instance only for the same activity; calling with activity A and then
         * B creates a second instance, which runs the init block again. The check is repeated
         * inside synchronized so two threads cannot both create one.
         */
        fun getInstance(activity: Activity): DownloadAppManagerKt =
            sInstance?.takeIf { it.activity === activity } ?: synchronized(this) {
                sInstance?.takeIf { it.activity === activity } ?: DownloadAppManagerKt(activity).also { sInstance = it }
            }
    }

    /**
     * 检测新版本
     */
    fun checkVersion() {
        launch {
            val response = CommonRepository.getInstance().getUpdateAppInfo(activity)
            // A null update response ends the check with no message.
            if (response == null) {
                return@launch
            }
            // 跳过用户选择不再提示的版本
            if (response.hasNewVersion() && response.url.isNotEmpty()
                && SPUtils.getInt(MainApplication.mContext, "ignore_update") != response.newVersionCode) {
                // The dialog is shown only when the server reports a newer version with a
                // non-empty URL and its code differs from the stored "ignore_update" value.
                mCheckVersionDialog = CheckVersionDialog(
                    activity,
                    response.content, response.newVersionCode, response.url, this@DownloadAppManagerKt
                )
                // 弹窗在主线程显示
                activity.runOnUiThread { mCheckVersionDialog?.showAlert(response.isForceUpdate) }

                //以字节作为单位
                mFileSize = response.newVersionSize
            }
        }
    }

    fun downloadApp(url: String) {
        if (url.isEmpty()) {
            return
        }
        // The file name is the part of the URL after the last "/", so ".../qy.apk" becomes
        // "<cacheDir>//qy.apk"; a URL with no "/" gives lastIndexOf -1, so the whole URL becomes
        // the name.
        val localPath =
            activity.externalCacheDir.toString() + File.separator + File.separator + url.substring(
                url.lastIndexOf("/") + 1, url.length
            )
        //如果存在同目录 判断文件的完整性
        mLocalPath = localPath
        // A cached file is installed only if its package name matches the running app and its
        // length equals mFileSize; otherwise the download writes to the same path.
        if(FileUtil.doesExisted(localPath)){
            val isCorrectPackageName = ApkUtils.getPackageName(activity,localPath) == ApkUtils.getPackageName(activity)
            val isCorrectLength = FileUtil.getFileLength(localPath) == mFileSize
            if(isCorrectPackageName && isCorrectLength){
                mCheckVersionDialog?.setConfirmCanEnable()
                installAPK(localPath)
                return
            }
        }
        ToastUtil.showShort(activity, "下载中...")
        launch {
            // The flow is collected on IO, and each status switches to the UI thread because the
            // dialog and toasts need the main thread.
            DownloadRepository.getInstance().downloadFile(url, mLocalPath).collect {
                when (it) {
                    is DownloadStatus.DownloadProcess -> {
                        LogUtil.d(TAG, "下载进度:${it.process}")
                        // 切换到主线程更新进度
                        activity.runOnUiThread {
                            // process is a fraction; 0.456 becomes 45 after truncation.
                            mCheckVersionDialog?.setProgress((it.process * 100).toInt())
                        }
                    }
                    is DownloadStatus.DownloadSuccess -> {
                        activity.runOnUiThread {
                            // A success status with an empty path is handled as a failure.
                            if (it.path.isNotEmpty()) {
                                LogUtil.d(TAG, "下载成功:${it.path}")
                                // The confirm button is enabled again on every outcome, success or
                                // failure.
                                mCheckVersionDialog?.setConfirmCanEnable()
                                installAPK(it.path)
                            } else {
                                LogUtil.d(TAG, "下载失败")
                                ToastUtil.showShort(activity, R.string.download_fail)
                                mCheckVersionDialog?.setConfirmCanEnable()
                            }
                        }
                    }
                    is DownloadStatus.DownloadError -> {
                        LogUtil.d(TAG, "下载失败")
                        activity.runOnUiThread {
                            ToastUtil.showShort(activity, R.string.download_fail)
                            mCheckVersionDialog?.setConfirmCanEnable()
                        }
                    }
                }
            }
        }
    }

    /**
     * 进度通知
     */
    private fun notifyUser(progress: Int) {
        // On O and above, the "channel_01" channel is created with low importance before each
        // post. Both branches post under id 1, so each call replaces the previous progress
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel("channel_01", "qianyan_app_01", NotificationManager.IMPORTANCE_LOW)
            mNotificationManager.createNotificationChannel(notificationChannel)
            //1.Notification.Builder构造方法
            val notification = Notification.Builder(activity, "channel_01")
                //2.必须设置的三个参数
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle("浅言")
                .setContentText("$progress%")
                //3.设置进度
                .setProgress(100, progress, false)
                //4.点击跳转安装界面
                .setContentIntent(
                    if (progress >= 100) {
                        // At 100% or more, tapping the notification opens the installer for
                        // mLocalPath; below that it opens an empty Intent.
                        getContentIntent()
                    } else {
                        PendingIntent.getActivity(activity, 0, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                )
                .setAutoCancel(true)
                .setChannelId("channel_01")
                .build()
            //5.使用NotificationManager发布Notification
            mNotificationManager.notify(1, notification)
        } else {
            // 进度通知
            val builder = NotificationCompat.Builder(activity).apply {
                setContentTitle("浅言")
                setContentText("$progress%")
                setProgress(100, progress, false)
                setSmallIcon(R.mipmap.logo)
            }
            mNotificationManager.notify(1, builder.build())
        }

        // 下载完成
        if (progress == 100) {
            // At exactly 100, the notification posted just above is removed at once.
            cancel()
        }
    }

    /**
     * 取消通知
     */
    fun cancel() {
        // As a member function, this is called instead of the CoroutineScope.cancel extension; it
        // removes only notification 1 and does not stop running coroutines.
        mNotificationManager.cancel(1)
    }

    private fun getContentIntent(): PendingIntent {
        return PendingIntent.getActivity(activity, 0, getIntent(mLocalPath), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    internal fun installAPK(filePath: String) {
        LogUtil.d(TAG, "开始执行安装: $filePath")
        // The package name is checked again here, so the installer opens only for an APK with this
        // app's package; otherwise a long toast is shown.
        if(ApkUtils.getPackageName(activity,filePath) == ApkUtils.getPackageName(activity)){
            activity.startActivity(getIntent(filePath))
        }else{
            ToastUtil.showLong(activity,"安装包解析错误，请到市场下载最新浅言版本！")
        }
    }

    /**
     * On N and above, the Intent carries a content URI from FileProvider with read permission
     * granted. If no matching provider authority is found, or the lookup throws, the Intent is
     * returned without data.
     */
    private fun getIntent(filePath: String): Intent {
        val apkFile = File(filePath)
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtil.d(TAG, "版本大于 N ，开始使用 fileProvider 进行安装")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                //apk包的方式打开软件
                val packageManager = activity.packageManager//packagemanager可以得到AndroidManifest.xml信息
                val packInfo =
                    packageManager.getPackageInfo("com.zhy.qianyan.shorthand", PackageManager.GET_PROVIDERS)
                var authority = "";
                for (provider in packInfo.providers) {
                    // The authority is found by matching the provider class name among the
                    // providers the package declares, and the first match is used.
                    if ("com.zhy.qianyan.shorthand.QYFileProvider" == provider.name) {
                        authority = provider.authority
                        break
                    }
                }
                LogUtil.d(TAG, "authority==$authority")
                if (!TextUtils.isEmpty(authority)) {
                    //7.0以上版本这样写，权限问题
                    val contentUri = FileProvider.getUriForFile(activity, authority, apkFile)
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LogUtil.d(TAG, "正常进行安装")
            // Below N, a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        return intent
    }
}
