/*
 * Handles a tap on a Umeng push notification by opening SplashActivity and closing itself.
 * onMessage only passes through to the parent.
 */
package com.zhy.qianyan.shorthand.umeng

import android.content.Intent
import android.os.Bundle
import com.umeng.message.UmengNotifyClickActivity
import com.zhy.qianyan.shorthand.activity.SplashActivity

class PushNotifyActivity : UmengNotifyClickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate so the parent's handling comes first; finish() keeps this
        // screen off the back stack.
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
    }

}
