/*
 * Holds one diary note in memory and converts it between forms. QianNoteDao stores it as a table
 * row, toJSON and jsonToBean turn it into a full JSON string and back, toSyncJSON builds the
 * upload body, and toWritableMap passes it to React Native JavaScript. note_state records where
 * the note stands in syncing: the state setters change it, and updateAfterPush writes back the
 * sd_id, md5 and push_time from the server reply. Image and audio attachments are FilePath lists,
 * and getUnSyncedFileList picks out the entries whose isFileSynced is false.
 */
package com.zhy.qianyan.shorthand.greendao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.blankj.utilcode.util.TimeUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.zhy.qianyan.shorthand.bean.PushDiaryResultBean;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合日记实体
 */
public class QianNote {

    /**
     * Values of note_state, persisted in the NOTE_STATE column. toJSON writes the raw value as
     * "type", while toSyncJSON reduces it to 1 for SYNCED_DELETED and 0 for every other value.
     */
    public static final int QNOTE_STATE_SYNCED = 0; //日记已同步
    public static final int QNOTE_STATE_UNSYNC_LOCAL = 1; //日记未同步到远程
    public static final int QNOTE_STATE_SYNCED_MODIFY = 2; //远程日记已被修改
    public static final int QNOTE_STATE_SYNCED_DELETED = 3; //远程日记已被删除

    /**
     * Primary key of QIAN_NOTE in QianNoteDao, so it must be non-null before the note is saved.
     * toSyncJSON leaves it out when it starts with "QYDiaryId_".
     */
    private String sd_id = ""; //日记id

    private String content = ""; //日记内容
    /**
     * Stored in one TEXT column through FilePathListConverter. When the DAO reads a NULL column,
     * this field becomes null rather than an empty list.
     */
    private List<FilePath> img_path = new ArrayList<>(); //日记图片地址
    private int feel; //日记截获的天气id
    private String feelcolor = ""; //日记截获的天气颜色
    private int feelmood; //日记截获天气的心情id
    private String address = ""; //日记地址
    private int weather; //日记手动选择的天气
    /**
     * Only the first entry leaves the object: toSyncJSON, toJSON and toWritableMap all read
     * audio_path.get(0).
     */
    private List<FilePath> audio_path = new ArrayList<>(); //日记音频地址

    private String md5 = ""; //md5
    private String create_time = ""; //日记创建时间
    /**
     * Set from the server reply by updateAfterPush and compared as text by isPushLaterThan. toJSON
     * does not write it, so jsonToBean leaves it as "".
     */
    private String push_time = ""; //推送给服务器的日记时间
    private int note_state; //日记同步状态,0为已同步，1为未同步，2为已被服务器修改 3为已经被服务器删除

    /**
     * isPlay and isDefault have no QIAN_NOTE column, so QianNoteDao neither saves nor loads them.
     * isDefault survives only a toJSON/jsonToBean round trip, and getDefaultNote sets it.
     */
    private boolean isPlay = false;
    private boolean isDefault = false;

    public QianNote() {
    }

    /**
     * QianNoteDao.readEntity calls this with arguments in column order. Values are assigned as
     * given, so null strings or lists replace the "" and empty-list defaults.
     */
    public QianNote(String sd_id, String content, List<FilePath> img_path,
            int feel, String feelcolor, int feelmood, String address, int weather,
            List<FilePath> audio_path, String md5, String create_time, String push_time, int note_state) {
        this.sd_id = sd_id;
        this.content = content;
        this.img_path = img_path;
        this.feel = feel;
        this.feelcolor = feelcolor;
        this.feelmood = feelmood;
        this.address = address;
        this.weather = weather;
        this.audio_path = audio_path;
        this.md5 = md5;
        this.create_time = create_time;
        this.push_time = push_time;
        this.note_state = note_state;
    }

    /**
     * 检测日记是否为本地未同步到服务器的日记
     * @return true 为本地未同步到服务器的日记，否则返回false
     */
    public boolean isUnSyncLocalDiary() {
        return this.note_state == QNOTE_STATE_UNSYNC_LOCAL;
    }

    public void setUnSyncLocalState(){
        this.note_state = QNOTE_STATE_UNSYNC_LOCAL;
    }

    public boolean isSyncModifiedDiary(){
        return this.note_state == QNOTE_STATE_SYNCED_MODIFY;
    }

    public void setSyncModifiedState(){
        this.note_state = QNOTE_STATE_SYNCED_MODIFY;
    }

    public boolean isSyncDeletedDiary(){
        return this.note_state == QNOTE_STATE_SYNCED_DELETED;
    }

    public void setSyncDeleteState(){
        this.note_state = QNOTE_STATE_SYNCED_DELETED;
    }

