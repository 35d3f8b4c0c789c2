/*
 * Wraps the CommonApi proxy from the shared HttpMethods Retrofit and turns its calls into beans.
 * The asynchronous methods pass a call, the expected bean class and the caller's callback to
 * RepositoryUtils.extractDataAsynchronous. pullDiaryFromServerImpl and getFileUploadToken instead
 * use RepositoryUtils.extractDataWithException and return the bean directly, so they wait for the
 * reply on the calling thread. The blocking diary pull also downloads each note's attached file
 * before counting that note as cached.
 */
package com.zhy.qianyan.shorthand.net.repository;

import android.app.Activity;

import com.zhy.qianyan.shorthand.bean.AdRewardBean;
import com.zhy.qianyan.shorthand.bean.PullDiaryResultBean;
import com.zhy.qianyan.shorthand.bean.PushDiaryResultBean;
import com.zhy.qianyan.shorthand.bean.UpdateAppBean;
import com.zhy.qianyan.shorthand.bean.UploadTokenBean;
import com.zhy.qianyan.shorthand.constant.Constant;
import com.zhy.qianyan.shorthand.constant.URLConstant;
import com.zhy.qianyan.shorthand.greendao.FilePath;
import com.zhy.qianyan.shorthand.greendao.QianNote;
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader;
import com.zhy.qianyan.shorthand.net.OnRepositoryCallback;
import com.zhy.qianyan.shorthand.net.RepositoryUtils;
import com.zhy.qianyan.shorthand.net.api.CommonApi;
import com.zhy.qianyan.shorthand.net.http.HttpMethods;
import com.zhy.qianyan.shorthand.utils.ApkUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonRepository {
    private CommonApi mApi;
    private static CommonRepository mInstance;
    private static final Object LOCK = new Object();

    private CommonRepository() {
        mApi = HttpMethods.getInstance().createApi(CommonApi.class);
    }

    /**
     * The synchronized method already makes the null check and the creation atomic, so a single
     * instance is shared by all callers.
     */
    public static synchronized CommonRepository getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                mInstance = new CommonRepository();
            }
        }
        return mInstance;
    }


    public void getUpdateAppInfo(Activity context,
                                 OnRepositoryCallback<UpdateAppBean> callback) {
        String versionCode = URLConstant.API_VERSION_CODE;
        String channel = ApkUtils.gainAPKChannel(context);
        // Unlike the other asynchronous calls here, this one passes a trailing false to
        // extractDataAsynchronous.
        RepositoryUtils.extractDataAsynchronous(mApi.getUpdateAppInfo(versionCode, channel),
                UpdateAppBean.class, callback, false);
    }

    public void pushDiaryToServer(String diaryJson,
                                  OnRepositoryCallback<PushDiaryResultBean> callback) {
        // The diary JSON string is sent unchanged as the raw request body, with a UTF-8 JSON media
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                diaryJson);
        RepositoryUtils.extractDataAsynchronous(mApi.pushDiaryToServer(body),
                PushDiaryResultBean.class, callback);
    }

    public void getAdRewardResult(String userId,
                                  OnRepositoryCallback<AdRewardBean> callback) {
        // Only the user id comes from the caller; the sign and the video id are fixed constants.
        RepositoryUtils.extractDataAsynchronous(mApi.getAdRewardResult(Constant.REWARD_VIDEO_SIGN,
                userId,Constant.REWARD_VIDEO_ID),
                AdRewardBean.class, callback);
    }

    public void pullDiaryFromServer(int type, int pageNo,int pageSize,long lastPullTime,
                                    OnRepositoryCallback<PullDiaryResultBean> callback) {
        RepositoryUtils.extractDataAsynchronous(mApi.pullDiaryFromServer(type, pageNo, pageSize, lastPullTime),
                PullDiaryResultBean.class, callback);
    }

    /**
     * Returns null when the request throws or yields no bean. Otherwise every note stays in
     * getQianNoteList, but only notes with no file path or with a successful download are passed
     * to addCachedDiary. Example: three notes, one without a path and two with paths where one
     * download fails, give two cached notes.
     */
    public PullDiaryResultBean pullDiaryFromServerImpl(String userId,int type, int pageNo,int pageSize,long lastPullTime) {
        PullDiaryResultBean bean;
        try {
            bean = RepositoryUtils.extractDataWithException(mApi.pullDiaryFromServer(type, pageNo, pageSize, lastPullTime),
                    PullDiaryResultBean.class);
        }catch (Exception e){
            return null;
        }
        if(bean==null)
            return null;
        DiaryFileUpDownloader downloader;
        // Downloads run one after another on the calling thread, with a fresh
        // DiaryFileUpDownloader for each note; userId is used only by these downloads.
        for(QianNote qianNote : bean.getQianNoteList()){
            if(StringUtils.isEmpty(qianNote.getDiaryFilePath())){
                bean.addCachedDiary(qianNote);
                continue;
            }
            downloader=new DiaryFileUpDownloader();
            if(downloader.startDownload(userId,qianNote.getDiaryFilePath())){
                bean.addCachedDiary(qianNote);
            }

        }
        return bean;
    }

    /**
     * 获取上传文件token
     * @param isDiary     是否是以日记为归属的上传文件
     * @param filePathList  待上传文件列表
     */
    public UploadTokenBean getFileUploadToken(boolean isDiary, List<FilePath> filePathList) throws Exception{
        // Builds {"files": [{"file_url": path, "file_suffix": suffix}, ...], "type": belonger}.
        // filePathList must not be null, and an empty list still sends an empty files array.
        JSONObject sendObject = new JSONObject();
        JSONArray filesItem = new JSONArray();
        String uploadSuffix;
        String uploadRealPath;
        for (FilePath filePath : filePathList) {
            uploadSuffix = filePath.getUploadSuffix();
            uploadRealPath = filePath.getLocalFileRealPath();
            // Files without a local path are left out rather than sent with an empty url.
            if (StringUtils.isEmpty(uploadRealPath)) {
                continue;
            }
            // An entry whose JSON cannot be built is dropped, and the loop goes on with the next
            // file.
            try {
                JSONObject filesItemObject = new JSONObject();
                filesItemObject.put("file_url", uploadRealPath);
                filesItemObject.put("file_suffix", uploadSuffix);
                filesItem.put(filesItemObject);
            } catch (Exception e) {
            }
        }
        // A JSONException here, or any error from the request, reaches the caller through the
        // throws clause.
        sendObject.put("files", filesItem);
        // isDiary only picks the type constant; the file list is built the same way either way.
        if (isDiary) {
            sendObject.put("type", Constant.FILE_BELONGER_DIARY);
        } else {
            sendObject.put("type", Constant.FILE_BELONGER_OTHER);
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                sendObject.toString());
        return RepositoryUtils.extractDataWithException(mApi.getFileUploadToken(requestBody),
                UploadTokenBean.class);
    }
}
