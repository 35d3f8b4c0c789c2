/*
 * Shows the result screen after a diary is stored, choosing its texts and an optional cloud dialog
 * from the type passed in through start. start puts the type into the launch intent, getLayoutId
 * reads it into mType, and initView then sizes the upgrade banner, sets the titles and decides
 * whether to open DiaryCloudDialog. Tapping the banner sends an anonymous user to login and anyone
 * else to the upgrade payment screen, and closes this screen in both cases.
 */
package com.zhy.qianyan.shorthand.diary.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.diary.view.DiaryCloudDialog
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.pay.activity.PayUpgradeActivity
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomTitleBar

/**
 * 描述:发布结果界面
 */
class PublishDiaryResultActivity : BaseActivityKt() {

    /**
     * 结果类型，3为自动存储成功
     */
    private var mType = 0
    companion object {
        private const val KEY_TYPE = "key_type"
        /**
         * Any type other than 1, 2 or 3, including the default 0, gets the local-save texts and no
         * dialog.
         */
        fun start(context: Context, type: Int = 0) {
            val intent = Intent(context, PublishDiaryResultActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * parseIntent is called here because mType has to be set before initView reads it.
     */
    override fun getLayoutId(): Int {
        parseIntent()
        return R.layout.activity_publish_diary_result
    }

    override fun initView() {
        val toolbar = findViewById<CustomTitleBar>(R.id.toolbar)
        toolbar.setTitle("浅记存储")
        toolbar.setMenuName("完成")
        // Both the back action and the "完成" menu only close the screen.
        toolbar.setOnTitleBarClickListener({
            finish()
        }, { finish() })
        // The banner takes half the screen width less 50dp and keeps a 124:60 ratio; on a 1080px
        // screen at density 3 that is (1080 - 150) / 2 = 465 wide and 465 * 60 / 124 = 225 high.
        val itemWidth =
            ((ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(50f)) / 2f).toInt()
        ScreenUtils.setViewWidth(findViewById(R.id.ivUpgrade), itemWidth)
        ScreenUtils.setViewHeight(findViewById(R.id.ivUpgrade), (itemWidth * (60f / 124f)).toInt())
        if (mType == 3) {
            findViewById<TextView>(R.id.tvTitle1).text = "自动存储成功"
            findViewById<TextView>(R.id.tvTitle2).visibility = View.VISIBLE
            // expireTime is treated as milliseconds and shown as a yyyy-MM-dd date.
            val endTime = UserAccount.instance.expireTime
            findViewById<TextView>(R.id.tvTitle2).text =
                "有效期至" + TimeUtils.millis2String(endTime, "yyyy-MM-dd")
            findViewById<TextView>(R.id.tvBottom).text = "--  升级存储时长  --"
        } else {
            findViewById<TextView>(R.id.tvTitle1).text = "成功保存到手机本地"
            findViewById<TextView>(R.id.tvTitle3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBottom).text = "--  选择云端存储方式  --"
        }
        findViewById<ImageView>(R.id.ivUpgrade).setOnClickListener { v -> onUpgradeClick(v) }
        // Types 1 and 2 keep the local-save texts but always open the dialog, while type 3 opens
        // it only when the account is almost expired.
        when(mType){
            1->{
                val dialog = DiaryCloudDialog(this,2)
                dialog.show()
            }
            2->{
                val dialog = DiaryCloudDialog(this,3)
                dialog.show()
            }
            3->{
                if(UserAccount.instance.isAlmostExpired){
                    val dialog = DiaryCloudDialog(this,1)
                    dialog.show()
                }
            }
        }
    }

    private fun onUpgradeClick(v: View) {
        if (UserAccount.instance.isAnonymousAccount) { //未登录
            LoginActivity.start(this)
        } else {//已登录
            PayUpgradeActivity.start(this)
        }
        // The screen closes whether login or payment was opened.
        finish()
    }

    private fun parseIntent() {
        mType = intent.getIntExtra(KEY_TYPE, 0)
    }

    /**
     * Bus events are ignored on this screen.
     */
    override fun rxCall(event: RxBusEvent) {}
}
