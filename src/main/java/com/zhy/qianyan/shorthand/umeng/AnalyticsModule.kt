/*
 * Lets JavaScript report page views and events to Umeng's MobclickAgent under the module name
 * UMAnalyticsModule. onPageStart and onPageEnd bracket a page by its name, so each start should be
 * met by an end with the same name. onEvent counts an event id using the module's React context.
 */
package com.zhy.qianyan.shorthand.umeng

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.umeng.analytics.MobclickAgent

/**
 * React Native module "UMAnalyticsModule": JS pages and events reported to the analytics SDK.
 */
class AnalyticsModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName() = "UMAnalyticsModule"

    @ReactMethod
    fun onPageStart(pageName: String) {
        MobclickAgent.onPageStart(pageName)
    }

    @ReactMethod
    fun onPageEnd(pageName: String) {
        MobclickAgent.onPageEnd(pageName)
    }

    @ReactMethod
    fun onEvent(eventId: String) {
        MobclickAgent.onEvent(context, eventId)
    }
}
