/*
 * Hosts the React Native root component "QianYanShorthand" and ties it to native services.
 * onCreate shows the splash screen, sets the window and status bar styling, installs the crash
 * handler, requests permissions, starts the update check, registers with ActivityManager, creates
 * the notification channel and captures the React context. Static fields give other classes the
 * live activity, the React context and a foreground flag. payImpl and mHandler run an Alipay
 * payment off the main thread and send the outcome to JavaScript as an "aliPayPayResult" event.
 * onActivityResult routes picker, camera and gallery results; camera and gallery picks pass
 * through CropAvatarActivity before PhotoModule gets the cropped path.
 */
package com.zhy.qianyan.shorthand;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zhy.qianyan.shorthand.activity.CropAvatarActivity;
import com.zhy.qianyan.shorthand.manager.ActivityManager;
import com.zhy.qianyan.shorthand.manager.DownloadAppManager;
import com.zhy.qianyan.shorthand.module.AliPayModule;
import com.zhy.qianyan.shorthand.module.PhotoModule;
import com.zhy.qianyan.shorthand.utils.ApiSp;
import com.zhy.qianyan.shorthand.utils.ApkUtils;
import com.zhy.qianyan.shorthand.utils.CrashHandler;
import com.zhy.qianyan.shorthand.utils.PayResult;
import com.zhy.qianyan.shorthand.utils.SplashScreen;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MainActivity extends ReactActivity {

    /**
     * 当前页面
     */
    public static WeakReference<MainActivity> currentActivity;

    /**
     * Set true in onResume and false in onPause, so it tells whether this activity is currently
     * resumed.
     */
    public static boolean isForeground = false;

  /**
   * 上下文
   */
    public static WeakReference<ReactContext> reactContextActivity;

    /**
     * Receives Alipay results posted from the payImpl worker thread. what SDK_PAY_FLAG carries the
     * payV2 result map; any other what sends the event with a null payload.
     */
    public static Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AliPayModule.SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // The three values read from PayResult are forwarded under the keys memo,
                    // result and resultStatus. The event goes out through AliPayModule's stored
                    // reactContext, not through this activity's reactContextActivity.
                    String resultInfo = payResult.getMemo();
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    WritableMap dataMap = Arguments.createMap();
                    dataMap.putString("memo", resultInfo);
                    dataMap.putString("result", result);
                    dataMap.putString("resultStatus", resultStatus);
                    AliPayModule.sendTransMisson(AliPayModule.reactContext, "aliPayPayResult", dataMap);
                    break;
                default:
                    AliPayModule.sendTransMisson(AliPayModule.reactContext, "aliPayPayResult", null);
                    break;
            }
        }
    };

    public String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the splash is shown before ReactActivity starts its own
        // setup.
        SplashScreen.show(this, true);
        super.onCreate(savedInstanceState);

        // Set right after super.onCreate so payImpl and other static users can reach this
        // instance. The weak reference lets the activity be collected once it is gone, after which
        // get() returns null.
        MainActivity.currentActivity = new WeakReference<MainActivity>(MainActivity.this);
        // 设置窗口背景
        Resources resource = getResources();
        Drawable drawable = null;
        // Below API 21 ContextCompat is used, because the getDrawable overload that takes a theme
        // exists only from API 21.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = ContextCompat.getDrawable(this, R.drawable.bkcolor);
        } else {
            drawable = resource.getDrawable(R.drawable.bkcolor, getTheme());
        }
        getWindow().setBackgroundDrawable(drawable);
        // 抓取程序退出log
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        // 状态栏不遮挡界面布局
        setBarView();
        requestPermissions();
        // 检查升级
        DownloadAppManager.getInstance(this).launch();

        // Paired with popOneActivity in onDestroy, so ActivityManager holds this activity only
        // while it exists.
        ActivityManager.getInstance().pushOneActivity(this);
        createNotificationChannel();

        initReactContext();
    }

    private void initReactContext() {
        ReactInstanceManager manager = ((ReactApplication) MainActivity.this.getApplication()).getReactNativeHost()
                .getReactInstanceManager();
        // If there is no context yet, a listener is registered, and creation is started unless it
        // already has been. The listener removes itself after the first initialization, so it fires
        // once. Otherwise the context the manager currently holds is taken directly.
        if (manager.getCurrentReactContext() == null) {
            manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    // This assigns the static field, so the context stays reachable from other
                    // classes after this activity is destroyed, for as long as the context itself
                    // is alive.
                    MainActivity.this.reactContextActivity = new WeakReference(context);
                    manager.removeReactInstanceEventListener(this);
                }
            });
            if (!manager.hasStartedCreatingInitialContext()) {
                ((ReactApplication) MainActivity.this.getApplication()).getReactNativeHost().getReactInstanceManager()
                        .createReactContextInBackground();
            }
        } else {
            MainActivity.this.reactContextActivity = new WeakReference(manager.getCurrentReactContext());
        }
    }

    // 创建通知渠道
    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26); older versions skip this.
        // Creating the channel again with the same id "qianyan" on a later onCreate does not add a
        // duplicate, so running this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "浅言通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("qianyan", name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // Asks for the three permissions together. RxPermissions passes true to the first consumer
        // only when all of them are granted, and nothing here depends on that value. Errors from
        // the request stream are only logged.
        new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                aBoolean.booleanValue();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e("TYUU", "====throwable==RxPermissions:" + throwable);
            }
        });
    }

    @Override
    protected String getMainComponentName() {
        // This must match the name under which the JavaScript side registers its root component
        // with AppRegistry.
        return "QianYanShorthand";
    }

    public void setBarView() {
        // Only API 19 to 22 get a translucent status bar. The two layout flags let content extend
        // under the bar so the layout does not shift. Other versions leave the window unchanged.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= flagTranslucentStatus;
            window.setAttributes(attributes);
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();

        // The stored current page is read on every resume. Only the value "collection" gets the
        // immersive full-screen mode; any other value, null included, restores the system bars,
        // since equals is called on the literal.
        String currentPage = new ApiSp(this).getCurrentPage();
        if ("collection".equals(currentPage)) {
            hideSystemNavigationBar();
        } else {
            showSystemNavigationBar();
        }
        // MobclickAgent.onResume here and MobclickAgent.onPause in onPause form a pair, so Umeng
        // analytics can time the page session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances pushOneActivity from onCreate. The three ApkUtils statics are then set to null,
        // so they no longer hold their data once this activity is gone.
        ActivityManager.getInstance().popOneActivity(this);
        ApkUtils.packageManager = null;
        ApkUtils.packageData = null;
        ApkUtils.NameList = null;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            // The request codes chain together. Camera (190) and gallery (3002) both start
            // CropAvatarActivity with request code 3001 and the image path in the "object" extra,
            // and the 3001 result brings the cropped path back in the same extra.
            switch (requestCode) {
                // 相册选择返回
                case PictureConfig.CHOOSE_REQUEST:
                    // onResult Callback
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Picker selections go straight to JavaScript as a list, without cropping.
                    PhotoModule.sendImages(selectList);
                    break;
                // 拍照返回
                case 190:
                    // onResult Callback
                    List<LocalMedia> cameraList = PictureSelector.obtainMultipleResult(data);
                    // Only the first captured item is cropped; an empty list ends here without
                    // opening the crop screen.
                    if (cameraList.size() > 0) {
                        String path = cameraList.get(0).getPath();
                        // 进入裁剪
                        Intent intent = new Intent(MainActivity.this, CropAvatarActivity.class);
                        intent.putExtra("object", path);
                        startActivityForResult(intent, 3001);
                    }
                    break;
                // 裁剪返回
                case 3001:
                    // Expects CropAvatarActivity to return a result intent along with RESULT_OK,
                    // because data is used here without a null check.
                    String filePath = data.getStringExtra("object");
                    PhotoModule.cropImageSuccess(filePath);
                    break;
                // 选图返回，进入裁剪
                case 3002:
                    Cursor cursor = null;
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    // Only the DATA column is requested, to turn the content URI into a file path
                    // of the same kind the camera case passes to the crop screen.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    cursor = getContentResolver().query(uri, proj, null, null, null);
                    // A provider may answer with no cursor, no row or no file-path column: no path, no crop.
                    if (cursor == null) {
                        return;
                    }
                    int column_index = cursor.getColumnIndex(proj[0]);
                    // moveToFirst returns false for an empty result, and getColumnIndex returns -1
                    // when the column is absent; either case gives a null path.
                    String path = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : null;
                    // The cursor is closed before the null-path return below, so it is released on
                    // both outcomes.
                    cursor.close();
                    if (path == null) {
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this, CropAvatarActivity.class);
                    intent.putExtra("object", path);
                    startActivityForResult(intent, 3001);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void hideSystemNavigationBar() {
        // Immersive flags only exist from API 19, so API 12 to 18 take the older call, and API 11
        // and below get no change.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // runOnUiThread runs the task at once when it is already on the UI thread, as it is
            // when called from onResume.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
                }
            });

        } else if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With IMMERSIVE_STICKY, a swipe brings the bars back for a moment and they
                    // then hide again by themselves. The LAYOUT flags keep the content sized as if
                    // the bars were absent, so it does not jump when they appear.
                    MainActivity.this.getWindow().getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
    }

    private void showSystemNavigationBar() {
        // View.VISIBLE is 0, so both branches clear every system UI flag and undo the immersive
        // flags set by hideSystemNavigationBar.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                }
            });

        } else if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * payV2 blocks, so it runs on a new thread and the result goes back through mHandler as what
     * SDK_PAY_FLAG. currentActivity must still hold a live activity when the thread runs.
     */
    public static void payImpl(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The activity is read from currentActivity on the worker thread, when the payment
                // actually starts, and PayTask is built with it.
                PayTask alipay = new PayTask(MainActivity.currentActivity.get()); // 构造PayTask 对象
                // The true flag asks the Alipay SDK to show its loading indicator while the
                // payment runs.
                Map<String, String> result = alipay.payV2(orderInfo, true); // 调用支付接口， 获取支付结果
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = AliPayModule.SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes to mHandler, so PayResult parsing and the JavaScript event
                // run on the handler's thread instead of on this worker.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        // Each call starts its own thread, so two calls run two independent payments, each posting
        // its own result.
        payThread.start();
    }
}
