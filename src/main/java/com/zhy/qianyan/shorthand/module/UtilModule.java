/*
 * Exposes device helpers to JavaScript as a React Native native module: it syncs the signed-in
 * account, checks and requests contacts, location, storage, calendar and notification permissions,
 * reads contacts and media file paths, opens SMS, app-market, settings and reward-video screens,
 * exports the newest crash log and stores the splash status. Most methods first resolve the
 * current activity, sometimes falling back to MainActivity's stored activity, then answer once
 * through the Callback or Promise passed in, commonly with 0 for granted and 1 for not granted.
 * The callback field is shared by requestContactsPermission and the PermissionListener, so the
 * last request's callback receives the listener's answer. The static reactContext set by the
 * constructor lets static code such as updateRnUserInfo emit events to JavaScript without holding
 * a module instance.
 */
package com.zhy.qianyan.shorthand.module;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.ReactConstants;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.imagepicker.ResponseHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.qianyan.shorthand.MainActivity;
import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.activity.RewardVideoActivity;
import com.zhy.qianyan.shorthand.utils.ApkUtils;
import com.zhy.qianyan.shorthand.utils.DeviceInfoUtil;
import com.zhy.qianyan.shorthand.utils.EncryptUtil;
import com.zhy.qianyan.shorthand.utils.LocationUtils;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.NotificationUtil;
import com.zhy.qianyan.shorthand.utils.PermissionUtil;
import com.zhy.qianyan.shorthand.utils.PhoneUtils;
import com.zhy.qianyan.shorthand.utils.SPUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;
import com.zhy.qianyan.shorthand.utils.ToastUtil;
import com.zhy.qianyan.shorthand.utils.UserAccount;
import com.zhy.qianyan.shorthand.view.CustomDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class UtilModule extends ReactContextBaseJavaModule {

    /**
     * Holds the context of the most recently constructed module; sendTransMisson uses it, falling
     * back to MainActivity's context when it is null.
     */
    public static ReactContext reactContext;

    /**
     * Sent with the storage request in gainMarketData and also reused by checkLocationPermission
     * and checkMailAndCalendarPermission; the listener in this class does not branch on this code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The listener returns true for this code without calling back, because location requests here
     * go through RxPermissions and answer from their own consumer.
     */
    public static final int REQUEST_PERMISSIONS_FOR_LOCATION = 10001;
    public static final int REQUEST_PERMISSIONS_FOR_CONTACTS = 10002;
    /**
     * Mixes contacts permissions into the location group, so checkLocationPermission asks for all
     * four in one system request.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * The only group requested through the ReactActivity path, together with
     * READ_REQUEST_CONTACTS, so the listener sees exactly these two results.
     */
    private static String[] PERMISSIONS_CONTENT = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * Requested by checkMailAndCalendarPermission only when both calendar permissions and the
     * contacts read permission are missing.
     */
    private static String[] PERMISSIONS_MAILANDCALENDAR = {
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_CONTACTS
    };
    /**
     * Request code that makes the listener answer 0 once every contacts permission is granted.
     */
    private final int READ_REQUEST_CONTACTS = 11001;

    /**
     * Overwritten by each requestContactsPermission or requestLocationPermission call, so only the
     * latest pending request is answered by the listener.
     */
    protected Callback callback;
    /**
     * Filled by requestLocationPermission and getErrorLogFile; their RxPermissions consumers read
     * it later to show toasts.
     */
    public Activity currentActivity;
    //黑名单
    public static ReadableArray blackList = null;

    @Override
    public String getName() {
        return "UtilModule";
    }

    /**
     * Stores the context statically before anything else so static event helpers work as soon as
     * one module exists.
     */
    public UtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        UtilModule.reactContext = reactContext;
    }

    @ReactMethod
    public void setUserInfo(ReadableMap data) {  //设置用户信息
        // Requires "user_id" and "nickname" in the map; both are forwarded unchanged to
        // UserAccount.
        int user_id = data.getInt("user_id");
        String nickname = data.getString("nickname");
        UserAccount.getInstance().onAccountChanged(user_id, nickname);
    }

    @ReactMethod
    public void logout() {  //重置用户信息
        // Signing out reuses onAccountChanged with id 0 and an empty nickname instead of a
        // separate reset call.
        String nickname = "";
        int user_id = 0;
        UserAccount.getInstance().onAccountChanged(user_id, nickname);
    }

    @ReactMethod
    public void gainPicPath(String uriString , Callback successCallback) {  //获取图片路径
        Cursor cursor= null;
        Uri uri = Uri.parse(uriString);
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getReactApplicationContext().getContentResolver().query(uri, proj, null, null, null);
            // Reads the single DATA column of the first row as the file path; no row gives null.
            if (cursor == null || !cursor.moveToFirst()) {
                successCallback.invoke((Object) null);
                return;
            }
            // Throws if the provider has no DATA column; the finally block still closes the cursor
            // in that case.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            successCallback.invoke(cursor.getString(column_index));
        } finally {
            // The finally block closes the cursor on every exit, including the early return when
            // no row exists.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //获取通讯录
    private PermissionListener listener = new PermissionListener() {
        // The grant is true only if every requested permission was granted. An empty permissions
        // array leaves it true.
        public boolean onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
            permissionsGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                permissionsGranted = permissionsGranted && granted;
            }
            // Without a stored callback nothing is reported, but permissionsGranted is still
            // updated.
            if (callback == null) {
                return false;
            }
            if (!permissionsGranted) {
                // Any single denied permission answers 1, whatever the request code was.
                responseHelper.invokeContactRequestCode(callback,1);
                return false; // Denied.
            } else if (requestCode == REQUEST_PERMISSIONS_FOR_LOCATION) {
                return true;
            } else if (requestCode == READ_REQUEST_CONTACTS) {
                responseHelper.invokeContactRequestCode(callback,0);
                return true;
            }
            // Other request codes are accepted without invoking the callback.
            return true;
        }
    };
    private ResponseHelper responseHelper = new ResponseHelper();
    /**
     * Recomputed from scratch on every listener call, so it reflects only the latest permission
     * result.
     */
    private boolean permissionsGranted = true;

    //发起获取通讯录权限请求
    @ReactMethod
    public void requestContactsPermission(Callback callback) {
        // Stored before the request starts so the listener can answer this caller once the user
        // responds.
        this.callback = callback;
        Activity activity = getCurrentActivity();
        int rc = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        // Already granted answers 0 at once; an activity that is not a ReactActivity can't ask, which answers 1.
        if (rc != PackageManager.PERMISSION_GRANTED) {
            if (activity instanceof ReactActivity) {
                ((ReactActivity) activity).requestPermissions(PERMISSIONS_CONTENT, READ_REQUEST_CONTACTS, listener);
            } else {
                responseHelper.invokeContactRequestCode(callback, 1);
            }
        } else {
            responseHelper.invokeContactRequestCode(callback, 0);
        }
    }

    //  发起获取定位权限请求
    @ReactMethod
    public void requestLocationPermission(Callback callback) {
        this.callback = callback;
        // Kept in the field because the asynchronous consumer needs the activity for its toast
        // after this method returns.
        currentActivity = getCurrentActivity();
        // Used when React Native reports no current activity, for example while the app is not in
        // the foreground.
        if (currentActivity == null && MainActivity.currentActivity != null) {
            currentActivity = MainActivity.currentActivity.get();
        }
        if (currentActivity != null) {
            int rc = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
            int fl = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            // Asks only when neither coarse nor fine location is granted; holding either one
            // answers 0 at once.
            if (rc != PackageManager.PERMISSION_GRANTED && fl != PackageManager.PERMISSION_GRANTED) {
                RxPermissions rxPermissions =new RxPermissions(currentActivity);
                // RxPermissions emits a single true only if every requested permission is granted,
                // so one denial answers 1.
                rxPermissions
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    LogUtil.d("TYUU", "用户已经同意该权限");
                                    callback.invoke(0);
                                } else {
                                    ToastUtil.showShort(currentActivity, "请为浅言打开定位权限");
                                    callback.invoke(1);
                                }
                            }
                        });
            } else{
                callback.invoke(0);
            }
        } else {
            // With no activity from either source, no request can be shown, so the answer is 1.
            callback.invoke(1);
        }
    }

    // 消息推送权限状态
    @ReactMethod
    public void requesInformPermissionStatus(Callback callback) {
        // Answers 0 only when both notification checks pass; one failing check answers 1.
        if (ApkUtils.isNotificationEnabled(getCurrentActivity()) && ApkUtils.isNotificationCommonEnabled(getCurrentActivity())){
            callback.invoke(0);
        }else {
            callback.invoke(1);
        }
    }

    // 消息推送权限请求
    @ReactMethod
    public void requesInformPermission(Callback callback) {
        // Same two checks as requesInformPermissionStatus, so both methods agree on the enabled
        // state.
        if (ApkUtils.isNotificationEnabled(getCurrentActivity()) && ApkUtils.isNotificationCommonEnabled(getCurrentActivity())) {
            //提示有打开通知权限
            callback.invoke(0);
        } else {
            // 跳转到系统的通知设置页面
            Intent intent = new Intent();
            // Needed because the settings screen is started from the application context, not from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // 跳转到应用对应的详情页面
            String PACKAGE_NAME = "com.zhy.qianyan.shorthand";
            intent.setData(Uri.fromParts("package", PACKAGE_NAME, null));
            getReactApplicationContext().startActivity(intent);
            // Answers 1 right after opening settings; it does not wait for the user to change
            // anything.
            callback.invoke(1);
        }
    }

    @ReactMethod
    public void getContactsPermission(Callback callback) {
        if (getCurrentActivity() == null) {
            return;
        }
    }

    // 获取通讯录权限状态：0 已授权，1 未授权
    @ReactMethod
    public void getContactsPermissionStatus(Callback callback) {
        Activity activity = getCurrentActivity();
        // Answers only when the current activity is a ReactActivity, matching the kind of activity
        // requestContactsPermission can ask through.
        if (activity != null && activity instanceof ReactActivity) {
            int rc = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            if (rc != PackageManager.PERMISSION_GRANTED) {
                callback.invoke(1);
            } else {
                callback.invoke(0);
            }
        }
    }

    // 获取通讯录数据
    @ReactMethod
    public void getContactList(Callback callback) {
        // Always answers a map shaped as {result: array}; the array is empty when there is no
        // activity or no permission.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            WritableArray ret = Arguments.createArray();
            WritableMap map = Arguments.createMap();
            map.putArray("result", ret);
            callback.invoke(map);
            return;
        }
        // Runtime permission checks exist only from Android 6.0 (API 23); below that, permissions
        // are granted at install, so contacts are read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CONTACTS);
            if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
                LogUtil.e("getContactList:"," no permission getContactList");
                WritableArray ret = Arguments.createArray();
                WritableMap map = Arguments.createMap();
                map.putArray("result", ret);
                callback.invoke(map);
            } else {
                readContactData(callback);
                LogUtil.e("getContactList:"," has permission getContactList");
            }
        } else {
            readContactData(callback);
            LogUtil.e("getContactList:","<6.0 getContactList");
        }
    }

    /**
     * Walks every raw contact and, for each, queries its data rows for value and MIME type,
     * building one entry per contact plus extra entries for additional numbers.
     */
    private void readContactData(Callback callback) {
        Activity activity = getCurrentActivity();
        ContentResolver resolver = activity.getContentResolver();
        WritableArray ret = Arguments.createArray();
        //查询所有的联系人
        Cursor cursor = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts"),
                new String[]{"_id"}, null, null, null);

        LogUtil.e("getContactList:"," has：" + (cursor != null));
        if (cursor != null) {
            // Holds the most recent name row seen; it is declared outside the contact loop, so its
            // value carries over from one contact to the next.
            String nickName = "";
            //遍历所有的联系人
            while (cursor.moveToNext()) {
                //获取联系人id号
                int contactId = cursor.getInt(0);
                //设置一个联系人的容器
                WritableMap contactRet = Arguments.createMap();
                //查询该联系人下的所有数据
                Cursor c = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts/" + contactId + "/data"),
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.MIMETYPE},
                        null, null, null);
                //遍历这个联系人的所有数据
                String phoneNum = "";
                // Counts phone rows for the current contact. Example: name row "Ann", then numbers
                // A and B: A goes into contactRet, while B is pushed at once as {nickname Ann,
                // phone_num B}, so B's entry precedes A's in the result.
                int phoneNumCount = 0;
                while (c.moveToNext()) {
                    //获取该条数据的值和键
                    String value = c.getString(0);
                    String key = c.getString(1);
                    // Only phone and structured-name rows are used; rows of every other MIME type
                    // are ignored.
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(key)) {
                        //是否是手机号
                        phoneNumCount++;
                        if (phoneNumCount > 1) {
                            WritableMap contact = Arguments.createMap();
                            contact.putString("nickname", nickName);
                            contact.putString("phone_num", value);
                            ret.pushMap(contact);
                        } else {
                            contactRet.putString("phone_num", value);
                        }
                        phoneNum = value;
                    } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(key)) {
                        contactRet.putString("nickname", value);
                        nickName = value;
                    }
                }
                // phoneNum holds the last phone value read, so contacts with no phone rows, such
                // as name-only contacts, are dropped.
                if (!TextUtils.isEmpty(phoneNum)) {
                    ret.pushMap(contactRet);
                }
                // Each per-contact cursor is closed inside the loop so only one data cursor is
                // open at a time.
                c.close();
            }
            cursor.close();
        }
        WritableMap map = Arguments.createMap();
        map.putArray("result", ret);
        callback.invoke(map);
    }

    // 获取应用市场列表
    @ReactMethod
    public void gainMarketData(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            //判断当前是否开启了存储权限
            int storagePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int storagePermission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Asks only when neither read nor write storage is granted, and it does not wait for
            // the answer: both branches reply at once with the installed market list.
            if (storagePermission != PackageManager.PERMISSION_GRANTED && storagePermission1 != PackageManager.PERMISSION_GRANTED) {
                //如果没有则发起存储权限申请，申请结果在 onRequestPermissionsResult 方法中处理
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                callback.invoke(ApkUtils.getInstallAppMarkets(activity));
            }else{
                callback.invoke(ApkUtils.getInstallAppMarkets(activity));
            }
        } else {
            // Without an activity, the reply is an empty array rather than an error.
            callback.invoke(Arguments.createArray());
        }
    }

    // 跳转应用市场APP商店
    @ReactMethod
    public void toMarket(String packageName){
        Activity activity = getCurrentActivity();
        if (activity != null){
            // Does nothing when there is no current activity.
            ApkUtils.launchAppDetail(packageName,activity);
        }
    }

    @ReactMethod
    public void toMessage (ReadableArray numbers,String body){
        String phone_num = "";
        // Joins the numbers with ";", so ["123", "456"] becomes "smsto:123;456"; an empty array
        // gives "smsto:".
        for (int i = 0;i < numbers.size();i++){
            phone_num += numbers.getString(i);
            if (i<numbers.size()-1){
                phone_num += ";";
            }
        }
        LogUtil.e("@DEV"+"toMessage:",phone_num);
        Uri uri = Uri.parse("smsto:" + phone_num);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // The message text goes in the "sms_body" extra so the SMS app can prefill it.
        sendIntent.putExtra("sms_body", body);
        getCurrentActivity().startActivity(sendIntent);
    }

    @ReactMethod
    public void checkLocationPermission() {
        Activity activity = getCurrentActivity();
        if (activity == null){ return; }
        boolean isContact = false; //通讯录授权状态
        boolean isLocation = false; //定位授权状态
        int contact = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        int contacts = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
        if (contact!=PackageManager.PERMISSION_GRANTED && contacts!=PackageManager.PERMISSION_GRANTED){ isContact = true; }
        int location1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int location2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (location1!=PackageManager.PERMISSION_GRANTED && location2!=PackageManager.PERMISSION_GRANTED){ isLocation = true; }
        if (isLocation && isContact) {
            //如果没有定位授权，则申请授权,申请结果会在`onRequestPermissionsResult` 中返回
            ActivityCompat.requestPermissions(getCurrentActivity(), PERMISSIONS_LOCATION, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @ReactMethod
    public void checkMailAndCalendarPermission() {
        Activity activity = getCurrentActivity();
        if (activity == null){ return; }
        boolean isCalendar = false; //日历授权状态
        boolean isContact = false; //通讯录授权状态
        int write = ActivityCompat.checkSelfPermission(activity,  Manifest.permission.WRITE_CALENDAR);
        int read = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR);
        if (read!=PackageManager.PERMISSION_GRANTED && write!=PackageManager.PERMISSION_GRANTED){ isCalendar = true; }
        int contact = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        if (contact!=PackageManager.PERMISSION_GRANTED){ isContact = true; }
        if (isContact && isCalendar) {
            //如果没有日历和通讯录授权，则申请授权,申请结果会在`onRequestPermissionsResult` 中返回
            ActivityCompat.requestPermissions(getCurrentActivity(), PERMISSIONS_MAILANDCALENDAR, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @ReactMethod
    public void gainLocationInfo(Callback callback) {
        Location location = LocationUtils.getBestLocation();
        WritableMap path = Arguments.createMap();
        // Reports 0,0 when no location is available or the location permission is not granted
        // (a contacts denial that listener records does not count here).
        Context context = getReactApplicationContext();
        // Either fine or coarse location is enough for real coordinates to be reported.
        boolean locationGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (location != null && locationGranted) {
            path.putDouble("lng", location.getLongitude());
            path.putDouble("lat", location.getLatitude());
        }else {
            path.putDouble("lng", 0);
            path.putDouble("lat", 0);
        }
        callback.invoke(path);
    }


    /**
     * javascript 请求 语音失败框
     */
    @ReactMethod
    public void showRequestPermissionFailedDialogForAudio() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Does nothing without an activity; the dialog itself comes from PermissionUtil.
        PermissionUtil.showRequestPermissionFailedDialogForAudio(activity);
    }

    /**
     * javascript 请求 自定义文本提示
     */
    @ReactMethod
    public void showRequestPermissionFailedDialog(ReadableMap map) {
      // Shows the dialog only when the map has a "content" key; otherwise the call does nothing.
      Activity activity = getCurrentActivity();
      if (activity == null) {
          return;
      }else if(map.hasKey("content")) {
          PermissionUtil.showRequestPermissionFailedDialog(activity,
                  map.getString("content"),0,0);
      }
    }

    /**
     * 退出app
     */
    @ReactMethod
    public void exitApp() {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null){ return; }
        // The stored flag makes the encouragement dialog appear on the first exit only; every
        // later call finishes the activity and ends the process at once.
        boolean exitOnce = SPUtils.getBoolean(currentActivity,"exit_app_encourage2");
        if (exitOnce){
            currentActivity.finish();
            System.exit(0);
        }else{
            // Saved before the dialog is shown, so even if the dialog is dismissed, the next call
            // exits directly.
            SPUtils.put(currentActivity,"exit_app_encourage2",true);
            SpannableString spannable = StringUtils.getDialogSpannable("喜欢我，就给我鼓励吧~",7,9);
            CustomDialog.showDialog(currentActivity, spannable, R.string.goto_encourage, R.string.cruel_refused,
                    new CustomDialog.DialogListener() {
                        @Override
                        public void onNegativeListener() {
                            // Refusing finishes the activity and ends the process; accepting opens
                            // the app's market page and leaves the app running.
                            currentActivity.finish();
                            System.exit(0);
                        }

                        @Override
                        public void onPositiveListener() {
                            ApkUtils.launchAppDetail(currentActivity);
                        }
                    });
        }
    }


    /**
     * Emits an event to JavaScript through RCTDeviceEventEmitter; any exception raised while
     * emitting is logged and swallowed, so callers never see a failure.
     */
    public static void sendTransMisson(ReactContext reactContext, @Nullable String eventName, @Nullable WritableMap params) {
        try {
            if (reactContext != null) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }else{
                // Used when no context is passed, relying on the context MainActivity keeps.
                MainActivity.reactContextActivity.get().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }
        }catch (Exception e){
            Log.e(ReactConstants.TAG, "Caught Exception: " + e.getMessage());
        }
    }

    // 重置当前 Activity 的 Intent，清除 Scheme 跳转带入的 Uri 参数
    @ReactMethod
    public void resetURL() {
        // Replaces the intent with a bare ACTION_MAIN one, so later reads of the intent no longer
        // return the Uri from a scheme launch.
        try{
            Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.setIntent(new Intent(Intent.ACTION_MAIN));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*** 设置黑名单
     *
     * @param mBlackList
     */
    @ReactMethod
    public void setBlackList (ReadableArray mBlackList) {
        // Stored in a static field readable from anywhere in the process; each call replaces the
        // previous array.
        blackList = mBlackList;
    }

    /*** 获取崩溃日志列表
     *
     */
    @ReactMethod
    public void getErrorLogFile(Callback callback) {
        // Uses the same activity fallback as requestLocationPermission because the consumer later
        // needs the activity for its toast.
        this.currentActivity = getCurrentActivity();
        if (currentActivity == null && MainActivity.currentActivity != null) {
            currentActivity = MainActivity.currentActivity.get();
        }

        if (currentActivity != null) {
            RxPermissions rxPermissions =new RxPermissions(currentActivity);
            // Answers {byte, fileName} with the newest log only when storage access is granted and
            // the chosen file exists and is readable; every other outcome answers 0.
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            LogUtil.d("TYUU", "---获取崩溃日志列表: " + granted);
                            if (granted) {
                                List<File> files = ApkUtils.gainErrorLogFile();
                                // Both conditions test the same thing, that the list is non-empty,
                                // so get below never sees an empty list.
                                if (!(files.isEmpty()) & (files.size() > 0 ) ){
                                    // Takes the last file in the list that ApkUtils returns.
                                    File errorFile = files.get(files.size() - 1);
                                    if(errorFile.exists() && errorFile.canRead()){
                                        // Base64.DEFAULT wraps lines in its output, so the string
                                        // carries newlines as well as encoded bytes.
                                        String encodedString = Base64.encodeToString(ApkUtils.getByteStream(errorFile), Base64.DEFAULT);
                                        WritableMap map = Arguments.createMap();
                                        map.putString("byte", encodedString);
                                        map.putString("fileName",errorFile.getName());
                                        callback.invoke(map);
                                    }else {
                                        callback.invoke(0);
                                    }
                                }else {
                                    callback.invoke(0);
                                }
                            } else {
                                ToastUtil.showShort(currentActivity, "请为浅言打开存储权限");
                                callback.invoke(0);
                            }
                        }
                    });
        } else {
            callback.invoke(0);
        }
    }


    /*** 是否 华为手机
     *
     * @param promise 回调
     */
    @ReactMethod
    public void huaWeiPhone(Promise promise) {
        // A call inside the fast-click window is rejected.
        if (PhoneUtils.isFastClick()){
            promise.reject("fast_click", "called again too soon");
            return;
        }else {
            // Resolves a boolean from DeviceInfoUtil when the call is outside the fast-click
            // window.
            promise.resolve(DeviceInfoUtil.isHuaWei());
        }
    }

    /* 激励视频对方
     *
     * */
    @ReactMethod
    public void enterRewardVideo(String userId) {

        Activity activity = getCurrentActivity();
        if (activity == null){ return; }
        Intent intent = new Intent(activity, RewardVideoActivity.class);

        // Null, an empty string or the literal text "undefined" all fall back to the signed-in
        // user's id from UserAccount.
        if (userId==null || userId.length()<1 || userId.equals("undefined")) {
            intent.putExtra("userId", UserAccount.getInstance().getUserId());
            activity.startActivity(intent);
        }else {
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
        }
    }

    @ReactMethod
    public void updateUserVip(int vipState, int vipLevel) {
    }

    /**
     * Static so native code can notify JavaScript without a module instance; it sends the
     * "update_rn_user_info" event with no params through the stored context.
     */
    public static void updateRnUserInfo() {
        sendTransMisson(reactContext, "update_rn_user_info", null);
    }

    /**
     * javascript 设置启动页展示状态
     */
    @ReactMethod
    public void saveSplashWithStatus(int status) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null){ return; }

        // Stored as an int under "fenvezo_splash"; getSplashStatus reads it back.
        SPUtils.put(currentActivity, "fenvezo_splash", status);
    }

    /**
     * javascript 获取启动页展示状态
     */
    @ReactMethod
    public void getSplashStatus(Promise promise) {
        // Unlike saveSplashWithStatus, this also uses MainActivity's stored activity when React
        // Native has no current one.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null && MainActivity.currentActivity != null) {
            currentActivity = MainActivity.currentActivity.get();
        }
        promise.resolve(SPUtils.getInt(currentActivity, "fenvezo_splash"));
    }


    /**
     * javascript 获取激励视频签名
     */
    @ReactMethod
    public void rewardVideoSign(Promise promise) {
        // Resolves the SHA-256 of a fixed string from EncryptUtil, so every call returns the same
        // signature.
        promise.resolve(EncryptUtil.getSHA256("YOUR_APP_ID:YOUR_REWARD_VIDEO_ID"));
    }

    /**
     * javascript 获取激励视频ID
     */
    @ReactMethod
    public void rewardVideoID(Promise promise) {
        // Resolves the same fixed ID text that forms part of the string signed by rewardVideoSign.
        promise.resolve("YOUR_REWARD_VIDEO_ID");
    }

    /**
     * javascript 设置/取消 日记提醒
     */
    @ReactMethod
    public void remindWriteDiary(ReadableMap map,Callback callback) {
        // Uses the application context, so it works without a current activity.
        boolean permissionOpen = NotificationUtil.isPermissionOpen(MainApplication.mContext);
        boolean isOpen = map.getBoolean("isOpen");
        // Turning the reminder on while notification permission is off answers {isOpen: false} and
        // leaves the stored value unchanged; turning it off is always saved.
        if (isOpen && !permissionOpen){
            WritableMap resultMap = Arguments.createMap();
            resultMap.putBoolean("isOpen",false);
            callback.invoke(resultMap);
        }else {
            SPUtils.put(MainApplication.mContext,"remind_write_diary", isOpen);
            WritableMap resultMap = Arguments.createMap();
            resultMap.putBoolean("isOpen",isOpen);
            callback.invoke(resultMap);
        }
    }


    /**
     * javascript 打开通知权限应用设置界面
     */
    @ReactMethod
    public void goToAppSystemSetting() {
        // Delegates to NotificationUtil with the application context, so it does not depend on a
        // current activity.
        NotificationUtil.openPermissionSetting(MainApplication.mContext);
    }


}
