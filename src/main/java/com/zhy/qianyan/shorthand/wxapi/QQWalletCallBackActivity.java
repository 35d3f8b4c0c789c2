/*
 * Receives QQ wallet payment results delivered by intent and forwards them to whoever started the
 * payment, then closes. Both onCreate and onNewIntent pass the current intent to the open API,
 * which calls back onOpenResponse with the parsed response.
 */
package com.zhy.qianyan.shorthand.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.zhy.qianyan.pay.PayManager;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.module.QQWalletPayModule;
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus;
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent;

public class QQWalletCallBackActivity extends Activity implements IOpenApiListener{

    private IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        
        // openApi is only assigned here, and onNewIntent relies on it already being set.
        openApi = OpenApiFactory.getInstance(this, QQWalletPayModule.appId);
        openApi.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer intent rather
        // than the one that created the activity.
        setIntent(intent);
        openApi.handleIntent(intent,this);
    }
    
    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        // A null response returns early without finishing, so the activity stays open.
        if (null == baseResponse) {
            return;
        }

        if (baseResponse instanceof PayResponse) {
            PayResponse response = (PayResponse) baseResponse;

            // Map the QQ wallet return code to the result code reported to the caller
            String errStr;
            int code;
            // For example, retCode 0 gives code 1 with an empty message, -1 gives 3, and any other
            // value, such as -2, gives 2 with retMsg.
            if (response.retCode == 0) {
                code = 1;
                errStr = "";
            } else if(response.retCode==-1){
                code = 3;
                errStr = response.retMsg;
            }else {
                code = 2;
                errStr = response.retMsg;
            }
            if (PayManager.INSTANCE.isFromRn()) {
                WritableMap params = Arguments.createMap();
                params.putString("errStr", errStr);
                params.putInt("code", code);
                QQWalletPayModule.sendTransMisson(QQWalletPayModule.reactContext, "qqWalletPayResult", params);
            } else {
                // This path posts the raw PayResponse, so subscribers see retCode rather than the
                // mapped code.
                RxBus.getDefault().post(new RxBusEvent(2032, response));
            }
            finish();
        }
    }
}
