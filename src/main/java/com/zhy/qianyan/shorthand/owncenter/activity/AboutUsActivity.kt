/*
 * Shows the app's about screen: a title bar that closes the activity, the version name read
 * through ApkUtils, and a set of rows that each open an in-app web page. Every row except the last
 * passes a fixed title and a URLConstant address to BaseWebViewActivity. The last row sends a
 * fixed address out of the app through an implicit ACTION_VIEW intent. Tapping the bottom image
 * opens a CustomShareDialog built around the invite-friends link. initView finds every view by id,
 * so it depends on the layout from getLayoutId already being in place.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.utils.ApkUtils
import com.zhy.qianyan.shorthand.view.CustomShareDialog
import com.zhy.qianyan.shorthand.view.CustomTitleBar

class AboutUsActivity : BaseActivityKt() {

    companion object {

        /**
         * Uses an explicit intent with no extras, since the screen needs no input from its caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, AboutUsActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId() = R.layout.activity_about_us

    override fun initView() {
        findViewById<CustomTitleBar>(R.id.toolbar).apply {
            setTitle("关于我们")
            // The title bar click only finishes this activity, which returns the user to whichever
            // screen started it.
            setOnTitleBarClickListener({
                finish()
            })
        }
        // Shows the version name with a "v" prefix, so a version name of 1.2.0 appears as v1.2.0.
        findViewById<TextView>(R.id.tvVersion).text = "v${ApkUtils.getVersionName(this)}"
        findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
            // A new dialog is built on each tap, sharing the invite-friends URL with a fixed
            // title, description and image address.
            CustomShareDialog(
                this, URLConstant.inviteFriends, "记录美好生活~",
                "记录你的每天生活，倾听自己过完的心声。",
                0,
                "https://cdn.example/h5share/android/logo.jpg",
                ""
            ).showAlert()
        }
        // The rows from here on differ only in the page title and the URLConstant address handed
        // to BaseWebViewActivity.
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            BaseWebViewActivity.start(this, "隐私政策", URLConstant.privacyPolicy)
        }
        findViewById<TextView>(R.id.tvTermsService).setOnClickListener {
            BaseWebViewActivity.start(this, "浅言速记版服务条款", URLConstant.termsService)
        }
        findViewById<TextView>(R.id.tvQualificationCertificate).setOnClickListener {
            BaseWebViewActivity.start(this, "资质证明", URLConstant.qualificationCertificate)
        }
        findViewById<TextView>(R.id.tvPersonalInformation).setOnClickListener {
            BaseWebViewActivity.start(this, "个人信息收集清单", URLConstant.personalInformation)
        }
        findViewById<TextView>(R.id.tvThirdParty).setOnClickListener {
            BaseWebViewActivity.start(this, "第三方SDK收集使用个人信息列表", URLConstant.thirdParty)
        }
        findViewById<TextView>(R.id.tvPermission).setOnClickListener {
            BaseWebViewActivity.start(this, "隐私权限说明", URLConstant.permission)
        }
        findViewById<TextView>(R.id.tvBeian).setOnClickListener {
            // This page opens outside the app, because the implicit ACTION_VIEW intent lets the
            // system choose the handling app.
            val uri = Uri.parse("https://beian.miit.gov.cn/")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

}
