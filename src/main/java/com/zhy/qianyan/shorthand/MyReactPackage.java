/*
 * Registers the app's own native modules with React Native. createNativeModules builds one
 * instance of each of ten modules for the given context, in a fixed order. The package adds no
 * view managers and no JavaScript modules.
 */
package com.zhy.qianyan.shorthand;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zhy.qianyan.shorthand.module.AliPayModule;
import com.zhy.qianyan.shorthand.module.BaiduASRModule;
import com.zhy.qianyan.shorthand.module.DiaryDataModule;
import com.zhy.qianyan.shorthand.module.FrescoModule;
import com.zhy.qianyan.shorthand.module.PhotoModule;
import com.zhy.qianyan.shorthand.module.QQWalletPayModule;
import com.zhy.qianyan.shorthand.module.SplashScreenModule;
import com.zhy.qianyan.shorthand.module.UtilModule;
import com.zhy.qianyan.shorthand.module.WXPayModule;
import com.zhy.qianyan.shorthand.umeng.AnalyticsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new list and new module instances, so every React context gets its
        // own set.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new SplashScreenModule(reactContext));
        modules.add(new UtilModule(reactContext));
        modules.add(new DiaryDataModule(reactContext));
        modules.add(new BaiduASRModule(reactContext));
        modules.add(new PhotoModule(reactContext));
        modules.add(new WXPayModule(reactContext));
        modules.add(new AliPayModule(reactContext));
        modules.add(new QQWalletPayModule(reactContext));
        modules.add(new AnalyticsModule(reactContext));
        // This FrescoModule is the app's own class from the module package, not the React Native
        // one that ChangeMainReactPackage builds.
        modules.add(new FrescoModule(reactContext));

        return modules;
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
