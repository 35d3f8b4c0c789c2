/*
 * Application entry point: it stores itself as a static context, supplies the React Native host
 * and registers a lifecycle observer for the whole process. Third-party libraries are initialized
 * at start only when the saved "show_privacy_policy_dialog" flag is false. Otherwise
 * showPrivacyPolicy stays true and ThirdLibManager.init is not called here.
 */
package com.zhy.qianyan.shorthand

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.zhy.qianyan.shorthand.manager.ThirdLibManager
import com.zhy.qianyan.shorthand.utils.SPUtils

open class MainApplication : Application(), ReactApplication {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var mContext: Context

        // 是否需要弹出隐私政策弹窗
        var showPrivacyPolicy = true
    }

    // React Native 的宿主：核心模块和应用自己的模块
    private val mReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false

        override fun getPackages(): List<ReactPackage> = listOf(ChangeMainReactPackage(), MyReactPackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    override fun onCreate() {
        super.onCreate()
        // Set first so that code reading mContext, such as URLConstant.apiBaseUrl, works from here
        // on. Reading it before onCreate throws, as for any uninitialized lateinit.
        mContext = this
        // 应用回到前台时检查锁屏
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleChecker())
        // 已同意隐私政策时，启动即初始化第三方库
        if (!SPUtils.getBoolean(this, "show_privacy_policy_dialog", true)) {
            showPrivacyPolicy = false
            ThirdLibManager.init(this)
        }
    }
}