    public void setDiarySynced(){
        this.note_state = QNOTE_STATE_SYNCED;
    }

    public boolean isDiarySynced(){
       return this.note_state == QNOTE_STATE_SYNCED;
    }

    /**
     * 日记已经与服务端同步
     * */
    public boolean hasDiarySynced() {
        // Broader than isDiarySynced: true for SYNCED, SYNCED_MODIFY, SYNCED_DELETED and any
        // unknown value; only UNSYNC_LOCAL gives false.
        return this.note_state != QNOTE_STATE_UNSYNC_LOCAL;
    }

    /**
     * Takes every field from note except sd_id, isPlay and isDefault, so this note keeps its own
     * id. The attachment lists are shared by reference, so a later change to either note's list
     * shows in both. Returns this for chaining.
     */
    public QianNote copyContent(QianNote note) {
        this.content = note.content;
        this.img_path = note.img_path;
        this.feel = note.feel;
        this.feelcolor = note.feelcolor;
        this.feelmood = note.feelmood;
        this.address = note.address;
        this.weather = note.weather;
        this.audio_path = note.audio_path;
        this.md5 = note.md5;
        this.create_time = note.create_time;
        this.push_time = note.push_time;
        this.note_state = note.note_state;
        return this;
    }

    /**
     * 比较本实例与目标实例的推送时间
     * @return true 本实例的push_time大于目标实例的push_time,反之为false
     */
    public boolean isPushLaterThan(QianNote note) {
        // Plain string order, which matches time order only when both values use one fixed-width
        // numeric layout. An empty push_time sorts before any non-empty one, so a note never
        // pushed is never later than one that was. Both push_time values must be non-null.
        return push_time.compareTo(note.push_time) > 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("sd_id: " + sd_id).append("\n");
        builder.append("content: " + content).append("\n");

        builder.append("imgPath: ");
        for (FilePath filePath : img_path) {
            builder.append(filePath.getLocalPath()).append("\n").append(filePath.getRemotePath());
        }
        builder.append("\n");

        builder.append("feel: " + feel).append("\n");
        builder.append("feelcolor: " + feelcolor).append("\n");
        builder.append("feelmood: " + feelmood).append("\n");
        builder.append("address: " + address).append("\n");
        builder.append("weather: " + weather).append("\n");
        // Audio is printed with the list's own toString, not through getLocalPath and
        // getRemotePath as the images are.
        builder.append("audio: " + audio_path).append("\n");
        builder.append("md5: " + md5).append("\n");
        builder.append("create_time: " + create_time).append("\n");
        builder.append("push_time: " + push_time).append("\n");
        builder.append("note_state: " + note_state).append("\n");
        return builder.toString();
    }

