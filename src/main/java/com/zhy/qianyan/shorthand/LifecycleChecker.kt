/*
 * Watches a lifecycle and, on each ON_START event, opens LockScreenActivity over the last activity
 * tracked by ActivityManager. It does so only when the saved "lock_screen" switch is true and a
 * non-empty password is stored. ON_STOP does nothing.
 */
package com.zhy.qianyan.shorthand

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.zhy.qianyan.shorthand.activity.SplashActivity
import com.zhy.qianyan.shorthand.manager.ActivityManager
import com.zhy.qianyan.shorthand.owncenter.activity.LockScreenActivity
import com.zhy.qianyan.shorthand.utils.SPUtils

/**
 * 应用回到前台时按设置弹出锁屏页
 */
class LifecycleChecker : LifecycleObserver {

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    private fun onAppForeground() {
        ActivityManager.getInstance().getLastActivity()?.run {
            // SplashActivity is skipped, so the lock screen never opens over the launch screen.
            if (this !is SplashActivity) {
                if (SPUtils.getBoolean(
                        this,
                        "lock_screen",
                        false
                    )
                ) {//锁屏开关
                    val password = SPUtils.getString(this, "lock_screen_password")
                    // An empty stored password shows no lock screen, even when the switch is on.
                    if (password.isNotEmpty()) {
                        LockScreenActivity.start(this, password)
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    private fun onAppBackground() {

    }
}
