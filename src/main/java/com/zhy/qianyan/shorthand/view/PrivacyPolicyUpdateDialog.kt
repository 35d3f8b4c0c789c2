/*
 * Shows a dialog about updated terms that can only be closed through its two image buttons, using
 * a title and body text supplied by the caller. Cancel finishes every tracked activity and kills
 * the process. Confirm only runs the caller's callback and dismisses. Unlike the first-consent
 * dialog, it stores no flag itself, so recording the acceptance is left to the callback. A bottom
 * line built with SpanUtils links to the service terms and the privacy policy through web page
 * activities.
 */
package com.zhy.qianyan.shorthand.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.manager.ActivityManager

/**
 * @Description: 用户协议更新
 */
class PrivacyPolicyUpdateDialog(
    context: Context,
    private val title:String,
    private val content:String,
    private val body: () -> Unit,
) :
    Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_policy_update)
        // Not cancelable, so the back key and outside touches cannot close the dialog without a
        // choice.
        setCancelable(false)

        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            // 直接关闭app
            ActivityManager.getInstance().finishAllActivity()
            // Ending the process right after finishing the activities makes declining the update
            // exit the app.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            // The callback runs before dismiss, while the dialog is still showing.
            body.invoke()
            dismiss()
        }

        // The title and content are plain text, so any markup in these strings is shown as
        // written.
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content

        // 去掉点击后的背景颜色
        val tvBottom = findViewById<TextView>(R.id.tvBottom)
        // A transparent highlight removes the background flash when a link in the bottom line is
        // tapped.
        tvBottom.highlightColor = Color.TRANSPARENT

        // Each span and color call styles only the most recent append, which here is each
        // bracketed title.
        SpanUtils.with(findViewById(R.id.tvBottom))
            .append("详细内容请查看浅言")
            .append("《浅言服务条款》")
            .setClickSpan {
                BaseWebViewActivity.start(context, "浅言速记版服务条款", URLConstant.termsService)
            }
            .setForegroundColor(Color.parseColor("#58ADFF"))
            .append("和")
            .append("《隐私政策》")
            .setClickSpan {
                BaseWebViewActivity.start(context, "隐私政策", URLConstant.privacyPolicy)
            }
            .setForegroundColor(Color.parseColor("#58ADFF"))
            .append("。")
            .create()
    }

    /**
     * Turns a lambda into a ClickableSpan whose receiver is the tapped view.
     */
    private fun SpanUtils.setClickSpan(body: View.() -> Unit): SpanUtils {
        return this.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.body()
            }

            // Not calling super skips the default link color and underline, so the link keeps the
            // blue set by setForegroundColor.
            override fun updateDrawState(ds: TextPaint) {
                ds.bgColor = Color.TRANSPARENT // 去掉背景
                ds.isLinearText = false
            }
        })
    }

}
