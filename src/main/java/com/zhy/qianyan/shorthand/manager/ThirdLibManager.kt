/*
 * Sets up Umeng analytics and push for the application, tagged with the channel from ChannelUtils.
 * It then registers the device for push, logging the result only, and routes custom push messages
 * to NotificationManager. init has no guard, so each call runs the whole setup again.
 */
package com.zhy.qianyan.shorthand.manager

import android.app.Application
import android.content.Context
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage
import com.zhy.qianyan.shorthand.utils.ChannelUtils
import com.zhy.qianyan.shorthand.utils.LogUtil

/**
 * 第三方库初始化（用户同意隐私政策后调用）
 */
object ThirdLibManager {
    private const val TAG = "ThirdLibManager"
    private const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
    private const val UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET"

    fun init(application: Application) {
        // 友盟统计与推送
        UMConfigure.init(
            application, UMENG_APP_KEY, ChannelUtils.getChannel(application),
            UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET
        )
        // The device token is only logged, not stored.
        PushAgent.getInstance(application).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                LogUtil.d(TAG, "push register success: $deviceToken")
            }

            override fun onFailure(s: String?, s1: String?) {
                LogUtil.w(TAG, "push register failure: $s $s1")
            }
        })
        // 自定义消息（如提醒写日记）交给 NotificationManager
        PushAgent.getInstance(application).setMessageHandler(object : UmengMessageHandler() {
            override fun dealWithCustomMessage(context: Context, msg: UMessage) {
                // Only the custom payload string is forwarded; the rest of the UMessage is not
                // used.
                NotificationManager.processCustomPushMessage(context, msg.custom)
            }
        })
    }
}
