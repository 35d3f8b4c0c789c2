/*
 * Shows a privacy consent dialog that can only be closed through its two image buttons. Cancel
 * finishes every activity the ActivityManager tracks and then kills the process. Confirm clears
 * the "show privacy policy" flag in MainApplication and in shared preferences, runs the caller's
 * callback and dismisses. The body text is built with SpanUtils from plain and linked segments,
 * and each link opens a web page activity through the private setClickSpan extension.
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
import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.manager.ActivityManager
import com.zhy.qianyan.shorthand.utils.SPUtils

/**
 * @Description: 用户协议
 */
class PrivacyPolicyDialog(
    context: Context,
    private val body: () -> Unit = {}
) :
    Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_policy)
        // Not cancelable, so the back key and outside touches leave the dialog open and the user
        // must choose one button.
        setCancelable(false)

        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            // 直接关闭app
            ActivityManager.getInstance().finishAllActivity()
            // The process is killed after all activities are finished, so the app exits completely
            // without recording consent.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            // Both the in-memory flag and the stored preference are cleared before the callback
            // runs, so the callback already sees consent as given.
            MainApplication.showPrivacyPolicy = false
            SPUtils.put(context, "show_privacy_policy_dialog", false)
            // The callback runs before dismiss, while the dialog is still showing.
            body.invoke()
            dismiss()
        }

        // 去掉点击后的背景颜色
        val tvContent = findViewById<TextView>(R.id.tvContent)
        // A transparent highlight stops a tapped link from flashing a selection background.
        tvContent.highlightColor = Color.TRANSPARENT

        // Each setClickSpan and setForegroundColor call applies to the segment appended just
        // before it, so only the two bracketed titles become blue links.
        SpanUtils.with(findViewById(R.id.tvContent))
            .append("我们非常重视您的个人信息和隐私保护，请认真阅读浅言速记版")
            .append("《服务条款》")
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
            .append("内容，点击“同意”则表示您同意以上协议内容并可开始使用浅言，谢谢！")
            .create()
    }

    // Wraps a lambda in a ClickableSpan and passes it to SpanUtils' own overload; the clicked view
    // becomes the lambda's receiver.
    private fun SpanUtils.setClickSpan(body: View.() -> Unit): SpanUtils {
        return this.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.body()
            }

            // super is not called, so the default link color and underline are not applied and the
            // color comes only from setForegroundColor.
            override fun updateDrawState(ds: TextPaint) {
                ds.bgColor = Color.TRANSPARENT // 去掉背景
                ds.isLinearText = false
            }
        })
    }

}
