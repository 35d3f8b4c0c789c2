/*
 * Shows a non-cancelable launch dialog over an activity and, when a stored preference enables it,
 * loads a splash ad into that dialog and reports the ad's lifecycle to the React Native side as
 * events. show builds and displays the dialog on the UI thread and keeps a weak reference to the
 * activity. hide later dismisses the dialog, falling back to that saved activity when it is passed
 * null. The dialog and ad view live in static fields, so hide acts on whatever show created last.
 * Ad events go through UtilModule.sendTransMisson under Keys.FENVEZO_AD with an integer adDismiss
 * code.
 */
package com.zhy.qianyan.shorthand.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.widget.RelativeLayout;

import com.fenvezo.polyunion.listener.AdViewListener;
import com.fenvezo.polyunion.view.AdView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.module.UtilModule;

import java.lang.ref.WeakReference;

public class SplashScreen {
    /**
     * Held weakly so a finished activity can still be garbage-collected; hide reads it only when
     * it is given no activity.
     */
    private static WeakReference<Activity> mActivity;
    /**
     * Set by show and cleared by hide; hide checks it for null, so calling hide before show does
     * nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private static Dialog mSplashDialog;

    @SuppressLint("StaticFieldLeak")
    private static AdView splash;

    public static void show(final Activity activity, final boolean fullScreen) {
        if (activity == null) return;

        // Saved before the UI-thread work is posted, so hide(null) can find the activity.
        mActivity = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A finishing activity cannot host a new dialog window, so nothing is created in
                // that case.
                if (!activity.isFinishing()) {
                    if (fullScreen) {
                        mSplashDialog = new Dialog(activity, R.style.SplashScreen_Fullscreen);
                    } else {
                        mSplashDialog = new Dialog(activity, R.style.SplashScreen_SplashTheme);
                    }
                    mSplashDialog.setContentView(R.layout.launch_screen);
                    mSplashDialog.setCancelable(false);
                    // Only a stored value of exactly 1 loads the ad; any other value shows the
                    // plain launch layout alone.
                    int splashToggle = SPUtils.getInt(activity, "fenvezo_splash");
                    LogUtil.d("TYUU","show: "+splashToggle);
                    if (splashToggle==1) {
                        splash = new AdView(activity, 20151019, "YOUR_FENVEZO_SLOT_ID");
                        // The ad gets a 720 by 1280 size and a request timeout of 3500.
                        splash.setAdSize(720, 1280);
                        splash.setRequestTimeOut(3500);
                        // The ad renders into the dialog's splashContainer, so setContentView must
                        // run first or findViewById finds no container.
                        RelativeLayout relativeLayout = mSplashDialog.findViewById(R.id.splashContainer);
                        splash.setAdContainer(relativeLayout);
                        splash.setListener(new AdViewListener() {
                            @Override
                            public void onAdReady() {
                                LogUtil.d("fenvezoAD", "splash onAdReady");
                            }

                            @Override
                            public void onAdShow() {
                                LogUtil.d("fenvezoAD", "splash onAdShow");
                                // Code 0 tells the React Native side the ad is on screen.
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putInt("adDismiss", 0);
                                UtilModule.sendTransMisson(UtilModule.reactContext, Keys.FENVEZO_AD, writableMap);
                            }

                            @Override
                            public void onAdClick(String s) {
                                LogUtil.d("fenvezoAD", "splash onAdClick: " + s);
                                WritableMap writableMap = Arguments.createMap();
                                // Code 2 marks a click on the ad.
                                writableMap.putInt("adDismiss", 2);
                                UtilModule.sendTransMisson(UtilModule.reactContext, Keys.FENVEZO_AD, writableMap);
                            }

                            @Override
                            public void onAdFailed(String s) {
                                LogUtil.d("fenvezoAD", "onAdFailed: " + s+(UtilModule.reactContext==null)) ;
                                // If the React Native context is not ready, the failure event is
                                // sent after a 2-second wait on a background thread, back on the
                                // UI thread, to give the bridge time to start. It is sent once
                                // either way, even if the context is still null by then.
                                if (UtilModule.reactContext == null) {
                                    new Thread(() -> {
                                        try {
                                            Thread.sleep(2000);  // 休眠2秒钟
                                            activity.runOnUiThread(() -> {
                                                LogUtil.d("fenvezoAD", "onAdFailed-sleep: " + s+(UtilModule.reactContext==null)) ;
                                                WritableMap writableMap = Arguments.createMap();
                                                writableMap.putInt("adDismiss", 3);
                                                UtilModule.sendTransMisson(UtilModule.reactContext, Keys.FENVEZO_AD, writableMap);
                                            });
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }).start();
                                } else {
                                    WritableMap writableMap = Arguments.createMap();
                                    writableMap.putInt("adDismiss", 3);
                                    UtilModule.sendTransMisson(UtilModule.reactContext, Keys.FENVEZO_AD, writableMap);
                                }
                            }

                            @Override
                            public void onAdSwitch() {
                                LogUtil.d("fenvezoAD", "splash onAdSwitch");
                            }

                            @Override
                            public void onAdDismissed() {
                                LogUtil.d("fenvezoAD", "splash onAdDismissed"+(UtilModule.reactContext==null));
                                WritableMap writableMap = Arguments.createMap();
                                // Code 1 marks the ad as finished; the dialog itself stays up
                                // until hide is called.
                                writableMap.putInt("adDismiss", 1);
                                UtilModule.sendTransMisson(UtilModule.reactContext, Keys.FENVEZO_AD, writableMap);
                            }

                            @Override
                            public void onSougouDismissed() {
                                LogUtil.d("fenvezoAD", "splash onSougouDismissed");
                            }
                        });
                    }
                    // Shows the dialog whether or not an ad was set up, so the launch layout
                    // always appears on this path.
                    if (mSplashDialog != null && !mSplashDialog.isShowing()) {
                        mSplashDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Uses the passed activity first; with null it takes the one saved by show and returns if none
     * was saved or it has been collected.
     */
    public static void hide(Activity activity) {
        if (activity == null) {
            if (mActivity == null) {
                return;
            }
            activity = mActivity.get();
        }
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (mSplashDialog != null && mSplashDialog.isShowing()) {
                mSplashDialog.dismiss();
                // Cleared after dismiss so a second hide finds nothing left to dismiss.
                mSplashDialog = null;
            }
        });
    }

}
