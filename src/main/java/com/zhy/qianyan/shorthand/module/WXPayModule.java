/*
 * Exposes a WeChat payment call to React Native under the name "WechatPay". The JS side passes a
 * map of order fields, which are copied into a WeChat open SDK PayReq and sent through an IWXAPI
 * built for that map's appid. The JS callback gets null when the request was handed to WeChat, or
 * a failure string otherwise. The constructor keeps the context in a static field that other code
 * can read.
 */
package com.zhy.qianyan.shorthand.module;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.qianyan.pay.PayManager;
import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.utils.MD5Util;
import com.zhy.qianyan.shorthand.utils.PhoneUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import java.util.Random;

public class WXPayModule extends ReactContextBaseJavaModule{



        public static boolean isPay = false;
        /**
         * Every constructor call overwrites this static, so it holds the context of the most
         * recently created module.
         */
        public static ReactApplicationContext mReactContext= null;
        public static String appId;

        private final static String INVOKE_FAILED = "WeChat API invoke returns false.";
        /**
         * Null as the first callback argument follows the error-first style: null means no error,
         * any string means failure.
         */
        private final static String INVOKE_SUCCESS = null;

        public WXPayModule(ReactApplicationContext reactContext) {
            super(reactContext);

            mReactContext = reactContext;
        }

        @Override
        public String getName() {
            return "WechatPay";
        }
        @ReactMethod
        public void pay(ReadableMap data, Callback callback) {
            Log.i("TYUU","支付信息：     "+data.getString("appid")+isPay);
            // When isFastClick(2000) reports true the method returns without invoking the
            // callback, so the JS caller gets no answer for that call.
            if(PhoneUtils.isFastClick(2000)){
                return;
            }
            // The flag is set before the appid check, so it stays set even when the call then
            // fails.
            PayManager.INSTANCE.setFromRn(true);
            // This local shadows the static appId, which this method leaves unchanged.
            String appId = data.getString("appid");
            if(StringUtils.isEmpty(appId)){
                callback.invoke(INVOKE_FAILED);
                return;
            }
            // The third argument asks the SDK to check the app signature when talking to WeChat.
            final IWXAPI msgApi = WXAPIFactory.createWXAPI(MainApplication.mContext, appId,true);

            PayReq payReq = new PayReq();
            if(data.hasKey("appid")){
                payReq.appId = data.getString("appid");
            }
            if(data.hasKey("partnerid")){
                payReq.partnerId = data.getString("partnerid");
            }
            if(data.hasKey("prepayid")){
                payReq.prepayId = data.getString("prepayid");
            }
            if(data.hasKey("package")) {
                payReq.packageValue = data.getString("package");
            }
            // The "code" entry travels in extData, which WeChat hands back with the pay response.
            if(data.hasKey("code")){
                payReq.extData = data.getString("code");
            }
            if(data.hasKey("noncestr")){
                payReq.nonceStr = data.getString("noncestr");
            }
            if(data.hasKey("timestamp")) {
                payReq.timeStamp = data.getString("timestamp");
            }

            if(data.hasKey("sign")) {
                payReq.sign = data.getString("sign");
            }

            // True only means the request reached WeChat, not that the payment completed.
            boolean result =  msgApi.sendReq(payReq);
            if (result) {
                callback.invoke(INVOKE_SUCCESS);
            } else {
                callback.invoke(INVOKE_FAILED);
            }
        }

        public String getNonceStr() {
            Random random = new Random();
            // nextInt(10000) yields 0 to 9999, and that number's text is MD5-hashed using the GBK
            // charset.
            return MD5Util.MD5Encode(String.valueOf(random.nextInt(10000)), "GBK");
        }
        public String getTimeStamp() {
            // Milliseconds are cut to whole seconds, e.g. 1234567890123 gives "1234567890".
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
    }
