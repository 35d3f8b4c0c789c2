package com.zhy.qianyan.shorthand.main.activity

import android.content.Context
import android.content.Intent
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt

/**
 * 首页
 */
class MainActivity : BaseActivityKt() {
    companion object {
        /**
         * 已有首页时回到它，并关闭其上的页面
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
    }
}
