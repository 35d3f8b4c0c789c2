/*
 * Shows a dialog saying a permission was refused for good. Its confirm button opens the system
 * settings page for this app, where the user can grant the permission; cancel does nothing. The
 * read-storage variant passes string resources straight to CustomDialog. The audio, Baidu ASR and
 * custom-text variants build a SpannableString and share showGoSettingDialog.
 */
package com.zhy.qianyan.shorthand.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomDialog

/**
 * 权限被拒绝且不再询问时，提示去设置里打开
 */
object PermissionUtil {
    fun showRequestPermissionFailedDialogForRead(activity: Activity) {
        CustomDialog.showDialog(activity, R.string.request_storage_permission_failed, R.string.confirm3, R.string.cancel2, false,
            object : CustomDialog.DialogListener {
                override fun onPositiveListener() {
                    // The package:<name> URI opens this app's details page, where its permissions
                    // can be switched on; an Activity is starting it, so no new-task flag is
                    // needed.
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
                }

                override fun onNegativeListener() {
                }
            })
    }

    @JvmStatic
    fun showRequestPermissionFailedDialogForAudio(activity: Activity) {
        // This SpannableString has no spans; it only matches the message type that
        // showGoSettingDialog takes.
        showGoSettingDialog(activity, SpannableString(activity.getString(R.string.request_audio_permission_failed)))
    }

    @JvmStatic
    fun showRequestPermissionFailedDialogForBaiduAsr(activity: Activity) {
        showGoSettingDialog(activity, SpannableString(activity.getString(R.string.request_record_audio_permission)))
    }

    /**
     * 自定义提示，start..end 之间的文字突出显示
     */
    @JvmStatic
    fun showRequestPermissionFailedDialog(activity: Activity, content: String, start: Int, end: Int) {
        showGoSettingDialog(activity, StringUtils.getDialogSpannable(content, start, end))
    }

    private fun showGoSettingDialog(activity: Activity, message: SpannableString) {
        CustomDialog.showDialog(activity, message, R.string.confirm3, R.string.cancel2,
            object : CustomDialog.DialogListener {
                override fun onPositiveListener() {
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
                }

                override fun onNegativeListener() {
                }
            })
    }
}
