/*
 * Builds the personal-center screen and switches its header, storage panel and buttons between a
 * signed-out layout and a signed-in layout. initView sizes the images, wires the fixed rows and
 * draws the reminder switch and unsynced-diary bulletin, then calls init to pick a header layout.
 * initData asks the view model for adverts and, for non-anonymous accounts, fresh user info. The
 * observers fill the banner and re-run init when that info arrives. Bus events and the logout
 * button later redraw the header or bulletin through the same helpers.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.activity.BaseWebViewActivity
import com.zhy.qianyan.shorthand.bean.AdvertsBean
import com.zhy.qianyan.shorthand.bean.ModuleRedDotBean
import com.zhy.qianyan.shorthand.diary.DiaryManager
import com.zhy.qianyan.shorthand.diary.DiaryPushHelper
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.owncenter.viewmodel.OwnCenterViewModel
import com.zhy.qianyan.shorthand.pay.activity.PayUpgradeActivity
import com.zhy.qianyan.shorthand.recycle.activity.RecycleBinActivity
import com.zhy.qianyan.shorthand.utils.ApkUtils
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.NotificationUtil
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.StringUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomDialog
import com.zhy.qianyan.shorthand.view.CustomTitleBar

/**
 * 个人中心
 */
class OwnCenterActivity : BaseActivityKt() {

