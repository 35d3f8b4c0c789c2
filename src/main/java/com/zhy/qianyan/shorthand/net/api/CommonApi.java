/*
 * Declares the Retrofit calls used for app updates, upload tokens, diary push and pull, and ad
 * reward checks. Each returns a Call whose response body is parsed into the named bean type.
 */
package com.zhy.qianyan.shorthand.net.api;

import com.zhy.qianyan.shorthand.bean.AdRewardBean;
import com.zhy.qianyan.shorthand.bean.PullDiaryResultBean;
import com.zhy.qianyan.shorthand.bean.PushDiaryResultBean;
import com.zhy.qianyan.shorthand.bean.UpdateAppBean;
import com.zhy.qianyan.shorthand.bean.UploadTokenBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommonApi {

    /**
     * Leading-slash paths resolve against the host of the Retrofit base URL and drop any path it
     * has.
     */
    @GET("/shorthand/apkUpdate")
    Call<UpdateAppBean> getUpdateAppInfo(@Query("versionCode") String versionCode, @Query("channel") String channel);

    /**
     * The caller builds the whole RequestBody, including its content type.
     */
    @POST("/shorthand/uploadInit")
    Call<UploadTokenBean> getFileUploadToken(@Body RequestBody body);


    @POST("/shorthand/pushDiary")
    Call<PushDiaryResultBean> pushDiaryToServer(@Body RequestBody body);

    @GET("/shorthand/pullDiary")
    Call<PullDiaryResultBean> pullDiaryFromServer(@Query("type") int type, @Query("p") int p, @Query("rn") int rn, @Query("last_time") long lastTime);


    @GET("/shorthand/vedioVerticalFenvezo/callBack")
    Call<AdRewardBean> getAdRewardResult(@Query("sign") String sign, @Query("user_id") String userId,@Query("trans_id") String transId);
}
