/*
 * Starts QQ login through the Tencent SDK, showing a toast and returning when the QQ client is
 * absent; results reach the caller's listener.
 */
package com.zhy.qianyan.shorthand.login.thirdlogin

import android.app.Activity
import com.blankj.utilcode.util.AppUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.zhy.qianyan.shorthand.utils.ToastUtil

/**
 * <p>
 *    Description ：QQ登录
 * </p>
 *
 */
object QQLogin {

    fun login(activity: Activity, uiListener: IUiListener) {
        if (!AppUtils.isAppInstalled("com.tencent.mobileqq")) {
            ToastUtil.showShort(activity, "您还未安装QQ客户端~")
            return
        }
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        val isSessionValid = mTencent.isSessionValid
        // When a session is already valid, no login starts, so the listener gets no callback.
        if (!isSessionValid) {
            mTencent.login(activity, "all", uiListener)
        }
    }

}
