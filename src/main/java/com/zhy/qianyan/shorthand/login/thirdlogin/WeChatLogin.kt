/*
 * Runs WeChat authorization through the WeChat open SDK, using a single shared instance. login
 * sends an auth request, and the intent that WeChat calls back with must be passed to
 * handleIntent. onResp then posts the returned auth code on RxBus as event 2005 for subscribers.
 */
package com.zhy.qianyan.shorthand.login.thirdlogin

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.constant.ThirdPartyKey
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent

/**
 * <p>
 *    Description ：微信登录
 * </p>
 *
 */
class WeChatLogin private constructor(private val mContext: Context) : IWXAPIEventHandler {

    /**
     * Built on first use by login or handleIntent from the application context, and registered
     * with the app id before any request is sent.
     */
    private val mApi by lazy {
        WXAPIFactory.createWXAPI(
            MainApplication.mContext,
            ThirdPartyKey.WECHAT_APPID,
            true
        ).apply {
            registerApp(ThirdPartyKey.WECHAT_APPID)
        }
    }

    fun login() {
        if (!mApi.isWXAppInstalled) {
            ToastUtil.showShort(mContext, "您还未安装微信客户端~")
            return
        }
        // Asks for the user-info scope; the answer arrives later through onResp, not as a return
        // value.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        mApi.sendReq(req)
    }

    fun handleIntent(intent: Intent) {
        mApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp) {
        resp.let {
            // Responses with a non-OK error code are dropped without notice, and so are successful
            // responses of other types.
            if (it.errCode == BaseResp.ErrCode.ERR_OK) {
                if (it is SendAuth.Resp) {
                    // 2005: WeChat login result event
                    RxBus.getDefault().post(RxBusEvent(2005, it.code))
                }
            }
        }
    }

    companion object {

        @Volatile
        private var sInstance: WeChatLogin? = null

        /**
         * @return 单例
         */
        fun getInstance(context: Context): WeChatLogin {
            // Double-checked locking: only the first call's application context is kept, and later
            // contexts are ignored.
            return sInstance ?: synchronized(this) {
                sInstance ?: WeChatLogin(context.applicationContext).also { sInstance = it }
            }
        }

    }

}
