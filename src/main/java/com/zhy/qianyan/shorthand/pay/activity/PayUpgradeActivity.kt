/*
 * Shows the user's storage usage and a paid storage upgrade, then runs the purchase through WeChat
 * Pay or Alipay. On start it requests the upgrade config and fills in the price texts. Tapping
 * either upgrade image creates an order for the chosen channel, and the order's success result
 * hands its prepay JSON to the WeChat or Alipay path. The WeChat outcome comes back through rxCall
 * and the Alipay outcome from PayTask on a background thread; on success both call
 * checkStorageOrder. A confirmed order updates UserAccount locally, redraws the storage info and
 * posts an RxBus event.
 */
package com.zhy.qianyan.shorthand.pay.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.bean.StorageOrderBean
import com.zhy.qianyan.shorthand.bean.StorageUpgradeConfigBean
import com.zhy.qianyan.shorthand.constant.ThirdPartyKey
import com.zhy.qianyan.shorthand.databinding.ActivityPayUpgradeBinding
import com.zhy.qianyan.shorthand.owncenter.view.AddStorageDateDialog
import com.zhy.qianyan.shorthand.pay.viewmodel.PayViewModel
import com.zhy.qianyan.shorthand.utils.ChannelUtils
import com.zhy.qianyan.shorthand.utils.PayResult
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.toRMB
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.CustomTitleBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PayUpgradeActivity : BaseActivityKt() {
    private var mDataBinding: ActivityPayUpgradeBinding? = null
    private val mViewModel: PayViewModel by viewModels()
    /**
     * Original x of tvNum, captured once after the first layout so that later calls to
     * initStorageInfo offset from the same base instead of stacking offsets.
     */
    private var mTvNumX = 0f
    /**
     * Set from the created order so that rxCall can check the WeChat payment with the server;
     * stays empty until an order succeeds.
     */
    private var mOrderCode = ""
    /**
     * True selects WeChat Pay, false selects Alipay. It defaults to WeChat and also decides the
     * channel code sent in createOrder.
     */
    private var mChooseWechatPay = true
    /**
     * Sheets added per purchased book, copied from the config. It stays 0 if the config request
     * failed, so a confirmed order then adds no sheets locally.
     */
    private var mSheetNumIncrease = 0

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PayUpgradeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_upgrade
    }

    override fun initView() {
        // The two binding flags are always set as opposites, so exactly one payment option shows
        // as chosen.
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.run {
            lifecycleOwner = this@PayUpgradeActivity
            chooseWechatPay = mChooseWechatPay
            chooseAliPay = !mChooseWechatPay
        }

        findViewById<CustomTitleBar>(R.id.toolbar).run {
            setTitle("付费升级，永久保存")
            setMenuName("存储明细")
            setTitleBarBackgroundColor(Color.parseColor("#00FFFFFF"))
            setOnTitleBarClickListener({
                finish()
            }, {
                StorageDetailActivity.start(this@PayUpgradeActivity)
            })
        }

        // The banner fills the screen width less 32dp, and its height keeps a fixed ratio to that
        // width; for example, a 1000px-wide banner gets 118px after truncation by toInt.
        val width = ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(32f)
        ScreenUtils.setViewWidth(findViewById(R.id.ivBottom), width)
        ScreenUtils.setViewHeight(findViewById(R.id.ivBottom), (width * 0.11890244f).toInt())

        findViewById<ConstraintLayout>(R.id.clWechatPay).setOnClickListener {
            mChooseWechatPay = true
            mDataBinding?.run {
                chooseWechatPay = true
                chooseAliPay = !mChooseWechatPay
            }
        }

        findViewById<ConstraintLayout>(R.id.clAliPay).setOnClickListener {
            mChooseWechatPay = false
            mDataBinding?.run {
                chooseWechatPay = false
                chooseAliPay = !mChooseWechatPay
            }
        }

        // Reads the cached account values so the screen shows usage before any request returns.
        val bookNum = UserAccount.instance.bookNum
        val usedNum = UserAccount.instance.usedNum
        val sheetNum = UserAccount.instance.sheetNum
        val expireTime = UserAccount.instance.expireTime
        initStorageInfo(bookNum, sheetNum, usedNum, expireTime)

        // Both the bottom banner and the try-upgrade image start the same order flow.
        findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
            createOrder()
        }

        findViewById<ImageView>(R.id.ivStorageTryUpgrade).setOnClickListener {
            createOrder()
        }
    }

    override fun rxCall(event: RxBusEvent) {
        // Only event 1001 is handled, and its object is cast to BaseResp. On success the stored
        // mOrderCode is checked with the server, and the loading dialog stays open until that
        // check's observer fires.
        if (event.what == 1001) {
            when ((event.`object` as BaseResp).errCode) {
                //支付成功
                BaseResp.ErrCode.ERR_OK -> {
                    mViewModel.checkStorageOrder(mOrderCode)
                }
                //用户取消
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    hideDialogLoading()
                    ToastUtil.showShort(this, "取消支付")
                }
                //支付失败
                else -> {
                    hideDialogLoading()
                    ToastUtil.showShort(this, "支付失败")
                }
            }
        }
    }

    /**
     * Fills the usage texts and progress bar, then positions tvNum over the end of the bar's fill
     * after layout, because widths are only known once the views are measured.
     */
    private fun initStorageInfo(bookNum: Int, sheetNum: Int, usedNum: Int, expireTime: Long) {
        findViewById<TextView>(R.id.tvStorageFree).text =
            "可用空间:  ${bookNum}本/${sheetNum}篇"
        findViewById<TextView>(R.id.tvStorageDate).text =
            "存储时长：  有效期至${TimeUtils.millis2String(expireTime, "yyyy-MM-dd")}"
        findViewById<TextView>(R.id.tvNum).text = "$usedNum"
        findViewById<ProgressBar>(R.id.progressBar).max = sheetNum
        findViewById<ProgressBar>(R.id.progressBar).progress = usedNum
        // Example: a bar width of 600px with usedNum 30 and sheetNum 100 moves tvNum to its base x
        // plus 180px, minus half its own width, which centres it on the edge of the fill.
        findViewById<ProgressBar>(R.id.progressBar).post {
            if (mTvNumX == 0f)
                mTvNumX = findViewById<TextView>(R.id.tvNum).x
            findViewById<TextView>(R.id.tvNum).x = mTvNumX + findViewById<ProgressBar>(
                R.id.progressBar
            ).width * (usedNum.toFloat() / sheetNum) - findViewById<TextView>(R.id.tvNum).width / 2
        }
    }

    private fun initPayInfo(config: StorageUpgradeConfigBean) {
        // rmb is in fen and the increases are months. For example, rmb 1990 with first_increase 24
        // shows 19.90, 2 years and 9.95 per year.
        mSheetNumIncrease = config.result.sheet_num_increase
        findViewById<TextView>(R.id.tvPayAmount).text = config.result.rmb.toLong().toRMB()
        findViewById<TextView>(R.id.tvPayYear).text =
            "永久存储${config.result.first_increase / 12}年"
        findViewById<TextView>(R.id.tvPayRemark1).text =
            "*一本可存储${config.result.sheet_num_increase}篇浅记"
        findViewById<TextView>(R.id.tvPayRemark2).text =
            "*每付费购买1本，存储时长额外延长${config.result.each_increase / 12}年"
        // first_increase / 12 is integer division, so 18 months count as 1 year and the yearly
        // average is computed against that whole number.
        findViewById<TextView>(R.id.tvYearAverage).text =
            "仅￥${config.result.rmb.toFloat() / 100 / (config.result.first_increase / 12)}/年"
    }

    override fun initData() {
        // The loading dialog stays up until either config observer fires.
        showDialogLoading()
        mViewModel.getStorageUpgradeConfig()
    }

    override fun initObserver() {
        // observe result
        mViewModel.run {
            getStorageUpgradeConfigSuccessLiveData.observe(this@PayUpgradeActivity) {
                hideDialogLoading()
                initPayInfo(it)
            }
            getStorageUpgradeConfigFailLiveData.observe(this@PayUpgradeActivity) {
                hideDialogLoading()
            }

            createStorageOrderSuccessLiveData.observe(this@PayUpgradeActivity) { orderBean ->
                mOrderCode = orderBean.result.orderCode
                // The value of mChooseWechatPay at the moment the order result arrives picks the
                // payment path.
                if (mChooseWechatPay) {
                    wechatPay(orderBean)
                } else
                    aliPay(orderBean)
            }
            createStorageOrderFailLiveData.observe(this@PayUpgradeActivity) {
                hideDialogLoading()
            }

            // Reached from either payment path. It closes the loading dialog and shows the added
            // storage time in years, which is the server's month count divided by 12.
            checkStorageOrderSuccessLiveData.observe(this@PayUpgradeActivity) {
                hideDialogLoading()
                AddStorageDateDialog(
                    this@PayUpgradeActivity,
                    true,
                    it.result.storage_time_increase / 12,
                    it.result.overdue_time
                ).show()

                // The local account is updated without refetching: one more book, the configured
                // sheets more, and the expiry date parsed from the server's overdue_time.
                val bookNum = UserAccount.instance.bookNum
                val usedNum = UserAccount.instance.usedNum
                var sheetNum = UserAccount.instance.sheetNum
                UserAccount.instance.setBookNum(bookNum + 1)
                UserAccount.instance.setSheetNum(sheetNum + mSheetNumIncrease)
                // The local sheetNum is advanced separately so that initStorageInfo gets the same
                // total that was written to UserAccount; a purchase leaves usedNum unchanged.
                sheetNum += mSheetNumIncrease
                // overdue_time is parsed with the same yyyy-MM-dd pattern that initStorageInfo
                // uses to format it back.
                val expireTime = TimeUtils.string2Millis(it.result.overdue_time, "yyyy-MM-dd")
                UserAccount.instance.setExpireTime(expireTime)
                initStorageInfo(bookNum + 1, sheetNum, usedNum, expireTime)

                // Notifies other RxBus subscribers with event 2008 after the account has been
                // updated.
                RxBus.getDefault().post(RxBusEvent(2008))
            }
            checkStorageOrderFailLiveData.observe(this@PayUpgradeActivity) {
                hideDialogLoading()
            }
        }
    }

    private fun createOrder() {
        showDialogLoading()
        // Channel code 0 means WeChat and 1 means Alipay for the order request. The loading dialog
        // opened here is closed by a failure observer, a cancel or failure result, or the
        // order-check observer.
        mViewModel.createStorageOrder(if (mChooseWechatPay) 0 else 1, ChannelUtils.getChannel(this))
    }

    private fun wechatPay(orderBean: StorageOrderBean) {
        // Each PayReq field is copied only if its key exists in the prepay JSON, and absent keys
        // leave the field unset. The appid is also written to ThirdPartyKey.WECHAT_APPID; if it is
        // absent, the API is created with an empty id.
        JSONObject(orderBean.result.prepayJson).apply {
            val payReq = PayReq()
            var appID = ""
            if (this.has("appid")) {
                appID = this.getString("appid")
                ThirdPartyKey.WECHAT_APPID = appID
                payReq.appId = appID
            }
            val wxapi: IWXAPI = WXAPIFactory.createWXAPI(this@PayUpgradeActivity, appID, true)
            // Without the client installed, the order stays created but unpaid, and the dialog is
            // closed here.
            if (!wxapi.isWXAppInstalled) {
                hideDialogLoading()
                ToastUtil.showShort(this@PayUpgradeActivity, "您还未安装微信客户端~")
                return
            }
            if (this.has("partnerid")) payReq.partnerId = this.getString("partnerid")
            if (this.has("prepayid")) payReq.prepayId = this.getString("prepayid")
            if (this.has("package")) payReq.packageValue = this.getString("package")
            // The server's code value is passed along as extData.
            if (this.has("code")) payReq.extData = this.getString("code")
            if (this.has("noncestr")) payReq.nonceStr = this.getString("noncestr")
            if (this.has("timestamp")) payReq.timeStamp = this.getString("timestamp")
            if (this.has("sign")) payReq.sign = this.getString("sign")

            // The payment outcome arrives later through rxCall rather than from this call.
            wxapi.sendReq(payReq)
        }
    }

    private fun aliPay(orderBean: StorageOrderBean) {
        // payV2 blocks until the Alipay flow ends, so it runs on the IO dispatcher. The result is
        // handled back on Main, where the views and the view model are touched.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                PayTask(this@PayUpgradeActivity).apply {
                    val payResult = PayResult(payV2(orderBean.result.prepayJson, true))
                    // Unlike the WeChat path, this path takes the order code straight from
                    // orderBean rather than from mOrderCode.
                    val code = getAlipayResultCode(payResult.resultStatus)
                    withContext(Dispatchers.Main) {
                        when (code) {
                            0 -> {
                                mViewModel.checkStorageOrder(orderBean.result.orderCode)
                            }
                            -2 -> {
                                hideDialogLoading()
                                ToastUtil.showShort(this@PayUpgradeActivity, "取消支付")
                            }
                            else -> {
                                hideDialogLoading()
                                ToastUtil.showShort(this@PayUpgradeActivity, "支付失败")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps status strings to 0 (check the order), -2 (cancelled) or -1 (failed). Pending, repeated
     * and unknown statuses all map to 0, so they still trigger checkStorageOrder and let the
     * server result decide; for example, "6002" gives -1 and a failure toast.
     */
    private fun getAlipayResultCode(resultStatus: String): Int {
        return when (resultStatus) {
            "9000" -> 0//支付成功
            "8000" -> 0//支付结果未知，正在处理中
            "4000" -> -1//支付失败
            "5000" -> 0//支付重复请求
            "6001" -> -2//支付中途取消按钮点击
            "6002" -> -1//支付宝网络错误
            "6004" -> 0//支付结果未知，正在处理中
            else -> 0
        }
    }
}
