/*
 * Starts a QQ Wallet payment from React Native JavaScript. pay parses a JSON order string with
 * Gson into QQWalletInfo, fills a reused PayApi request, and hands it to the QQ open API. That
 * happens only once the QQ client is installed, supports the "pay" API and the request passes
 * checkParams. The order's app id is also kept in a static field, and sendTransMisson emits device
 * events to JavaScript through the static context or MainActivity's.
 */
package com.zhy.qianyan.shorthand.module;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.zhy.qianyan.pay.PayManager;
import com.zhy.qianyan.shorthand.MainActivity;
import com.zhy.qianyan.shorthand.bean.QQWalletInfo;
import com.zhy.qianyan.shorthand.utils.ToastUtil;

/**
 * QQ钱包支付入口
 */

public class QQWalletPayModule extends ReactContextBaseJavaModule {
    public static ReactContext reactContext;
    /**
     * Static copy of the most recent order's app id, readable without a module instance.
     */
    public static String appId;

    /**
     * Created on the first pay call with that order's app id and reused afterwards, even when a
     * later order carries a different app id.
     */
    private IOpenApi openApi = null;
    private PayApi api = null;
    /**
     * Counter behind api.serialNumber; the first payment sends "1", the next "2", and it restarts
     * at 1 with each new module instance.
     */
    private int paySerial = 1;

    public QQWalletPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "QQWalletPay";
    }

    @ReactMethod
    public void pay(String order) {
        QQWalletInfo orderInfo = new Gson().fromJson(order, QQWalletInfo.class);
        // 组装参数对象
        if (openApi == null) {
            openApi = OpenApiFactory.getInstance(reactContext.getApplicationContext(), orderInfo.getAppId());
        }

        if (api == null) {
            api = new PayApi();
        }
        api.appId = orderInfo.getAppId();
        appId = orderInfo.getAppId();
        api.serialNumber = "" + paySerial++;
        // The callback scheme is "qwallet" followed by the package name, with no separator.
        api.callbackScheme = "qwallet" + getReactApplicationContext().getPackageName();
        api.tokenId = orderInfo.getTokenId();
        api.pubAcc = "";
        api.pubAccHint = "";
        api.nonce = String.valueOf(orderInfo.getNonce());
        // Unix time in seconds, as the division by 1000 of milliseconds gives.
        api.timeStamp = System.currentTimeMillis() / 1000;
        api.bargainorId = orderInfo.getBargainorId();
        api.sig = orderInfo.getSig();
        api.sigType = orderInfo.getSigType();

        // These checks run after the request is filled, and each one stops with a toast rather
        // than reporting back to JavaScript.
        if (!openApi.isMobileQQInstalled()) {
            ToastUtil.showShort(reactContext, "请安装QQ客户端!");
            return;
        }
        if (!openApi.isMobileQQSupportApi("pay")) {
            ToastUtil.showShort(reactContext, "当前QQ版本不支持支付!");
            return;
        }

        // The flag is set before checkParams runs, so it is set even when the parameters fail and
        // no payment starts.
        PayManager.INSTANCE.setFromRn(true);
        boolean success = api.checkParams();
        if (success) {
            // The request is sent only when checkParams passes; otherwise pay returns silently.
            openApi.execApi(api);
        }
    }

    public static void sendTransMisson(final ReactContext context,String key,WritableMap data) {
        try {
            if (context != null) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(key,data);
            } else {
                MainActivity.reactContextActivity.get().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(key,data);
            }
        }
        catch (Exception ex) {
            Log.e("ReactNative", "Caught Exception: " + ex.getMessage());
        }

    }
}
