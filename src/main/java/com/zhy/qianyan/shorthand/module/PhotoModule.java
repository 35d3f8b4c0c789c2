/*
 * Bridges image picking, avatar selection, full-screen viewing and image upload between React
 * Native JavaScript and native Android screens. The picker and avatar methods resolve an Activity
 * from the React context, falling back to MainActivity.currentActivity in three of them. They then
 * launch PictureSelector or the system gallery with distinct request codes. Selected images come
 * back through the static sendImages and cropImageSuccess, which emit the "photo_list" and
 * "choose_avatar_success" events via sendTransMisson using the static reactContext. getImageUrl
 * instead answers through a callback, after checking that local files exist and uploading them
 * with DiaryFileUpDownloader.
 */
package com.zhy.qianyan.shorthand.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.qianyan.shorthand.MainActivity;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.callback.FileProcessListener;
import com.zhy.qianyan.shorthand.greendao.FilePath;
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.PhoneUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;
import com.zhy.qianyan.shorthand.utils.SystemUtil;
import com.zhy.qianyan.shorthand.utils.ToastUtil;
import com.zhy.qianyan.shorthand.view.CustomBottomPicker;
import com.zhy.qianyan.shorthand.view.photoview.PhotoDetailActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoModule extends ReactContextBaseJavaModule {
    /**
     * Static so that the static sendImages and cropImageSuccess can emit events; each constructor
     * call overwrites it.
     */
    public static ReactContext reactContext;
    public static final String TAG = PhotoModule.class.getSimpleName();
    /**
     * Reassigned at the start of each picker method, and read later by the anonymous listeners
     * below when they run, so a newer call can change the Activity those listeners use.
     */
    public Activity currentActivity;
    /**
     * Upper bound of images for one selection session; pushToImagePicker subtracts the number
     * already chosen.
     */
    private int maxSelectNum = 6;

    public PhotoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "PhotoModule";
    }

    @ReactMethod
    public void pushToImagePicker(int picNums) {
        // Takes the Activity from the React context alone; the MainActivity fallback used by the
        // avatar methods is not applied here.
        currentActivity = getCurrentActivity();
        PictureSelector.create(currentActivity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_number_style)
                .maxSelectNum(maxSelectNum - picNums)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)/********单选或多选*******/
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .compress(true)// 是否压缩
                .compressSavePath(SystemUtil.getCacheFolder())
                .synOrAsy(false)//同步true或异步false 压缩 默认同步
                .glideOverride(200, 200)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片
                .selectionMedia(new ArrayList<LocalMedia>())
                .minimumCompressSize(50)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 选择头像
     */
    @ReactMethod
    public void chooseAvatar() {
        currentActivity = getCurrentActivity();
        // If the React context reports no current Activity, the reference held in
        // MainActivity.currentActivity is used instead; if both are empty the call does nothing.
        if (currentActivity == null && MainActivity.currentActivity != null) {
            currentActivity = MainActivity.currentActivity.get();
        }
        if (currentActivity == null) return;
        CustomBottomPicker bottomPicker = new CustomBottomPicker(currentActivity);
        // Items come from the photo_array resource: index 0 opens the camera and index 1 the
        // gallery, and any other index does nothing.
        bottomPicker.showAlert(currentActivity.getResources().getStringArray(R.array.photo_array), new CustomBottomPicker.OnPickerSelectListener() {
            @Override
            public void onSelectItem(int which) {
                if (which == 0) {
                    PictureSelector.create(currentActivity)
                            .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .selectionMode(PictureConfig.SINGLE)/********单选或多选*******/
                            .forResult(190);
                } else if (which == 1) {
                    RxPermissions rxPermissions = new RxPermissions(currentActivity);
                    // RxPermissions emits true only when both storage permissions are granted, so
                    // the gallery opens only in that case.
                    rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                // 打开相册
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 3002 tags a gallery avatar pick, kept apart from
                                // the camera's 190.
                                currentActivity.startActivityForResult(photoPickerIntent, 3002);
                            } else {
                                ToastUtil.showShort(currentActivity, "请为浅言打开存储权限");
                            }
                        }
                    });
                }
            }

            // Dismissing the picker needs no action, so the choice is simply dropped.
            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * 拍照选择头像
     */
    @ReactMethod
    public void chooseAvatarFromCamera() {
        currentActivity = getCurrentActivity();
        // This path has no MainActivity fallback; without a current Activity it returns at once.
        if (currentActivity == null) return;
        PictureSelector.create(currentActivity)
                .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .selectionMode(PictureConfig.SINGLE)/********单选或多选*******/
                .forResult(190);
    }

    /**
     * 相册选择头像
     */
    @ReactMethod
    public void chooseAvatarFromAlbum() {
        currentActivity = getCurrentActivity();
        if (currentActivity == null && MainActivity.currentActivity != null) {
            currentActivity = MainActivity.currentActivity.get();
        }
        if (currentActivity == null) return;
        RxPermissions rxPermissions = new RxPermissions(currentActivity);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // 打开相册
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    currentActivity.startActivityForResult(photoPickerIntent, 3002);
                } else {
                    ToastUtil.showShort(currentActivity, "请为浅言打开存储权限");
                }
            }
        });
    }

    /**
     * Emits one map per picked image under the key img_url, preferring the compressed copy when it
     * is usable.
     */
    public static void sendImages(List<LocalMedia> images) {
        WritableArray writableArray = Arguments.createArray();
        for (LocalMedia media : images) {
            WritableMap writableMap = Arguments.createMap();
            if (StringUtils.isEmpty(media.getCompressPath())) {
                writableMap.putString("img_url", "file://" + media.getPath());
            } else {
                if (new File(media.getCompressPath()).length() > 0) {
                    writableMap.putString("img_url", "file://" + media.getCompressPath());
                } else {
                    writableMap.putString("img_url", "file://" + media.getPath());
                }
            }
            writableArray.pushMap(writableMap);
        }
        // Sent as the "photo_list" event through the static context, so it reaches JavaScript even
        // though this method has no instance.
        sendTransMisson(reactContext, "photo_list", writableArray);
    }

    public static void cropImageSuccess(String avatarFileUri) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("img_url", "file://" + avatarFileUri);
        LogUtil.d("PhotoModule", "选择的头像地址【" + "file://" + avatarFileUri + "】");
        sendTransMisson(reactContext, "choose_avatar_success", writableMap);
    }

    /**
     * 查看大图
     */
    @ReactMethod
    public void showLargeImage(ReadableMap readableMap) {
        // Ignores rapid repeated taps so that a single gesture opens only one viewer.
        if (PhoneUtils.isFastClick()) {
            return;
        }
        currentActivity = getCurrentActivity();
        if (currentActivity == null && MainActivity.currentActivity != null) {
            currentActivity = MainActivity.currentActivity.get();
        }
        if (currentActivity == null) {
            return;
        }
        // Both keys are required; otherwise the call does nothing.
        if (readableMap.hasKey("urls") && readableMap.hasKey("index")) {
            ReadableArray list = readableMap.getArray("urls");
            if (list == null) return;
            ArrayList<String> imageUrls = new ArrayList<>();
            ArrayList<String> imageSuffix = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // An entry without a suffix gets an empty one, so the two lists stay index-aligned
                // when every entry has a url.
                ReadableMap imageMap = list.getMap(i);
                if (imageMap == null) continue;
                if (imageMap.hasKey("img_url"))
                    imageUrls.add(imageMap.getString("img_url"));
                imageSuffix.add(imageMap.hasKey("img_suffix") ? imageMap.getString("img_suffix") : "");
            }
            // The index is forwarded as given, with no check against the size of the url list.
            int currentIndex = readableMap.getInt("index");

            Intent intent = new Intent(currentActivity, PhotoDetailActivity.class);
            intent.putStringArrayListExtra("key_urls", imageUrls);
            // Suffixes travel under the "object3" extra, alongside the urls under "key_urls".
            intent.putStringArrayListExtra("object3", imageSuffix);
            intent.putExtra("key_index", currentIndex);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * 获取图片的真实url
     */
    @ReactMethod
    public void getImageUrl(ReadableArray fileUrls, final Callback callback) {
        // A null or empty list answers with success 0 and an empty url array, the same shape used
        // for every failure below.
        if (fileUrls == null || fileUrls.size() == 0) {
            WritableMap successFlag = Arguments.createMap();
            successFlag.putInt("success", 0);
            successFlag.putArray("url", Arguments.createArray());
            callback.invoke(successFlag);
            return;
        }
        // 读取本地的图片列表
        final List<FilePath> localFilePathList = new ArrayList<>();
        for (int i = 0; i < fileUrls.size(); i++) {
            String filePath = fileUrls.getString(i).replace("file://", "");
            File temp = new File(filePath);
            // 如果在本地找不到文件。直接返回false
            if (!temp.exists() || !temp.isFile()) {
                LogUtil.w(TAG, "get image url failed: file is not exist");
                WritableMap successFlag = Arguments.createMap();
                successFlag.putInt("success", 0);
                successFlag.putArray("url", Arguments.createArray());
                callback.invoke(successFlag);
                return;
            }
            // The same FilePath objects are read again after a successful upload, so the returned
            // urls keep the order of fileUrls.
            localFilePathList.add(new FilePath(filePath, ""));
        }
        // 上传图片列表
        DiaryFileUpDownloader downloader = new DiaryFileUpDownloader();
        downloader.startUpload(localFilePathList, new FileProcessListener() {
            @Override
            public void onFileProcessResult(boolean success, Throwable exception) {
                if (success) {
                    LogUtil.d(TAG, "get image url success.");
                    WritableArray images = Arguments.createArray();
                    for (FilePath path : localFilePathList) {
                        // getRemotePath is read from each uploaded entry; the result has the same
                        // length and order as the input list.
                        images.pushString(path.getRemotePath());
                    }
                    WritableMap successFlag = Arguments.createMap();
                    successFlag.putInt("success", 1);
                    successFlag.putArray("url", images);
                    callback.invoke(successFlag);
                } else {
                    WritableMap successFlag = Arguments.createMap();
                    successFlag.putInt("success", 0);
                    successFlag.putArray("url", Arguments.createArray());
                    callback.invoke(successFlag);
                    // The exception may be null on failure; it is logged only when present, and
                    // the callback has already been answered.
                    if (exception != null) {
                        LogUtil.e(exception);
                    }
                }
            }
        });
    }

    /**
     * Array overload of the map version below. Both use the same fallback to MainActivity's
     * context, and both swallow and log any exception.
     */
    public static void sendTransMisson(ReactContext context, String key, WritableArray data) {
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

    public static void sendTransMisson(ReactContext context, String key, WritableMap data) {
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