    companion object {
        private const val KEY_RED_DOT = "key_red_dot"
        /**
         * The red-dot bean is put in the intent only when non-null, so parseIntent leaves the
         * field null otherwise.
         */
        fun start(context: Context, moduleRedDotBean: ModuleRedDotBean?) {
            val intent = Intent(context, OwnCenterActivity::class.java)
            if (moduleRedDotBean != null) {
                intent.putExtra(KEY_RED_DOT, moduleRedDotBean)
            }
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_right
            )
        }
    }

    /**
     * Filled from the launch intent. Stays null when no bean was passed, which turns the message
     * red dot off at setup.
     */
    private var mModuleRedDotBean: ModuleRedDotBean? = null
    /**
     * Caches the counter's x position from its first layout, so later passes offset from that base
     * instead of stacking shifts.
     */
    private var mTvNumX = 0f
    private val mViewModel: OwnCenterViewModel by viewModels()

    /**
     * parseIntent runs here so the red-dot bean is already read when this method is asked for the
     * layout. initView relies on that field.
     */
    override fun getLayoutId(): Int {
        parseIntent()
        return R.layout.activity_own_center
    }

    override fun initView() {
        findViewById<CustomTitleBar>(R.id.toolbar).apply {
            setTitle("个人中心")
            setMenuImg(R.mipmap.ic_msg_notice)
            // The null-safe chain makes a missing bean count as no red dot.
            setRedPot(mModuleRedDotBean?.result?.MSG?.showRedDot == 1)
            setOnTitleBarClickListener({
                finish()
            }, {
                // Saves the message refresh time from the bean under a preference key before the
                // dot is cleared. Nothing is saved when no bean was passed.
                mModuleRedDotBean?.let {
                    SPUtils.put(
                        this@OwnCenterActivity,
                        "key_module_red_dot_refresh_time",
                        it.result.MSG.refreshTime
                    )
                }
                setRedPot(false)
                RxBus.getDefault().post(RxBusEvent(2011))
                NoticeMsgActivity.start(context)
            })
        }
        findViewById<ImageView>(R.id.ivUpgrade).apply {
            // Half the screen width after taking away two 24dp margins. For example, a 1080px
            // screen at 3x density gives (1080 - 144) / 2 = 468px wide.
            val width = ((ScreenUtils.getScreenWidth(this@OwnCenterActivity) - ConvertUtils.dp2px(24 * 2f)) / 2f).toInt()
            ScreenUtils.setViewWidth(this, width)
            // Height follows the width by a fixed ratio: a 468px width gives 226px after
            // truncation.
            ScreenUtils.setViewHeight(this, (width * 0.48387095f).toInt())
        }

        findViewById<Banner<AdvertsBean.Advert, MyBanner>>(R.id.ivBanner).apply {
            // Full width less 32dp, with the height again a fixed fraction of the width.
            val width = ScreenUtils.getScreenWidth(this@OwnCenterActivity) - ConvertUtils.dp2px(32f)
            ScreenUtils.setViewWidth(this, width)
            ScreenUtils.setViewHeight(this, (width * 0.14634146f).toInt())
        }

        findViewById<ImageView>(R.id.ivBottom).apply {
            val width = ScreenUtils.getScreenWidth(this@OwnCenterActivity) - ConvertUtils.dp2px(32f)
            ScreenUtils.setViewWidth(this, width)
            ScreenUtils.setViewHeight(this, (width * 0.11890244f).toInt())
        }

        // Turning the reminder on goes through a confirmation dialog, while turning it off flips
        // the stored flag at once.
        findViewById<ConstraintLayout>(R.id.clRemind).setOnClickListener {
            var remindWriteDiary = SPUtils.getBoolean(this, "remind_write_diary", false)
            if (!remindWriteDiary) {
                CustomDialog.showDialog(
                    this,
                    R.string.remind_hint,
                    R.string.confirm2,
                    R.string.cancel2,
                    object : CustomDialog.DialogListener {
                        override fun onPositiveListener() {
                            // Without notification permission, the user is sent to system settings
                            // and the stored flag stays off. Only with permission granted is the
                            // flag set to true and the switch redrawn.
                            if (!NotificationUtil.isPermissionOpen(this@OwnCenterActivity)) {
                                CustomDialog.showDialog(
                                    this@OwnCenterActivity,
                                    StringUtils.getDialogSpannable(
                                        "请到手机设置为应用打开通知权限",
                                        2,
                                        6
                                    ),
                                    R.string.confirm2,
                                    object : CustomDialog.DialogListener {
                                        override fun onPositiveListener() {
                                            NotificationUtil.openPermissionSetting(this@OwnCenterActivity)
                                        }

                                        override fun onNegativeListener() {

                                        }
                                    },
                                    false,
                                    true
                                )
                            } else {
                                remindWriteDiary = !remindWriteDiary
                                SPUtils.put(
                                    this@OwnCenterActivity,
                                    "remind_write_diary",
                                    remindWriteDiary
                                )
                                setRemind()
                            }
                        }

                        override fun onNegativeListener() {

                        }
                    })
            } else {
                // Already on, so this press stores false and redraws the switch to closed without
                // asking.
                remindWriteDiary = !remindWriteDiary
                SPUtils.put(this, "remind_write_diary", remindWriteDiary)
                setRemind()
            }
        }

        findViewById<ConstraintLayout>(R.id.clPrivacy).setOnClickListener {
            PrivacyActivity.start(this)
        }

        findViewById<ConstraintLayout>(R.id.clHelp).setOnClickListener {
            QuestionsActivity.start(this@OwnCenterActivity)
        }

        findViewById<ConstraintLayout>(R.id.clRecycleBin).setOnClickListener {
            RecycleBinActivity.start(this)
        }

        findViewById<ConstraintLayout>(R.id.clEvaluate).setOnClickListener {
            ApkUtils.launchAppDetail("", this)
        }

        findViewById<ConstraintLayout>(R.id.clAbout).setOnClickListener {
            AboutUsActivity.start(this)
        }

        // Bulletin and reminder are drawn from stored state before init picks the header layout.
        setBulletin()
        setRemind()

        init()
    }

    override fun initData() {
        mViewModel.getAdvertByRegion()
        // Anonymous accounts skip the user-info request, so their header is drawn only from the
        // signed-out layout.
        if (!UserAccount.instance.isAnonymousAccount) {
            mViewModel.getUserInfo(UserAccount.instance.userId)
        }
    }

    override fun initObserver() {
        //获取广告信息
        mViewModel.getAdvertSuccessLiveData.observe(this) { advertsBean ->
            if (!advertsBean.result.isNullOrEmpty()) {
                findViewById<Banner<AdvertsBean.Advert, MyBanner>>(R.id.ivBanner).visibility = View.VISIBLE
                findViewById<Banner<AdvertsBean.Advert, MyBanner>>(R.id.ivBanner).setAdapter(MyBanner(advertsBean.result))
                findViewById<Banner<AdvertsBean.Advert, MyBanner>>(R.id.ivBanner).setOnBannerListener { data, position ->
                    data as AdvertsBean.Advert
                    when (data.url_type) {
                        42 -> {   //app内H5页面
                            BaseWebViewActivity.start(this, data.title, data.url, true)
                        }
                        44 -> {    //升级付费页面
                            PayUpgradeActivity.start(this)
                        }
                        46 -> {  //打开浅言App
                            ApkUtils.launchQianyanApp(this)
                        }
                        else -> {  //跳转到app内的H5
                            // Unlisted link types with an empty url do nothing on tap.
                            if (data.url.isNotEmpty()) {
                                BaseWebViewActivity.start(this, data.title, data.url)
                            }
                        }
                    }
                }
            }
        }
        // 获取用户信息成功
        mViewModel.getUserInfoSuccessLiveData.observe(this) { userInfoBean ->
            UserAccount.instance.userInfoUpdate(userInfoBean)
            // The account is updated first so that init reads the new nickname, avatar and storage
            // counts.
            init()
        }
    }

    override fun rxCall(event: RxBusEvent) {
        when (event.what) {
            // Both events redraw the header from the current account and network state.
            2007, 2008 -> {
                init()
            }

            4005, 4009 -> {
                //处理本地日记显示
                runOnUiThread {
                    hideDialogLoading()
                    setBulletin()
                }
            }

            2012 -> {
                //退出登录
                initNotLogin()
            }
        }
    }

    private fun parseIntent() {
        if (intent.hasExtra(KEY_RED_DOT)) {
            mModuleRedDotBean = intent.getSerializableExtra(KEY_RED_DOT) as ModuleRedDotBean
        }
    }

    private fun init() {
        // A signed-in user without a network connection also gets the signed-out header, so every
        // button then leads to login.
        if (UserAccount.instance.isAnonymousAccount || !NetUtil.isNetworkConnected()) {
            //未登录 ｜ 无网络
            initNotLogin()
        } else {
            //已登录
            initLogined()
        }
    }

    /**
     * Every tappable header view and both large images open login in this state. The storage panel
     * views are hidden and the login image is put on the bottom button.
     */
    private fun initNotLogin() {
        findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.mipmap.icon_avatar)
        findViewById<TextView>(R.id.tvName).text = "登录/注册"
        findViewById<ImageView>(R.id.ivGoUpgrade).visibility = View.GONE
        findViewById<ImageView>(R.id.ivEdit).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<TextView>(R.id.tvNum).visibility = View.GONE
        findViewById<TextView>(R.id.tvNumDesc).visibility = View.GONE
        findViewById<TextView>(R.id.tvExpireTime).visibility = View.GONE
        findViewById<TextView>(R.id.tvUnLoginTips).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivNewUserGift).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBottom).setImageResource(R.mipmap.bg_own_center_btn_login)
        findViewById<ImageView>(R.id.ivSave).setOnClickListener {
            LoginActivity.start(this)
        }
        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            LoginActivity.start(this)
        }
        findViewById<TextView>(R.id.tvName).setOnClickListener {
            LoginActivity.start(this)
        }
        findViewById<TextView>(R.id.tvUnLoginTips).setOnClickListener {
            LoginActivity.start(this)
        }
        findViewById<ImageView>(R.id.ivNewUserGift).setOnClickListener {
            LoginActivity.start(this)
        }
        findViewById<ImageView>(R.id.ivUpgrade).setOnClickListener {
            LoginActivity.start(this)
        }
        findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
            LoginActivity.start(this)
        }
    }

    /**
     * Shows the avatar, nickname and storage usage, and rebinds the same views to edit, upgrade,
     * save and logout actions, replacing the login handlers set in initNotLogin.
     */
    private fun initLogined() {
        Glide.with(this)
            .load(UserAccount.instance.avatar)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.ivAvatar))
        findViewById<TextView>(R.id.tvName).text = UserAccount.instance.nickName
        findViewById<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvNum).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivGoUpgrade).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvNumDesc).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvExpireTime).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvUnLoginTips).visibility = View.GONE
        findViewById<ImageView>(R.id.ivNewUserGift).visibility = View.GONE

        val bookNum = UserAccount.instance.bookNum  //可用空间，本
        val usedNum = UserAccount.instance.usedNum  //可用空间，已用，篇
        val sheetNum = UserAccount.instance.sheetNum  //可用空间，总数，篇

        // The counter shows diaries used, and the bar runs from 0 to the total sheet count, with
        // the used count as progress.
        findViewById<TextView>(R.id.tvNum).text = usedNum.toString()
        findViewById<TextView>(R.id.tvNumDesc).text = "可用空间:  ${bookNum}本/${sheetNum}篇"
        findViewById<ProgressBar>(R.id.progressBar).max = sheetNum
        findViewById<ProgressBar>(R.id.progressBar).progress = usedNum
        // Deferred with post until the bar has been laid out, because its width is still unknown
        // before then.
        findViewById<ProgressBar>(R.id.progressBar).post {
            val tvNum = findViewById<TextView>(R.id.tvNum)
            if (mTvNumX == 0f) {
                mTvNumX = tvNum.x
            }
            // Centres the counter over the filled end of the bar. With a base x of 50, a 600px
            // bar, 30 of 100 used and a 40px-wide counter: 50 + 600 × 0.3 - 20 = 210.
            tvNum.x = mTvNumX + findViewById<ProgressBar>(R.id.progressBar).width *
                    (usedNum.toFloat() / sheetNum) - tvNum.width / 2
        }
        // Expiry time is taken as milliseconds and shown as a year-month-day date.
        findViewById<TextView>(R.id.tvExpireTime).text = "储存时长：有效期至" +
                TimeUtils.millis2String(UserAccount.instance.expireTime, "yyyy-MM-dd")
        findViewById<ImageView>(R.id.ivBottom).setImageResource(R.mipmap.bg_own_center_btn_logout)
        findViewById<ImageView>(R.id.ivSave).setOnClickListener {
            // The loading dialog is shown from the push callback. The 4005/4009 handler in rxCall
            // hides it and refreshes the bulletin.
            DiaryPushHelper.push(this) {
                showDialogLoading()
            }
        }
        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            EditUserInfoActivity.start(this)
        }
        findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            EditUserInfoActivity.start(this)
        }
        findViewById<ImageView>(R.id.ivGoUpgrade).setOnClickListener {
            PayUpgradeActivity.start(this)
        }
        findViewById<ImageView>(R.id.ivUpgrade).setOnClickListener {
            PayUpgradeActivity.start(this)
        }
        //退出登录
        findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
            // The account is logged out before the event is posted and the screen redrawn, so
            // setBulletin sees an anonymous account and hides the bulletin.
            UserAccount.instance.userLogout()
            RxBus.getDefault().post(RxBusEvent(2012))
            setBulletin()
            initNotLogin()
        }
    }

    /**
     * Reads the stored flag, with false as the default, and shows the reminder time and the open
     * switch image only when it is true.
     */
    private fun setRemind() {
        val remindWriteDiary = SPUtils.getBoolean(this, "remind_write_diary", false)
        if (remindWriteDiary) {
            findViewById<TextView>(R.id.tvRemindTime).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivRemindSwitch).setImageResource(R.mipmap.ic_switch_open)
        } else {
            findViewById<TextView>(R.id.tvRemindTime).visibility = View.GONE
            findViewById<ImageView>(R.id.ivRemindSwitch).setImageResource(R.mipmap.ic_switch_close)
        }
    }

    private fun setBulletin() {
        // The bulletin shows only when unsynced diaries exist and the account is not anonymous.
        // With 3 unsynced diaries the text reports 3 local entries not yet in the cloud.
        val num = DiaryManager.instance.getUnSyncedDiaryNum()
        if (num > 0 && !UserAccount.instance.isAnonymousAccount) {
            findViewById<ConstraintLayout>(R.id.clBulletin).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBulletin).text = "您有${num}条本地浅记未存储云端，存在清除风险"
        } else {
            findViewById<ConstraintLayout>(R.id.clBulletin).visibility = View.GONE
        }
    }

    /**
     * The exit animation runs after finishing, mirroring the slide used in start.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    /**
     * Binds each advert page by loading its image url into the holder's image view. Tap handling
     * is set on the banner in initObserver.
     */
    private class MyBanner(data: List<AdvertsBean.Advert>) : BannerImageAdapter<AdvertsBean.Advert>(data) {
        override fun onBindView(
            holder: BannerImageHolder,
            data: AdvertsBean.Advert,
            position: Int,
            size: Int
        ) {
            GlideImageLoader.create(holder.imageView).loadImage(data.img_url)
        }
    }
}
