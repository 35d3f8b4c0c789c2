/*
 * Exposes diary storage to React Native JavaScript under the name DiaryDataBaseUtil. Insert and
 * update calls turn a JS map into a QianNote through parseDiaryFromMap and hand it to the
 * QNoteManager singleton. Query calls read from that manager and answer through a callback with
 * writable maps or arrays. Asking for page 0 also starts a sync of all diaries, after that page
 * has been returned. A static context set by the constructor lets sendTransMission emit device
 * events to JavaScript without a module instance.
 */
package com.zhy.qianyan.shorthand.module;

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
import com.zhy.qianyan.shorthand.MainActivity;
import com.zhy.qianyan.shorthand.greendao.FilePath;
import com.zhy.qianyan.shorthand.greendao.QianNote;
import com.zhy.qianyan.shorthand.manager.QNoteManager;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DiaryDataModule extends ReactContextBaseJavaModule {
    /**
     * Static, so every instance shares one value; each constructor call overwrites it, and the
     * static sendTransMission reads it.
     */
    public static ReactContext reactContext;

    public DiaryDataModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods through this name, so changing it breaks every JS
        // caller.
        return "DiaryDataBaseUtil";
    }


    /**
     * 插入一条日记
     * @param readMap
     */
    @ReactMethod
    public void insertDiaryData(ReadableMap readMap){
        QianNote diary = parseDiaryFromMap(readMap);
        // A map without a "diary" entry or with an empty diaryId gives null here, and the call
        // returns without telling JavaScript anything.
        if (diary == null) return;
        QNoteManager.getInstance().createDiary(diary);
    }

    @ReactMethod
    public void updateDiaryData(ReadableMap readMap){
        QianNote diary = parseDiaryFromMap(readMap);
        if (diary == null) return;
        QNoteManager.getInstance().updateDiary(diary);
    }

    /**
     * 根据时间获取当月的日记内容
     */
    @ReactMethod
    public void queryDiariesWithDate(String time, final Callback callback){
        // The month lookup's result goes to the callback as it is, with no conversion in this
        // module.
        callback.invoke(QNoteManager.getInstance().queryDiaryByMonth(time));
    }

    /**
     * 根据日记Id获取日记的完整内容
     */
    @ReactMethod
    public void queryDiaryWithDiaryId(String diaryId, final Callback callback){
        QianNote diary = QNoteManager.getInstance().queryDiaryById(diaryId);
        if (diary != null) {
            callback.invoke(diary.toWritableMap());
        } else {
            // When no diary matches, JavaScript gets an empty map rather than null, so callers
            // must check for fields.
            callback.invoke(Arguments.createMap());
        }
    }

    /**
     * 根据map, 字段转为 QianNote
     */
    private QianNote parseDiaryFromMap(ReadableMap map) {
        if (map == null) return null;

        // The fields sit under "diary" while the id sits at the top level, e.g. {diaryId: "a1",
        // diary: {content: "hi", feel: 2}}; both must be present.
        ReadableMap diaryMap = map.hasKey("diary") ? map.getMap("diary") : null;
        String diaryId = map.hasKey("diaryId") ? map.getString("diaryId") : null;
        if (diaryMap == null || StringUtils.isEmpty(diaryId)) return null;

        QianNote diary = new QianNote();
        diary.setSd_id(diaryId);
        // Each field is set only when its key exists, so absent keys leave the new QianNote's
        // values untouched.
        if (diaryMap.hasKey("content"))
            diary.setContent(diaryMap.getString("content"));

        if (diaryMap.hasKey("feel"))
            diary.setFeel(diaryMap.getInt("feel"));

        if (diaryMap.hasKey("address"))
            diary.setAddress(diaryMap.getString("address"));

        if (diaryMap.hasKey("feelmood"))
            diary.setFeelmood(diaryMap.getInt("feelmood"));

        if (diaryMap.hasKey("weather"))
            diary.setWeather(diaryMap.getInt("weather"));

        if (diaryMap.hasKey("feelcolor"))
            diary.setFeelcolor(diaryMap.getString("feelcolor"));

        if (diaryMap.hasKey("create_time"))
            diary.setCreate_time(diaryMap.getString("create_time"));

        // The image list is always set, even when empty, while the audio list below is set only
        // for a non-empty audio string.
        List<FilePath> imgs = new ArrayList<>();
        if (diaryMap.hasKey("imgs")) {
            ReadableArray imgArray = diaryMap.getArray("imgs");
            for (int i = 0; i< imgArray.size() ;i++) {
                String tmpImg = imgArray.getString(i);
                // Empty entries are skipped, e.g. ["a.jpg", ""] yields one FilePath whose second
                // argument is an empty string.
                if (!StringUtils.isEmpty(tmpImg)) {
                    imgs.add(new FilePath(tmpImg, ""));
                }
            }
        }
        diary.setImg_path(imgs);

        if (diaryMap.hasKey("audio")) {
            String audioUrl = diaryMap.getString("audio");
            if (!StringUtils.isEmpty(audioUrl)) {
                List<FilePath> audioList = new ArrayList<>();
                audioList.add(new FilePath(audioUrl, ""));
                diary.setAudio_path(audioList);
            }
        }

        return diary;
    }

    @ReactMethod
    public void queryDiaryDataWithPage(int page, final Callback callback) {
        WritableArray diaries = Arguments.createArray();
        List<QianNote> diaryList = QNoteManager.getInstance().queryDiaryByPage(page);
        if (!StringUtils.isEmpty(diaryList)) {
            for (QianNote diary : diaryList) {
                diaries.pushMap(diary.toWritableMap());
            }
        }
        // The callback fires before the sync starts, so JavaScript gets the first page without
        // waiting for it.
        callback.invoke(diaries);
        // Only page 0 triggers the full sync, so loading later pages does not sync again.
        if (page == 0) {
            // 立即同步所有日记
            QNoteManager.getInstance().doAllDiarySync();
        }
    }

    @ReactMethod
    public void deleteDiary(String diaryId) {
        // An empty or null id is ignored and nothing is deleted.
        if (!StringUtils.isEmpty(diaryId)) {
            QNoteManager.getInstance().deleteDiary(diaryId);
        }
    }

    /**
     * 获取未同步到服务端的内容条数
     */
    @ReactMethod
    public void getDiarylocationCount(final Callback callback){
        callback.invoke(QNoteManager.getInstance().getUnSyncedDiaryNum());
    }

    /**
     * When no module has been constructed, this falls back to the context held in
     * MainActivity.reactContextActivity; any exception, including one from that fallback, is
     * logged and swallowed, so native callers never see a failure.
     */
    public static void sendTransMission(String key,WritableMap data) {
        try {
            if (reactContext != null) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(key,data);
            } else {
                MainActivity.reactContextActivity.get().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(key,data);
            }
        } catch (Exception ex) {
            Log.e("ReactNative", "Caught Exception: " + ex.getMessage());
        }

    }
}
