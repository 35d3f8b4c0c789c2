/*
 * Bridges speech recognition and recorded-audio playback to JavaScript as the BaiduVoice module.
 * Each JS method reads the current activity and returns quietly when there is none. It then lazily
 * obtains the AsrManager for that activity and registers this module as its listener, so
 * recognition callbacks come back here. Those callbacks become device events: asr_status carries a
 * stage code (ready 1, begin 2, end 3, long finish 4, exit 5), and asr_result carries partial, NLU
 * or final text, or no payload. The static reactContext set by the constructor lets the static
 * sendTransMisson and permissionError reach JS.
 */
package com.zhy.qianyan.shorthand.module;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.qianyan.shorthand.MainActivity;
import com.zhy.qianyan.shorthand.asr.AsrManager;
import com.zhy.qianyan.shorthand.asr.AudioTrackManager;
import com.zhy.qianyan.shorthand.asr.IRecogListener;
import com.zhy.qianyan.shorthand.asr.RecogResult;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.PermissionUtil;
import com.zhy.qianyan.shorthand.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaiduASRModule extends ReactContextBaseJavaModule implements IRecogListener {


    public static ReactContext reactContext ;
    /**
     * Created lazily by the first JS method that finds an activity, and reused after that.
     */
    AsrManager asr ;
    String TAG = "BaiduASRModule";

    public BaiduASRModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
    /**
     * Refreshed at the start of each JS method, and read later by callbacks that run after the
     * method returns.
     */
    public Activity currentActivity ;




    @ReactMethod
    public void startRecord(final String config,final Callback callback){

        currentActivity = getCurrentActivity();
        if (asr==null&&currentActivity!=null&&currentActivity!=null){
            asr = AsrManager.getInstance(currentActivity);
            asr.setListener(this);
        }

        if (currentActivity!=null) {
            // asr is already set here, because both this block and the one above require a
            // non-null activity.
            RxPermissions rxPermissions = new RxPermissions(currentActivity);
            // RxPermissions emits one Boolean for the whole set, true only if every permission is
            // granted.
            rxPermissions.request( Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            LogUtil.d(TAG,  "onSubscribe");
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            LogUtil.d(TAG,  "onNext =" + aBoolean);
                            WritableMap map = Arguments.createMap();
                            map.putInt("audio", aBoolean ? 1 : 0);
                            // A React Native Callback may be invoked only once; onNext and onError
                            // each invoke it for their single event.
                            callback.invoke(map);
                            asr.start(config);
                        }

                        @Override
                        public void onError(Throwable e) {
                            WritableMap map = Arguments.createMap();
                            map.putInt("audio", 0);
                            callback.invoke(map);
                        }

                        @Override
                        public void onComplete() {
                            LogUtil.d(TAG,  "onComplete =");
                        }
                    });


        }
    }

    @ReactMethod
    public void stopRecord(){
        currentActivity = getCurrentActivity();
        if (currentActivity==null)return;
        if (asr==null){
            asr = AsrManager.getInstance( getCurrentActivity());
            asr.setListener(this);
        }
        asr.stop();
    }

    @ReactMethod
    public void playRecord(final String filePath){
        Log.e("TYUU","播放音频文件"+filePath+(filePath==null||filePath.isEmpty())+(asr==null));

        currentActivity = getCurrentActivity();

        if (currentActivity!=null) {

            // The permission request runs on the UI thread and its outcome is only logged;
            // playback below does not wait for it.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RxPermissions rxPermissions = new RxPermissions(currentActivity);
                    rxPermissions.request( Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE)
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    LogUtil.d(TAG,  "onSubscribe");
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    LogUtil.d(TAG,  "onNext =" + aBoolean);
                                    WritableMap map = Arguments.createMap();
                                    map.putInt("audio", aBoolean ? 1 : 0);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    WritableMap map = Arguments.createMap();
                                    map.putInt("audio", 0);
                                }

                                @Override
                                public void onComplete() {
                                    LogUtil.d(TAG,  "onComplete =");
                                }
                            });

                }
            });


        }


        if (currentActivity==null)return;
        if (asr==null){
            asr = AsrManager.getInstance( currentActivity);
            asr.setListener(this);
        }

        String path = (filePath==null||filePath.isEmpty())?asr.getFilePath():filePath;

        path = path.replace("file://","");


        AudioTrackManager.getInstance(currentActivity).startPlay(path);
    }

    @ReactMethod
    public void stopPlayRecord(){
        currentActivity = getCurrentActivity();
        if (currentActivity==null)return;
        AudioTrackManager.getInstance(getCurrentActivity()).stopPlay();
    }

    @ReactMethod
    public void getFile(final Callback callback){
        currentActivity = getCurrentActivity();
        if (currentActivity==null)return;
        if (asr==null){
            asr = AsrManager.getInstance( currentActivity);
            asr.setListener(this);
        }
        callback.invoke(asr.getFilePath());
    }

    @ReactMethod
    public void deleteFile(){
        currentActivity = getCurrentActivity();
        if (currentActivity==null)return;
        if (asr==null){
            asr = AsrManager.getInstance( currentActivity);
            asr.setListener(this);
        }
        asr.deleteFile();
    }


    @Override
    public String getName() {
        return "BaiduVoice";
    }

    /**
     * Emits key with params to JS through the given context, or through MainActivity's held
     * context when it is null; failures are logged, not thrown.
     */
    public static void sendTransMisson(ReactContext reactContext,final String key, final WritableMap params) {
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
            LogUtil.e("ReactNative", "Caught Exception: " + e.getMessage());
        }
    }

    @Override
    public void onAsrReady() {
        WritableMap map = Arguments.createMap();
        map.putInt("asr_status",1);
        sendTransMisson(reactContext,"asr_status",map);

    }

    @Override
    public void onAsrBegin() {
        WritableMap map = Arguments.createMap();
        map.putInt("asr_status",2);
        sendTransMisson(reactContext,"asr_status",map);

    }

    @Override
    public void onAsrEnd() {
        WritableMap map = Arguments.createMap();
        map.putInt("asr_status",3);
        sendTransMisson(reactContext,"asr_status",map);

    }

    /**
     * Only the first candidate in results is sent, under the Partial key.
     */
    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        WritableMap map = Arguments.createMap();
        map.putString("Partial",results[0]);
        sendTransMisson(reactContext,"asr_result",map);

    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
        WritableMap map = Arguments.createMap();
        map.putString("Nlu",nluResult);
        sendTransMisson(reactContext,"asr_result",map);

    }

    /**
     * The final text is the first candidate, sent under the Finish key.
     */
    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        WritableMap map = Arguments.createMap();
        map.putString("Finish",results[0]);
        sendTransMisson(reactContext,"asr_result",map);
    }

    /**
     * Emits asr_result with no payload.
     */
    @Override
    public void onAsrFinish(RecogResult recogResult) {
        WritableMap map = Arguments.createMap();
        map.putString("Finish",recogResult.toString());
        sendTransMisson(reactContext,"asr_result",null);

    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult) {
        WritableMap map = Arguments.createMap();
        map.putString("Error",recogResult.toString());
        sendTransMisson(reactContext,"asr_result",null);
    }

    @Override
    public void onAsrLongFinish() {
        WritableMap map = Arguments.createMap();
        map.putInt("asr_status",4);
        sendTransMisson(reactContext,"asr_status",map);

    }

    /**
     * JS receives an asr_result event with no payload; the volume values are not included.
     */
    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        sendTransMisson(reactContext,"asr_result",null);
    }

    @Override
    public void onAsrExit() {
        WritableMap map = Arguments.createMap();
        map.putInt("asr_status",5);
        sendTransMisson(reactContext,"asr_status",map);
    }

    /**
     * Static, so it can be called without a module instance. It shows a toast and emits
     * asr_permission_error through the context stored by the last constructed module.
     */
    public static void permissionError(){
        ToastUtil.showLong(reactContext,"权限请求失败，请开启[录音和读写]权限！");
        sendTransMisson(reactContext,"asr_permission_error",null);
    }

    @ReactMethod
    public void showRequestPermissionFailedDialogForBaiduAsr() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        PermissionUtil.showRequestPermissionFailedDialogForBaiduAsr(activity);
    }
}
