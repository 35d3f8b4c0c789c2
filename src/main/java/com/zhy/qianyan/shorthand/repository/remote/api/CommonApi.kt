/*
 * Declares the Retrofit endpoints of the shorthand backend: login and registration, storage
 * upgrade orders, bill and diary sync, phone binding, profile, notices, ads, feedback and account
 * cancellation. Write operations take a RequestBody built by the caller, while reads pass query
 * values, paging with p (page) and rn (row count). Most methods are suspend functions that return
 * the parsed bean directly, so they fit BaseRepository.call. getUpdateAppInfo and
 * getFileUploadToken instead return a Call for callback or blocking use, and each has a suspend
 * twin ending in 2 that hits the same path.
 */
package com.zhy.qianyan.shorthand.repository.remote.api

import com.zhy.qianyan.shorthand.bean.AdRewardBean
import com.zhy.qianyan.shorthand.bean.AdvertsBean
import com.zhy.qianyan.shorthand.bean.BannerTypeBean
import com.zhy.qianyan.shorthand.bean.BaseApiBean
import com.zhy.qianyan.shorthand.bean.BaseParamBean
import com.zhy.qianyan.shorthand.bean.BillTypeListBean
import com.zhy.qianyan.shorthand.bean.CloseAccountStatusBean
import com.zhy.qianyan.shorthand.bean.DiaryDefaultInfoBean
import com.zhy.qianyan.shorthand.bean.DiaryImgResourceListBean
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.bean.ModuleRedDotBean
import com.zhy.qianyan.shorthand.bean.NoticeMsgListBean
import com.zhy.qianyan.shorthand.bean.PullBillListResultBean
import com.zhy.qianyan.shorthand.bean.PullDiaryResultBean
import com.zhy.qianyan.shorthand.bean.PushBillResultBean
import com.zhy.qianyan.shorthand.bean.PushDiaryResultBean
import com.zhy.qianyan.shorthand.bean.QuestionsBean
import com.zhy.qianyan.shorthand.bean.StorageDetailBean
import com.zhy.qianyan.shorthand.bean.StorageOrderBean
import com.zhy.qianyan.shorthand.bean.StorageOrderCompleteBean
import com.zhy.qianyan.shorthand.bean.StorageUpgradeConfigBean
import com.zhy.qianyan.shorthand.bean.UpdateAppBean
import com.zhy.qianyan.shorthand.bean.UploadTokenBean
import com.zhy.qianyan.shorthand.bean.UserInfoBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, and each relative path is resolved
 * against the base URL of the Retrofit instance that creates it. A suspend method here throws
 * HttpException for a non-2xx status, which BaseRepository.call catches and maps. A Call-returning
 * method throws nothing until the caller executes or enqueues it. pullBill and pullDiary send
 * last_time with type and page, while getNoticeMsgList sends cur_time instead. getUserInfo puts
 * userId into the URL path rather than the query.
 */
interface CommonApi {

    /**
     * 登录
     */
    @POST("shorthand/login")
    suspend fun login(@Body body: RequestBody): LoginResultBean

    /**
     * 第三方登录
     */
    @POST("shorthand/tplogin")
    suspend fun thirdPartLogin(@Body body: RequestBody): LoginResultBean

    /**
     * 注册
     */
    @POST("shorthand/registerUser")
    suspend fun registerUser(@Body body: RequestBody): LoginResultBean

    /**
     * 忘记密码
     */
    @POST("shorthand/forgottenPassword")
    suspend fun forgottenPassword(@Body body: RequestBody): BaseApiBean

    /**
     * 获取存储扩容配置
     */
    @GET("shorthand/storageUpgradeConfig")
    suspend fun storageUpgradeConfig(): StorageUpgradeConfigBean

    /**
     * 请求云端容量附加订单号
     */
    @POST("shorthand/storageOrder")
    suspend fun createStorageOrder(@Body body: RequestBody): StorageOrderBean

    /**
     * 检索订单号信息
     */
    @POST("shorthand/storageOrder/completeCheck")
    suspend fun checkStorageOrder(@Body body: RequestBody): StorageOrderCompleteBean

    /**
     * 历史积分详情
     */
    @GET("shorthand/getUserRightsLogList")
    suspend fun getStorageDetail(
        @Query("p") p: Int,
        @Query("rn") rn: Int
    ): StorageDetailBean

    /**
     * 历史账单
     */
    @GET("shorthand/pullBill")
    suspend fun pullBill(
        @Query("type") type: Int,
        @Query("p") p: Int,
        @Query("rn") rn: Int,
        @Query("last_time") lastTime: Long
    ): PullBillListResultBean

    /**
     * 记账
     */
    @POST("shorthand/pushBill")
    suspend fun pushBill(@Body body: RequestBody): PushBillResultBean

    /**
     * 获取账单类型配置
     */
    @GET("shorthand/getBillTypeList")
    suspend fun getBillTypeList(): BillTypeListBean