    public String toSyncJSON(){
        JSONObject json = new JSONObject();
        try {
            // The upload body carries a flag instead of the state: type is 1 only for
            // SYNCED_DELETED and 0 for every other state, including UNSYNC_LOCAL.
            final int type = note_state == QNOTE_STATE_SYNCED_DELETED ? 1 : 0;
            json.put("type",type);
            // When sd_id has the "QYDiaryId_" prefix, the body has no sd_id key at all.
            if (!sd_id.startsWith("QYDiaryId_")) {
                json.put("sd_id", sd_id);
            }
            json.put("content", content);
            json.put("feel",feel);
            json.put("feelcolor",feelcolor);
            json.put("feelmood",feelmood);
            json.put("address",address);
            json.put("weather",weather);
            // Only images with a non-empty remote path are listed. imgs can therefore be an empty
            // array while img_path is not empty, for example two images that both have an empty
            // remote path give [].
            if (!StringUtils.isEmpty(img_path)) {
                final JSONArray localUrls = new JSONArray();
                for (FilePath filePath:img_path) {
                    if(!StringUtils.isEmpty(filePath.getRemotePath())){
                        localUrls.put(filePath.getRemotePath());
                    }
                }
                json.put("imgs",localUrls);
            }
            if (!StringUtils.isEmpty(audio_path)) {
                // Only the first audio's remote path is sent, whatever its value.
                json.put("audio",audio_path.get(0).getRemotePath());
            }
            json.put("create_time",create_time);
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * The note for JavaScript, in the fields DiaryDataModule reads from it: diaryId, content, feel, feelcolor,
     * feelmood, address, weather, create_time, imgs (each image's local path, or its remote one while it has no
     * local copy) and audio (the same for the first audio, "" without one).
     */
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("diaryId", sd_id);
        map.putString("content", content);
        map.putInt("feel", feel);
        map.putString("feelcolor", feelcolor);
        map.putInt("feelmood", feelmood);
        map.putString("address", address);
        map.putInt("weather", weather);
        map.putString("create_time", create_time);
        WritableArray imgs = Arguments.createArray();
        // img_path is null after QianNoteDao reads a NULL IMG_PATH column. In that case imgs is
        // still put, as an empty array.
        if (img_path != null) {
            for (FilePath filePath : img_path) {
                imgs.pushString(StringUtils.isEmpty(filePath.getLocalPath()) ? filePath.getRemotePath() : filePath.getLocalPath());
            }
        }
        map.putArray("imgs", imgs);
        String audio = "";
        if (!StringUtils.isEmpty(audio_path)) {
            FilePath filePath = audio_path.get(0);
            audio = StringUtils.isEmpty(filePath.getLocalPath()) ? filePath.getRemotePath() : filePath.getLocalPath();
        }
        map.putString("audio", audio);
        return map;
    }

    public String  toJSON(){
        JSONObject json = new JSONObject();
        try {
            // Here type is the raw note_state, unlike toSyncJSON, and jsonToBean reads it back
            // with getInt.
            json.put("type",note_state);
            json.put("sd_id", sd_id);
            json.put("content", content);
            json.put("feel",feel);
            json.put("feelcolor",feelcolor);
            json.put("feelmood",feelmood);
            json.put("address",address);
            json.put("weather",weather);
            json.put("md5", md5);
            json.put("create_time",create_time);
            // Written here and read back by jsonToBean with getBoolean, because QIAN_NOTE has no
            // column for it.
            json.put("isDefault",isDefault);
            if (!StringUtils.isEmpty(img_path)) {
                JSONArray jArr = new JSONArray();
                for (FilePath filePath : img_path) {
                    JSONObject img = new JSONObject();
                    img.put("localPath",filePath.getLocalPath());
                    img.put("remotePath", filePath.getRemotePath());
                    jArr.put(img);
                }
                json.put("imgs",jArr);
            }
            // Audio is a single object, not an array: only audio_path.get(0) is kept, and
            // jsonToBean rebuilds a one-element list from it.
            if (!StringUtils.isEmpty(audio_path)) {
                FilePath filePath = audio_path.get(0);
                JSONObject audio = new JSONObject();
                audio.put("localPath",filePath.getLocalPath());
                audio.put("remotePath", filePath.getRemotePath());
                json.put("audio",audio);
            }
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * Builds and returns a new instance and never reads or changes this one. toJSON leaves out
     * null strings, so a missing string key reads as ""; the other scalar keys are required, and
     * one missing or mistyped value makes the whole result null; imgs and audio are optional.
     */
    public QianNote jsonToBean(JSONObject json){
        try {
            QianNote diary = new QianNote();
            diary.setNote_state(json.getInt("type"));
            diary.setSd_id(json.optString("sd_id"));
            diary.setContent(json.optString("content"));
            diary.setFeel(json.getInt("feel"));
            diary.setFeelcolor(json.optString("feelcolor"));
            diary.setFeelmood(json.getInt("feelmood"));
            diary.setAddress(json.optString("address"));
            diary.setWeather(json.getInt("weather"));
            diary.setMd5(json.optString("md5"));
            diary.setCreate_time(json.optString("create_time"));
            diary.setDefault(json.getBoolean("isDefault"));
            if (json.has("imgs")) {
                JSONArray jArray = json.getJSONArray("imgs");
                List<FilePath> imgPaths = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // Each image entry needs both localPath and remotePath. A FilePath whose path
                    // was null when toJSON wrote it lacks that key, so getString throws and the
                    // whole note comes back null, not just that image.
                    imgPaths.add(new FilePath(jObject.getString("localPath"),jObject.getString("remotePath")));
                }
                diary.setImg_path(imgPaths);
            }
            if (json.has("audio")) {
                JSONObject jObject = json.getJSONObject("audio");
                List<FilePath> audioPaths = new ArrayList<>();
                audioPaths.add(new FilePath(jObject.getString("localPath"),jObject.getString("remotePath")));
                diary.setAudio_path(audioPaths);
            }
            // push_time and isPlay are never read, so the result keeps their defaults, "" and
            // false.
            return diary;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns a new list each call, with images first and then audio. Both lists must be non-null,
     * because ArrayList.addAll throws on null.
     */
    public List<FilePath> getDiaryFilePath(){
        List<FilePath> paths = new ArrayList<>();
        paths.addAll(img_path);
        paths.addAll(audio_path);
        return paths;
    }

    /**
     * 日记推送后，后台返回中需要更新的字段，需要更新到本地，保存到数据库中
     * 包括日记sd_id,更新md5值，更新日记推送时间push_time
     */
    public boolean updateAfterPush(PushDiaryResultBean pushResultBean) {
        // When the three fields are overwritten, whatever the reply holds is used, nulls included.
        // sd_id is the QianNoteDao key, so a new id means the note now matches a different row.
        if (pushResultBean == null || pushResultBean.diaryInfo == null) {
            return false;
        }
        if (pushResultBean.diaryInfo != null) {
            PushDiaryResultBean.PushReturnDiary pushDiaryData = pushResultBean.diaryInfo;
            this.sd_id = pushDiaryData.sd_id;
            this.md5 = pushDiaryData.md5;
            this.push_time = pushDiaryData.push_time;
        }
        return true;
    }

    public Pair<Boolean,String> isSameDayDiary(QianNote prevDiary) {
        // The first 10 characters of create_time are the date key. create_time must be at least 10
        // characters long, or substring throws, and this runs before prevDiary is checked for
        // null.
        final String diaryCreateDate = create_time.substring(0,10);
        if (prevDiary == null) {
            return new Pair<>(false,diaryCreateDate);
        }

        // 判断是否为同一天日记
        String prevCreateDate = prevDiary.create_time.substring(0,10);
        // Example: two create_time values that differ only after the tenth character count as the
        // same day; with prevDiary null the result is (false, this note's date).
        boolean isSameDay = diaryCreateDate.compareToIgnoreCase(prevCreateDate) == 0;

        return new Pair<>(isSameDay, diaryCreateDate);
    }

    public String getDiaryCreateDate(){
        // Returns null when StringUtils.isEmpty reports create_time empty. A non-empty value
        // shorter than 10 characters still throws in substring.
        if(!StringUtils.isEmpty(create_time)){
            return create_time.substring(0,10);
        }
        return null;
    }

    /**
     * Keeps list order, with images before audio, and null or empty lists add nothing. The
     * returned FilePath objects are the note's own, not copies, so changes to them apply to the
     * note.
     */
    public List<FilePath> getUnSyncedFileList(){
        final List<FilePath> unSyncedFileList = new ArrayList<>();
        final List<FilePath> imgList = getImg_path();
        if(!StringUtils.isEmpty(imgList)){
            for (FilePath path:imgList) {
                if(!path.isFileSynced()){
                    unSyncedFileList.add(path);
                }
            }
        }

        final List<FilePath> audioList = getAudio_path();
        if(!StringUtils.isEmpty(audioList)){
            for (FilePath path:audioList) {
                if(!path.isFileSynced()){
                    unSyncedFileList.add(path);
                }
            }
        }

        return unSyncedFileList;
    }

    /**
     * Ignores this instance and builds a new note flagged isDefault, with fixed content and feel
     * values and the SYNCED state. sd_id, address, weather and the attachment lists keep their
     * defaults.
     */
    public QianNote getDefaultNote(Context context){
        QianNote note = new QianNote();
        note.setDefault(true);
        note.setContent("祝贺你正式成为一位【浅言速记版】公民，把此刻的所见所感所想留在这里吧，一篇文字、一段语音、几张图片，都是你生活的见证，写下生活的点滴，用细节把日子串成诗~");
        note.setFeel(1);
        note.setFeelcolor("#ffa3c5");
        note.setFeelmood(338);
        long installMills = 0;
        try {
            // create_time is the app's first install time, formatted by TimeUtils.millis2String.
            // If the package lookup throws NameNotFoundException, the current time is used
            // instead.
            installMills = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installMills = System.currentTimeMillis();
        }
        note.setCreate_time(TimeUtils.millis2String(installMills));
        note.setNote_state(QNOTE_STATE_SYNCED);
        return note;
    }

    public String getSd_id() {
        return sd_id;
    }

    public void setSd_id(String sd_id) {
        this.sd_id = sd_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<FilePath> getImg_path() {
        return img_path;
    }

    public void setImg_path(List<FilePath> img_path) {
        this.img_path = img_path;
    }

    public int getFeel() {
        return feel;
    }

    public void setFeel(int feel) {
        this.feel = feel;
    }

    public String getFeelcolor() {
        return feelcolor;
    }

    public void setFeelcolor(String feelcolor) {
        this.feelcolor = feelcolor;
    }

    public int getFeelmood() {
        return feelmood;
    }

    public void setFeelmood(int feelmood) {
        this.feelmood = feelmood;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getWeather() {
        return weather;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    public List<FilePath> getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(List<FilePath> audio_path) {
        this.audio_path = audio_path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPush_time() {
        return push_time;
    }

    public void setPush_time(String push_time) {
        this.push_time = push_time;
    }

    public int getNote_state() {
        return note_state;
    }

    /**
     * Accepts any int; the is/has state checks compare it only against the four constants.
     */
    public void setNote_state(int note_state) {
        this.note_state = note_state;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean isPlay(){
        return isPlay;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
