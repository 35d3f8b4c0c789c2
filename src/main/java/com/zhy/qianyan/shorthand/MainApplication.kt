package com.zhy.qianyan.shorthand

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.zhy.qianyan.shorthand.manager.ThirdLibManager
import com.zhy.qianyan.shorthand.utils.SPUtils

open class MainApplication : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var mContext: Context

        // 是否需要弹出隐私政策弹窗
        var showPrivacyPolicy = true
    }

    override fun onCreate() {
        super.onCreate()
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
