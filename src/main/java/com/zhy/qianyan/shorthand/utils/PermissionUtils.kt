/*
 * Gates a caller's action behind Android runtime permissions, with one function per feature and
 * two permissions each. Each function first checks both permissions with RxPermissions and runs
 * the callback at once if both are granted. Otherwise it shows an explanatory dialog, and only its
 * positive button starts the system request, whose single result decides what runs next.
 * Cancelling the dialog drops the action without a request or a message.
 */
package com.zhy.qianyan.shorthand.utils

import android.Manifest
import android.app.Activity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomDialog

object PermissionUtils {

    // 地址定位权限
    fun location(activity: Activity, success: () -> Unit) {
        val granted0 = RxPermissions(activity).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        val granted1 = RxPermissions(activity).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        // Both permissions must already be held; if either is missing, the user goes through the
        // dialog, which asks for both again.
        if (granted0 && granted1) {
            success()
        } else {
            CustomDialog.showDialog(activity, R.string.request_location_permission, R.string.confirm3, R.string.cancel2, false, object : CustomDialog.DialogListener {
                override fun onPositiveListener() {
                    // With several permissions, request emits one boolean that is true only when
                    // all of them end up granted, so partial consent counts as false here.
                    RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe {
                        if (it) {
                            success()
                        } else {
                            success()
                            ToastUtil.showShort(activity, "请为浅言打开定位权限")
                        }
                    }
                }

                // Left empty, so dismissing the prompt never requests anything and the success
                // callback never runs.
                override fun onNegativeListener() {

                }

            })
        }
    }

    // 录音麦克风权限
    fun recordAudio(activity: Activity, success: () -> Unit) {
        val granted0 = RxPermissions(activity).isGranted(Manifest.permission.RECORD_AUDIO)
        // Write storage is required alongside the microphone, so a missing storage grant alone is
        // enough to route recording through the dialog.
        val granted1 = RxPermissions(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (granted0 && granted1) {
            success()
        } else {
            CustomDialog.showDialog(activity, R.string.request_record_audio_permission, R.string.confirm3, R.string.cancel2, false, object : CustomDialog.DialogListener {
                override fun onPositiveListener() {
                    // Permissions the app already holds still count as granted in the emitted
                    // result, so granting only the missing one is enough for true.
                    RxPermissions(activity).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                        if (it) {
                            success()
                        } else {
                            // On denial the action is not run; only the toast tells the user why
                            // nothing happened.
                            ToastUtil.showShort(activity, "请为浅言速记版打开相关权限~")
                        }
                    }
                }

                override fun onNegativeListener() {

                }

            })
        }
    }

    // 照相机权限
    fun camera(activity: Activity, success: () -> Unit) {
        val granted0 = RxPermissions(activity).isGranted(Manifest.permission.CAMERA)
        // As with recording, camera use also needs write storage, so either grant being absent
        // triggers the prompt.
        val granted1 = RxPermissions(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (granted0 && granted1) {
            success()
        } else {
            CustomDialog.showDialog(activity, R.string.request_camera_permission, R.string.confirm3, R.string.cancel2, false, object : CustomDialog.DialogListener {
                override fun onPositiveListener() {
                    RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                        if (it) {
                            success()
                        } else {
                            ToastUtil.showShort(activity, "请为浅言速记版打开相关权限~")
                        }
                    }
                }

                override fun onNegativeListener() {

                }

            })
        }
    }

    // 照片相册权限
    fun gallery(activity: Activity, success: () -> Unit) {
        // Gallery access checks both write and read storage, and needs both granted to skip the
        // dialog.
        val granted0 = RxPermissions(activity).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val granted1 = RxPermissions(activity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (granted0 && granted1) {
            success()
        } else {
            CustomDialog.showDialog(activity, R.string.request_store_permission, R.string.confirm3, R.string.cancel2, false, object : CustomDialog.DialogListener {
                override fun onPositiveListener() {
                    RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                        if (it) {
                            success()
                        } else {
                            ToastUtil.showShort(activity, "请为浅言速记版打开相关权限~")
                        }
                    }
                }

                // Same as the other dialogs: declining ends the flow with no request and no
                // callback.
                override fun onNegativeListener() {

                }

            })
        }
    }

}
