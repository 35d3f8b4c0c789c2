/*
 * Shows the splash layout for 600 ms, then routes once: to the guide while "show_guide" is unset
 * or true, otherwise to the lock screen when locking is on with a stored password, else to
 * MainActivity.
 */
package com.zhy.qianyan.shorthand.activity

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.owncenter.activity.LockScreenActivity
import com.zhy.qianyan.shorthand.utils.SPUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivityKt() {
    override fun initView() {
        lifecycleScope.launch {
            delay(600)
            toMain()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    private fun toMain() {
        if (SPUtils.getBoolean(this, "show_guide", true)) {
            GuideActivity.start(this)
        } else {
            val isLockScreen = SPUtils.getBoolean(this, "lock_screen", false)
            if (isLockScreen) {
                val lockPassword = SPUtils.getString(this, "lock_screen_password")
                // An empty password falls through to MainActivity even with locking enabled; the
                // early return avoids calling finish a second time.
                if (lockPassword.isNotEmpty()) {
                    LockScreenActivity.start(this, lockPassword, true)
                    finish()
                    return
                }
            }
            MainActivity.start(this)
        }
        finish()
    }
}
