/*
 * Reports a Umeng event with a label; a null context drops the event without any error.
 */
package com.zhy.qianyan.shorthand.utils

import android.content.Context
import com.umeng.analytics.MobclickAgent

/**
 * 友盟统计事件
 */
object MobClickAgentUtil {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String, label: String) {
        context ?: return
        MobclickAgent.onEvent(context, eventId, label)
    }
}