    /**
     * 历史日记
     */
    @GET("shorthand/pullDiary")
    suspend fun pullDiary(
        @Query("type") type: Int,
        @Query("p") page: Int,
        @Query("rn") num: Int,
        @Query("last_time") lastTime: Long
    ): PullDiaryResultBean

    /**
     * 写日记
     */
    @POST("shorthand/pushDiary")
    suspend fun pushDiary(@Body body: RequestBody): PushDiaryResultBean

    /**
     * 用户手机号绑定
     */
    @POST("shorthand/bindPhone")
    suspend fun bindPhone(@Body body: RequestBody): BaseApiBean

    /**
     * 获取短信验证码
     */
    @POST("shorthand/getMsgCode")
    suspend fun getMsgCode(@Body body: RequestBody): BaseApiBean

    /**
     * 获取基本信息
     */
    @GET("shorthand/getBaseParam")
    suspend fun getBaseParam(): BaseParamBean

    /**
     * 检查更新APP接口
     */
    @GET("shorthand/apkUpdate")
    fun getUpdateAppInfo(@Query("versionCode") versionCode: String, @Query("channel") channel: String): Call<UpdateAppBean>

    /**
     * 检查更新APP接口
     */
    @GET("shorthand/apkUpdate")
    suspend fun getUpdateAppInfo2(@Query("versionCode") versionCode: String, @Query("channel") channel: String): UpdateAppBean

    /**
     * 获取用户信息
     */
    @GET("shorthand/userInfo/{userId}")
    suspend fun getUserInfo(@Path("userId") userId: Int): UserInfoBean

    /**
     * 更新用户信息
     */
    @PUT("shorthand/editUser")
    suspend fun editUser(@Body body: RequestBody): BaseApiBean

    /**
     * 获取云存储文件token (云存储接口)
     */
    @POST("shorthand/uploadInit")
    fun getFileUploadToken(@Body body: RequestBody): Call<UploadTokenBean>

    /**
     * 获取云存储文件token (云存储接口)
     */
    @POST("shorthand/uploadInit")
    suspend fun getFileUploadToken2(@Body body: RequestBody): UploadTokenBean

    /**
     * 获取广告数据
     */
    @POST("shorthand/getAdvertByRegion")
    suspend fun getAdvertByRegion(@Body body: RequestBody): AdvertsBean

    /**
     * 获取问题列表
     */
    @GET("shorthand/questions/list")
    suspend fun getQuestions(@Query("p") p: Int, @Query("rn") rn: Int): QuestionsBean

    /**
     * 获取通知列表
     */
    @GET("shorthand/getNoticeMsgList")
    suspend fun getNoticeMsgList(
        @Query("p") p: Int,
        @Query("rn") rn: Int,
        @Query("cur_time") curTime: Long
    ): NoticeMsgListBean

    /**
     * 提交反馈意见
     */
    @POST("shorthand/feedback")
    suspend fun commitFeedback(@Body body: RequestBody): BaseApiBean

    /**
     * 选择分享给好友
     */
    @POST("shorthand/share")
    suspend fun shareDiary(@Body body: RequestBody): BaseApiBean

    /**
     * 获取模块红点
     */
    @POST("shorthand/getModuleRedDot")
    suspend fun getModuleRedDot(@Body body: RequestBody): ModuleRedDotBean

    /**
     * 获取图片资源库列表
     */
    @GET("shorthand/diaryImgResourceList")
    suspend fun getDiaryImgResourceList(
        @Query("p") p: Int,
        @Query("rn") rn: Int
    ): DiaryImgResourceListBean

    /**
     * 获取注销提示内容
     */
    @GET("shorthand/user/userLogOffInfo")
    suspend fun userLogOffInfo(): CloseAccountStatusBean

    /**
     * 用户申请注销
     */
    @POST("shorthand/user/userLogOffApply")
    suspend fun userLogOffApply(
        @Body body: RequestBody
    ): BaseApiBean

    /**
     * 注销确认
     */
    @POST("shorthand/user/userLogOffConfirm")
    suspend fun userLogOffConfirm(): BaseApiBean

    /**
     * 注销撤消
     */
    @POST("shorthand/user/userLogOffCancel")
    suspend fun userLogOffCancel(): BaseApiBean

    /**
     * 获取顶部banner背景
     */
    @GET("shorthand/getBannerType")
    suspend fun getBannerType(@Query("firstLogin") firstLogin: Int): BannerTypeBean

    /**
     * 获取写日记时的默认信息
     */
    @GET("shorthand/diary/before")
    suspend fun getDiaryDefaultInfo(
        @Query("lng") lng: Double,
        @Query("lat") lat: Double
    ): DiaryDefaultInfoBean

    /**
     * 激励视频奖励回调
     */
    @GET("shorthand/vedioVerticalFenvezo/callBack")
    suspend fun getAdRewardResult(
        @Query("sign") sign: String,
        @Query("user_id") userId: String,
        @Query("trans_id") transId: String
    ): AdRewardBean
}
