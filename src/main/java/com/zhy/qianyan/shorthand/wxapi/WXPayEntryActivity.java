/*
 * Handles the intent both when the activity is created and when one is delivered to a running
 * instance: each time the WeChat API parses it and calls onReq or onResp on this activity, and the
 * activity then finishes.
 */
package com.zhy.qianyan.shorthand.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.qianyan.pay.PayManager;
import com.zhy.qianyan.shorthand.constant.ThirdPartyKey;
import com.zhy.qianyan.shorthand.module.AliPayModule;
import com.zhy.qianyan.shorthand.module.WXPayModule;
import com.zhy.qianyan.shorthand.utils.Keys;
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus;
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent;

/**
 * 微信支付回调页：WeChat starts it with the pay response, which goes to JavaScript (wechatPayResult) when
 * the React side asked for the payment, else is posted as event 1001 for the upgrade screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The API object is created per intent with the app id, and handleIntent routes the parsed
        // message to this handler.
        WXAPIFactory.createWXAPI(this, ThirdPartyKey.WECHAT_APPID, true).handleIntent(intent, this);
        // Finishes whatever the response was, so the activity does not stay open.
        finish();
    }

    /**
     * Incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; other response types are dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && PayManager.INSTANCE.isFromRn()) {
            WritableMap params = Arguments.createMap();
            params.putInt("errCode", resp.errCode);
            params.putString("errStr", resp.errStr);
            // The WeChat error code and string are passed through unchanged.
            AliPayModule.sendTransMisson(WXPayModule.mReactContext, Keys.WECHAT_PAY_RESULT, params);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The whole response object travels with the event.
            RxBus.getDefault().post(new RxBusEvent(1001, resp));
        }
    }
}
