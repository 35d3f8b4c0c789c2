/*
 * Shows the privacy settings screen: two app switches stored through SPUtils under "lock_screen"
 * and "targeted_push", plus read-only indicators for runtime permissions. Tapping the lock row
 * either clears the stored lock and its password or opens SetLockScreenActivity to set one, and an
 * RxBus event with code 2009 redraws the lock icon afterwards. Tapping the targeted push row flips
 * its stored flag and redraws it. Permission rows only open the system app details page, and
 * onResume rechecks every permission so the icons match whatever changed there.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SpanUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomTitleBar

class PrivacyActivity : BaseActivityKt() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PrivacyActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun initView() {
        val toolbar = findViewById<CustomTitleBar>(R.id.toolbar)
        toolbar.setTitle("我的隐私")
        toolbar.setOnTitleBarClickListener({ finish() })

        // 隐私锁
        findViewById<ConstraintLayout>(R.id.unlock_layout).setOnClickListener {
            // The lock flag defaults to false, and that default must match the one in
            // setLockScreen so the tap and the icon agree on a fresh install.
            val isAbleLockScreen = SPUtils.getBoolean(this, "lock_screen", false)
            // When the lock is on, tapping turns it off here directly. When it is off, turning it
            // on goes through another screen, and the icon is only refreshed later by rxCall.
            if (isAbleLockScreen) {
                // 关闭，清除之前的密码
                SPUtils.put(this, "lock_screen", !isAbleLockScreen)
                // The old password is blanked so a later lock cannot reuse it.
                SPUtils.put(this, "lock_screen_password", "")
                setLockScreen()
            } else {
                SetLockScreenActivity.start(this)
            }
        }
        // 定向投放
        findViewById<ConstraintLayout>(R.id.push_layout).setOnClickListener {
            // The default true must match setTargetedPush. On a fresh install the key is missing,
            // so it reads true and the first tap stores false, which turns the icon off.
            SPUtils.put(this, "targeted_push", !SPUtils.getBoolean(this, "targeted_push", true))
            setTargetedPush()
        }
        // 相机权限
        findViewById<ConstraintLayout>(R.id.camera_layout).setOnClickListener {
            // Every permission row goes to the same app details page, because the app cannot grant
            // or revoke these itself.
            AppUtils.launchAppDetailsSettings(packageName)
        }
        // 相册权限
        findViewById<ConstraintLayout>(R.id.photo_layout).setOnClickListener {
            AppUtils.launchAppDetailsSettings(packageName)
        }
        // 位置权限
        findViewById<ConstraintLayout>(R.id.position_layout).setOnClickListener {
            AppUtils.launchAppDetailsSettings(packageName)
        }
        // 麦克风权限
        findViewById<ConstraintLayout>(R.id.record_layout).setOnClickListener {
            AppUtils.launchAppDetailsSettings(packageName)
        }
        // 更多权限
        findViewById<ConstraintLayout>(R.id.more_layout).setOnClickListener {
            AppUtils.launchAppDetailsSettings(packageName)
        }

        // Both icons are drawn once from the stored flags. After that they are redrawn only by the
        // click handlers and by rxCall.
        setLockScreen()
        setTargetedPush()

        // Only the policy title becomes a clickable span, tinted by setForegroundColor. The text
        // before and after it stays plain.
        SpanUtils.with(findViewById<TextView>(R.id.permission_text))
            .append("您可以在")
            .append("《隐私政策》").setClickSpan {
                BaseWebViewActivity.start(
                    this, "隐私政策", URLConstant.privacyPolicy
                )
            }.setForegroundColor(Color.parseColor("#58ADFF"))
            .append("中了解到权限的详细应用说明")
            .create()
    }

    override fun rxCall(event: RxBusEvent) {
        // Other event codes are ignored on this screen.
        when (event.what) {
            // 刷新隐私锁开关状态
            2009 -> {
                setLockScreen()
            }
        }
    }

    /**
     * Permission state is read again on every resume, not once in initView, so revoking or
     * granting in system settings shows up on return.
     */
    override fun onResume() {
        super.onResume()
        // 相机
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            findViewById<ImageView>(R.id.camera_switch_icon).setImageResource(R.mipmap.ic_switch_open)
        } else {
            findViewById<ImageView>(R.id.camera_switch_icon).setImageResource(R.mipmap.ic_switch_close)
        }
        // 媒体文件
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            findViewById<ImageView>(R.id.photo_switch_icon).setImageResource(R.mipmap.ic_switch_open)
        } else {
            findViewById<ImageView>(R.id.photo_switch_icon).setImageResource(R.mipmap.ic_switch_close)
        }
        // 定位
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            findViewById<ImageView>(R.id.position_switch_icon).setImageResource(R.mipmap.ic_switch_open)
        } else {
            findViewById<ImageView>(R.id.position_switch_icon).setImageResource(R.mipmap.ic_switch_close)
        }
        // 麦克风
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            findViewById<ImageView>(R.id.record_switch_icon).setImageResource(R.mipmap.ic_switch_open)
        } else {
            findViewById<ImageView>(R.id.record_switch_icon).setImageResource(R.mipmap.ic_switch_close)
        }
    }

    private fun setLockScreen() {
        val isSwitchOpen = SPUtils.getBoolean(this, "lock_screen", false)
        if (isSwitchOpen) {
            findViewById<ImageView>(R.id.unlock_switch_icon).setImageResource(R.mipmap.ic_switch_open)
        } else {
            findViewById<ImageView>(R.id.unlock_switch_icon).setImageResource(R.mipmap.ic_switch_close)
        }
    }

    private fun setTargetedPush() {
        val isSwitchOpen = SPUtils.getBoolean(this, "targeted_push", true)
        if (isSwitchOpen) {
            findViewById<ImageView>(R.id.push_switch_icon).setImageResource(R.mipmap.ic_switch_open)
        } else {
            findViewById<ImageView>(R.id.push_switch_icon).setImageResource(R.mipmap.ic_switch_close)
        }
    }

    /**
     * Wraps a lambda in a ClickableSpan. The inner call resolves to SpanUtils' own overload that
     * takes a ClickableSpan, so it does not recurse. Overriding updateDrawState without calling
     * super skips ClickableSpan's default link colour and underline, and leaves a transparent
     * background.
     */
    private fun SpanUtils.setClickSpan(body: (view: View) -> Unit): SpanUtils {
        return setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                body(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.bgColor = Color.TRANSPARENT
                ds.isLinearText = false
            }
        })
    }


}
