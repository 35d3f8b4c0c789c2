/*
 * A React Native module registered as AliPay. Its pay method hands the order string to
 * MainActivity.payImpl. The static sendTransMisson emits a named event with a map to JS through
 * the given context, or through MainActivity's held context when that is null. It logs any
 * exception instead of throwing it.
 */
package com.zhy.qianyan.shorthand.module;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zhy.qianyan.shorthand.MainActivity;

public class AliPayModule extends ReactContextBaseJavaModule {

  public static final int SDK_PAY_FLAG = 1;

  public static ReactContext reactContext ;

  public AliPayModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Stored in a static field, so each new module instance replaces the context the static code
    // can use.
    this.reactContext = reactContext;

  }

  @Override
  public String getName() {
    return "AliPay";
  }

  @ReactMethod
  public void pay(String orderInfo){
    MainActivity.payImpl(orderInfo);
  }


  public static void sendTransMisson(ReactContext reactContext, final String key, final WritableMap params) {
    try {
      if(reactContext != null) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(key, params);
      } else {
        MainActivity.reactContextActivity.get().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(key, params);
      }
    } catch (Exception e) {
      Log.e("ReactNative", "Caught Exception: " + e.getMessage());
    }
  }


}
