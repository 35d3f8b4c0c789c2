/*
 * Checks, in order, the network, an anonymous account, expiry and full cloud storage before
 * starting a diary push. It stops at the first failing check with a toast, the login screen or a
 * DiaryCloudDialog. Only when all checks pass does it call showLoading and then start
 * DiaryPushTask.
 */
package com.zhy.qianyan.shorthand.diary

import android.content.Context
import com.zhy.qianyan.shorthand.diary.view.DiaryCloudDialog
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount

object DiaryPushHelper {

    /**
     * Pushes without an id, and full storage blocks it unconditionally.
     */
    fun push(context: Context, showLoading: () -> Unit) {
        if (!NetUtil.isNetworkConnected()) {
            ToastUtil.showShort(context, "网络好像出小差了哦~")
            return
        }

        if (UserAccount.instance.isAnonymousAccount) {
            LoginActivity.start(context)
            return
        }

        if (UserAccount.instance.isExpired) {
            DiaryCloudDialog(context, 2).show()
            return
        }

        if (UserAccount.instance.isCloudStorageFull) {
            DiaryCloudDialog(context, 3).show()
            return
        }

        showLoading.invoke()
        DiaryPushTask.pushDiary()
    }

    /**
     * Runs the same checks for a single id, which is passed on to pushDiary(id).
     */
    fun push(context: Context, id:String, showLoading: () -> Unit) {
        if (!NetUtil.isNetworkConnected()) {
            ToastUtil.showShort(context, "网络好像出小差了哦~")
            return
        }

        if (UserAccount.instance.isAnonymousAccount) {
            LoginActivity.start(context)
            return
        }

        if (UserAccount.instance.isExpired) {
            DiaryCloudDialog(context, 2).show()
            return
        }

        // Here full storage blocks only ids starting with QYDiaryId_; other ids go on to push.
        if (UserAccount.instance.isCloudStorageFull && id.startsWith("QYDiaryId_")) {
            DiaryCloudDialog(context, 3).show()
            return
        }

        showLoading.invoke()
        DiaryPushTask.pushDiary(id)
    }
}
