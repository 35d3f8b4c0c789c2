package com.zhy.qianyan.shorthand.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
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
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
                }

                override fun onNegativeListener() {
                }
            })
    }
}
