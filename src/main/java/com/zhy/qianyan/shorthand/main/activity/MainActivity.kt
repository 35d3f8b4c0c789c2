/*
 * Home screen showing the user's nickname, with links to the diary and bill lists and editors, the
 * own-center page and the reward-video page. refresh() asks MainViewModel for user info, banner
 * type, base parameters and module red dots, and starts diary and bill sync. initObserver applies
 * each LiveData result to the views or to UserAccount. refresh runs from initData, again from
 * onNewIntent when start() brings back the existing instance, and on several RxBus events. The
 * base-parameter result drives the privacy-policy check, which keeps the agreed policy text in
 * SPUtils.
 */
package com.zhy.qianyan.shorthand.main.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.ContentListActivity
import com.zhy.qianyan.shorthand.activity.RewardVideoActivity
import com.zhy.qianyan.shorthand.bean.BaseParamBean
import com.zhy.qianyan.shorthand.bill.BillManager
import com.zhy.qianyan.shorthand.bill.activity.EditBillActivity
import com.zhy.qianyan.shorthand.bean.ModuleRedDotBean
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.activity.EditDiaryActivity
import com.zhy.qianyan.shorthand.main.viewmodel.MainViewModel
import com.zhy.qianyan.shorthand.manager.DownloadAppManagerKt
import com.zhy.qianyan.shorthand.owncenter.activity.OwnCenterActivity
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.PrivacyPolicyUpdateDialog

/**
 * 首页
 */
class MainActivity : BaseActivityKt() {
    companion object {
        private const val KEY_PRIVACY_POLICY = "key_privacy_policy"

        /**
         * 已有首页时回到它，并关闭其上的页面
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // CLEAR_TOP together with SINGLE_TOP finishes the activities above an existing
            // instance and delivers the intent to its onNewIntent, rather than creating a second
            // home screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    private val mViewModel: MainViewModel by viewModels()
    /**
     * Holds the latest red-dot result so both own-center click handlers can pass it on. It is null
     * until getModuleRedDot first succeeds.
     */
    private var mModuleRedDotBean: ModuleRedDotBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // Shows the nickname cached in UserAccount right away, before any getUserInfo response
        // arrives.
        showUser()
        // 未登录时点击昵称去登录
        findViewById<TextView>(R.id.tvName).setOnClickListener {
            if (UserAccount.instance.isAnonymousAccount) LoginActivity.start(this)
            else OwnCenterActivity.start(this, mModuleRedDotBean)
        }
        findViewById<View>(R.id.llOwnCenter).setOnClickListener { OwnCenterActivity.start(this, mModuleRedDotBean) }
        // The second argument selects the list: 0 opens diaries here and 1 opens bills below.
        findViewById<View>(R.id.tvDiaryList).setOnClickListener { ContentListActivity.start(this, 0) }
        findViewById<View>(R.id.tvWriteDiary).setOnClickListener { EditDiaryActivity.start(this) }
        findViewById<View>(R.id.tvBillList).setOnClickListener { ContentListActivity.start(this, 1) }
        findViewById<View>(R.id.tvRecordBill).setOnClickListener { EditBillActivity.start(this) }
        findViewById<View>(R.id.tvRewardVideo).setOnClickListener { RewardVideoActivity.start(this) }
    }

    override fun initData() {
        refresh()
        DownloadAppManagerKt.getInstance(this).checkVersion()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 登录、注销后回到首页时刷新
        refresh()
    }

    private fun refresh() {
        val account = UserAccount.instance
        // Only signed-in accounts request a profile; anonymous accounts skip the call.
        if (!account.isAnonymousAccount) {
            mViewModel.getUserInfo(account.userId)
        }
        showUser()
        // 拉取并推送浅记、账单（未登录或无网络时不同步）
        DiaryManager.instance.doAllDiarySync()
        BillManager.getInstance().doAllBillSync()
        mViewModel.getBannerType(if (account.isFirstLogin) 1 else 0)
        mViewModel.getBaseParam()
        // Module codes go as one comma-separated string. The observer reads only the MSG entry of
        // the result.
        mViewModel.getModuleRedDot("MSG,COMMENT")
    }

    override fun initObserver() {
        mViewModel.getUserInfoSuccessLiveData.observe(this) {
            // The account can turn anonymous between request and response. This check keeps such a
            // late result from being written into UserAccount.
            if (!UserAccount.instance.isAnonymousAccount) {
                UserAccount.instance.userInfoUpdate(it)
                showUser()
            }
        }
        mViewModel.getBannerTypeSuccessLiveData.observe(this) {
            // The remaining count is saved whatever banner type comes back, before the visibility
            // is set.
            UserAccount.instance.remainWatchVideo = it.remainWatchVideo
            // 横幅类型 1：看激励视频
            findViewById<View>(R.id.tvRewardVideo).visibility = if (it.result == 1) View.VISIBLE else View.GONE
        }
        mViewModel.getBaseParamSuccessLiveData.observe(this) {
            checkPrivacyPolicy(it.result)
        }
        mViewModel.getModuleRedDotSuccessLiveData.observe(this) {
            // Stored even when no dot is shown, because the click handlers pass it to
            // OwnCenterActivity.
            mModuleRedDotBean = it
            val msg = it.result.MSG
            val read = SPUtils.getString(this, "key_module_red_dot_refresh_time")
            // The dot shows only when the server flags MSG and its refreshTime differs from the
            // saved one. For example, server "T2" with saved "T1" shows the dot, while saved "T2"
            // hides it.
            showRedDot(msg.showRedDot == 1 && msg.refreshTime != read)
        }
    }

    override fun rxCall(event: RxBusEvent) {
        when (event.what) {
            // 消息红点已读
            2011 -> showRedDot(false)
            // 资料修改、扩容、注销登录、观看激励视频
            2007, 2008, 2010, 2012 -> refresh()
        }
    }

    private fun showUser() {
        val account = UserAccount.instance
        findViewById<TextView>(R.id.tvName).text =
            if (account.isAnonymousAccount) "未登录" else account.nickName
    }

    private fun showRedDot(show: Boolean) {
        findViewById<View>(R.id.ivRedDot).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 隐私政策有更新时弹窗，同意后记下新内容；首次获取时只记下
     */
    private fun checkPrivacyPolicy(result: BaseParamBean.Result) {
        // Title and body are compared as one string, so a change to either counts as an update.
        val policy = result.privacyTitle + "\n" + result.privacyContent
        val agreed = SPUtils.getString(this, KEY_PRIVACY_POLICY)
        // An empty stored value is treated as the first fetch, so no dialog is shown.
        if (agreed.isEmpty()) {
            SPUtils.put(this, KEY_PRIVACY_POLICY, policy)
        } else if (agreed != policy) {
            PrivacyPolicyUpdateDialog(this, result.privacyTitle, result.privacyContent) {
                // The text is saved only from the dialog callback. Until that runs, the stored
                // text still differs, and the next refresh shows the dialog again.
                SPUtils.put(this, KEY_PRIVACY_POLICY, policy)
            }.show()
        }
    }
}
