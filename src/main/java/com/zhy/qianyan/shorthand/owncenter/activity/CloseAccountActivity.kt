/*
 * Handles the first step of account closing: it shows the closing rules in a WebView and asks the
 * user to tick an agreement before continuing to CloseAccountReasonActivity. mChoose is the only
 * state. Tapping the tick image flips it and swaps both the tick icon and the bottom button's
 * enabled or disabled artwork. The bottom button refuses to continue, with a toast, while the flag
 * is false. When the user does continue, this activity finishes, so pressing back on the reason
 * screen does not return here.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.view.CustomTitleBar

class CloseAccountActivity : BaseActivityKt() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CloseAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Records whether the agreement is ticked, starting false each time the activity is created;
     * the bottom button reads it as its gate.
     */
    private var mChoose = false

    override fun getLayoutId() = R.layout.activity_close_account

    override fun initView() {
        findViewById<CustomTitleBar>(R.id.toolbar).apply {
            setTitle("申请账号注销")
            setOnTitleBarClickListener({
                finish()
            })
        }
        findViewById<WebView>(R.id.webView).apply {
            settings.apply {
                // JavaScript is enabled for the rules page, and LOAD_CACHE_ELSE_NETWORK serves a
                // cached copy even if stale, going to the network only when no cache exists.
                javaScriptEnabled = true
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            loadUrl(URLConstant.closeAccountRule)
        }
        // 底部按钮
        val ivBottomW = ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(32f)
        // The width is the screen width minus 32dp in pixels, and the height is that width times a
        // fixed factor, e.g. a width of 1048 px gives (1048 * 0.11890244).toInt() = 124 px.
        ScreenUtils.setViewWidth(findViewById(R.id.ivBottom), ivBottomW)
        ScreenUtils.setViewHeight(
            findViewById(R.id.ivBottom),
            (ivBottomW * 0.11890244f).toInt()
        )
        findViewById<TextView>(R.id.tvNotice).setOnClickListener {
            BaseWebViewActivity.start(this, "注销须知", URLConstant.closeAccountNotice)
        }
        findViewById<ImageView>(R.id.ivChoose).setOnClickListener {
            // The flag flips first and both images are then redrawn from it, so the icon and the
            // button art always match mChoose.
            mChoose = !mChoose
            if (mChoose) {
                findViewById<ImageView>(R.id.ivChoose)
                    .setImageResource(R.mipmap.ic_close_account_choose)
                findViewById<ImageView>(R.id.ivBottom)
                    .setImageResource(R.mipmap.bg_close_account_btn_enable)
            } else {
                findViewById<ImageView>(R.id.ivChoose)
                    .setImageResource(R.mipmap.ic_close_account_not_choose)
                findViewById<ImageView>(R.id.ivBottom)
                    .setImageResource(R.mipmap.bg_close_account_btn_disable)
            }
        }
        findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
            // If the box is unticked, a toast appears and the user stays on this screen.
            if (!mChoose) {
                ToastUtil.showShort(this, "请确认您已阅读并同意《注销须知》~")
                return@setOnClickListener
            }
            // Finishing right after starting the next screen removes this screen from the back
            // stack.
            CloseAccountReasonActivity.start(this)
            finish()
        }
    }

}
