/*
 * Wraps the server endpoints the app uses (app update, upload tokens, diary and bill sync, login
 * and registration, storage orders, feedback, account close-out, ads and user info) behind one
 * process-wide object reached through getInstance. Each method turns its arguments into query
 * values or a JSON body and hands the request to the lazily created CommonApi proxy. Two methods
 * are blocking or callback based and go through RepositoryUtils. The suspend methods go through
 * the inherited call helper and turn any result other than Result.Success into null, except
 * pushDiary and userLogOffApply, which return the Result, and shareDiary, which returns nothing.
 * No state is shared between calls besides the API proxy and the singleton.
 */
package com.zhy.qianyan.shorthand.repository.remote.request

import android.app.Activity
import android.content.Context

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
import com.zhy.qianyan.shorthand.constant.Constant
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.manager.DiaryFileUpDownloader
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.greendao.QianNote
import com.zhy.qianyan.shorthand.repository.remote.OnRepositoryCallback
import com.zhy.qianyan.shorthand.repository.remote.RepositoryUtils
import com.zhy.qianyan.shorthand.repository.remote.RetrofitClient
import com.zhy.qianyan.shorthand.repository.remote.api.CommonApi
import com.zhy.qianyan.shorthand.utils.ChannelUtils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so the only instance comes from the companion's getInstance.
 */
class CommonRepository private constructor() : BaseRepository() {

    /**
     * Built on first use rather than at construction. SYNCHRONIZED mode means two threads touching
     * it at once still get a single proxy from RetrofitClient, which every method in this class
     * then shares.
     */
    private val mApi : CommonApi by lazy(mode =LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitClient.getInstance().createApi(CommonApi::class.java)
    }



    /**
     * Callback form: the version check runs asynchronously and its outcome reaches the caller only
     * through listener, so this method returns before any data arrives.
     */
    fun getUpdateAppInfo(activity: Activity,
                         listener: OnRepositoryCallback<UpdateAppBean?>
    ) {
        // The channel read from the activity and URLConstant.API_VERSION_CODE are the two values
        // sent with the request.
        val channel = ChannelUtils.getChannel(activity)
        val call = mApi.getUpdateAppInfo(URLConstant.API_VERSION_CODE,channel)
        RepositoryUtils.extractDataAsynchronous(call, UpdateAppBean::class.java, listener,false)
    }

    /**
     * Blocking form: it returns the parsed bean directly, so it waits for the reply on the calling
     * thread. Any network or parsing failure propagates as an exception instead of a null, so
     * callers must catch it.
     */
    @Throws(Exception::class)
    fun getFileUploadToken(isDiaryFile: Boolean, filePathList: List<FilePath>): UploadTokenBean {
        val array = JSONArray()
        for (filePath in filePathList) {
            val localFileRealPath: String = filePath.localFileRealPath
            // Files with no local path are skipped, so the server can see fewer entries than
            // filePathList holds. If every path is empty, the body still goes out with an empty
            // "files" array.
            if (localFileRealPath.isNotEmpty()) {
                val json = JSONObject()
                json.put("file_url", localFileRealPath)
                json.put("file_suffix", filePath.uploadSuffix)
                array.put(json)
            }
        }
        val json = JSONObject()
        json.put("files", array)
        // The flag is inverted on the wire: a diary file sends type 0 and any other file sends
        // type 1.
        json.put("type", if (!isDiaryFile) 1 else 0)
        // The body is the JSON text, e.g.
        // {"files":[{"file_url":"...","file_suffix":"..."}],"type":0}, posted as UTF-8 JSON.
        val request: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val call = mApi.getFileUploadToken(request)
        return RepositoryUtils.extractDataWithException(call, UploadTokenBean::class.java)
    }


    /************************协程方法**/

    suspend fun getUpdateAppInfo(context: Context): UpdateAppBean? {
        // Suspend form of the version check. A Context is enough here because only the channel is
        // read from it.
        val channel = ChannelUtils.getChannel(context)
        // Any result other than Success comes back as null, so callers see only null on failure,
        // not its reason.
        val result = call<UpdateAppBean>{mApi.getUpdateAppInfo2(URLConstant.API_VERSION_CODE, channel)}
        return if(result is Result.Success) result.data else null
    }

    /**
     * Builds the same body as getFileUploadToken, with empty paths skipped and type 0 for diary
     * files. It goes through the coroutine call helper instead, and returns null rather than
     * throwing when the request does not succeed.
     */
    suspend fun getFileUploadToken2(isDiaryFile: Boolean,filePathList: List<FilePath>): UploadTokenBean? {
        val array = JSONArray()
        for (filePath in filePathList) {
            val localFileRealPath: String = filePath.localFileRealPath
            if (localFileRealPath.isNotEmpty()) {
                val uploadSuffix = filePath.uploadSuffix
                val json = JSONObject()
                json.put(
                    "file_url",
                    localFileRealPath
                )
                json.put("file_suffix", uploadSuffix)
                array.put(json)
            }
        }
        val json = JSONObject()
        json.put("files", array)
        json.put("type", if (!isDiaryFile) 1 else 0)
        val request: RequestBody =
            json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<UploadTokenBean>(true){mApi.getFileUploadToken2(request)}
        return if (result is Result.Success) result.data else null
    }

    /**
     * requestParam must already be the complete JSON text, since it is sent unchanged. The whole
     * Result is returned, not just the data, so the caller can handle a non-success outcome
     * itself.
     */
    suspend fun pushDiary(requestParam: String): Result<PushDiaryResultBean> {
        val request: RequestBody =
            requestParam.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return call<PushDiaryResultBean> {
            mApi.pushDiary(request)
        }
    }

    suspend fun pullDiary(
        userId:String,
        type: Int,
        pageIndex: Int,
        pageSize: Int,
        lastTime: Long
    ): PullDiaryResultBean? {
       // userId is never put in the request; it is used only for the file downloads below.
       val result = call<PullDiaryResultBean>(true) {
            mApi.pullDiary(type, pageIndex, pageSize, lastTime)
        }
        if (result is Result.Success) {
            // Each note's files are downloaded into the user's folder first; a note whose download
            // fails is left out of the cache. The cache is only filled on Success.
            val pullDiaryResultBean = result.data
            val qianNoteList: List<QianNote> = pullDiaryResultBean.qianNoteList
            for (qianNote in qianNoteList) {
                val files = qianNote.diaryFilePath
                // A note with no files is cached at once, because the empty check short-circuits
                // before any download starts. Otherwise a new DiaryFileUpDownloader is made for
                // each note and its boolean decides. Notes are handled one after another, so a
                // page's total time is the sum of its downloads.
                if (files.isEmpty() || DiaryFileUpDownloader().startDownloadWithRandomName(userId, files)) {
                    //加入缓存
                    pullDiaryResultBean.addCachedDiary(qianNote)
                }
            }
            // The bean is returned whole. qianNoteList is not trimmed, so it still holds every
            // pulled note, including those left out of the cache.
            return pullDiaryResultBean
        }else{
            return  null
        }
    }

    suspend fun getAdRewardResult(userId: String): AdRewardBean? {
        val result = call<AdRewardBean> {
            // The sign and video id are fixed values from Constant; only userId varies per
            // request.
            mApi.getAdRewardResult(Constant.REWARD_VIDEO_SIGN, userId, Constant.REWARD_VIDEO_ID)
        }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getBillTypeList(): BillTypeListBean? {
        val result = call<BillTypeListBean> { mApi.getBillTypeList() }
        return if (result is Result.Success) result.data else null
    }

    suspend fun pullBill(
        type: Int,
        pageIndex: Int,
        pageSize: Int,
        lastTime: Long
    ): PullBillListResultBean?{
        // Unlike pullDiary, bill pages are returned as received, with no file downloads or cache
        // step.
        val result = call<PullBillListResultBean> { mApi.pullBill(type, pageIndex, pageSize, lastTime) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun pushBill(requestParam: String): PushBillResultBean? {
        // As in pushDiary, requestParam is expected to be finished JSON text, but here any
        // non-success result becomes null.
        val request: RequestBody = requestParam.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<PushBillResultBean> { mApi.pushBill(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun shareDiary(userId: Int, type: Int, objId: String){
        val json = JSONObject()
        json.put("user_id", userId)
        json.put("type", type)
        json.put("obj_id", objId)
        val request: RequestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The result is discarded, so the caller never learns whether the share went through.
        call { mApi.shareDiary(request)}
    }

    suspend fun getDiaryDefaultInfo(lng:Double,lat:Double): DiaryDefaultInfoBean? {
        // Longitude is passed before latitude, matching this method's own parameter order.
        val result = call<DiaryDefaultInfoBean> { mApi.getDiaryDefaultInfo(lng,lat) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getDiaryImgResourceList(p:Int,rn:Int): DiaryImgResourceListBean? {
        // p and rn are handed through unchanged as paging values; no range check is made on them
        // here.
        val result = call<DiaryImgResourceListBean> { mApi.getDiaryImgResourceList(p,rn) }
        return if (result is Result.Success) result.data else null
    }

    /**
     * The phone is sent as given, with no format check, and codeType goes out under the key
     * msgCodeType.
     */
    suspend fun getMsgCode(codeType:Int,phone:String): BaseApiBean? {
        val json = JSONObject()
        json.put("msgCodeType", codeType)
        json.put("phone", phone)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<BaseApiBean>(true) { mApi.getMsgCode(request) }
        return if (result is Result.Success) result.data else null
    }

    /**
     * All five keys are always put in the body. Fields that a given loginType does not use still
     * go out, for example as empty strings.
     */
    suspend fun login(loginType:Int,account:String,password:String,msgCode:String,channelId:String): LoginResultBean?{
        val json = JSONObject()
        json.put("loginType",loginType)
        json.put("account",account)
        json.put("password",password)
        json.put("msgCode",msgCode)
        json.put("channelId",channelId)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<LoginResultBean>(true) { mApi.login(request) }
        return if (result is Result.Success) result.data else null
    }

    /**
     * No account or password is sent here; the body carries loginCode and openId together with
     * loginType and channelId.
     */
    suspend fun thirdPartLogin(loginType:Int,loginCode:String,openId:String,channelId:String): LoginResultBean?{
        val json = JSONObject()
        json.put("loginType",loginType)
        json.put("loginCode",loginCode)
        json.put("openId",openId)
        json.put("channelId",channelId)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<LoginResultBean>(true) { mApi.thirdPartLogin(request) }
        return if (result is Result.Success) result.data else null
    }

    /**
     * The verification code goes out under the key "message", not "msgCode" as in login and
     * bindPhone.
     */
    suspend fun forgottenPassword(account:String,code:String,password:String): BaseApiBean?{
        val json = JSONObject()
        json.put("account",account)
        json.put("message",code)
        json.put("password",password)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<BaseApiBean>(true) { mApi.forgottenPassword(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun registerUser(token:String,account:String,avatar:String,sex:String,nickname:String,channelId: String): LoginResultBean?{
        val json = JSONObject()
        json.put("token",token)
        json.put("account",account)
        // The avatar goes out under the key "avtar", the same key editUser uses, so the two bodies
        // stay alike.
        json.put("avtar",avatar)
        json.put("sex",sex)
        json.put("nickname",nickname)
        json.put("channelId",channelId)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<LoginResultBean>(true) { mApi.registerUser(request) }
        return if (result is Result.Success) result.data else null
    }

    /**
     * regionCode defaults to "2001" when the caller passes none; any other code is sent as given.
     */
    suspend fun getAdvertByRegion(regionCode:String = "2001"): AdvertsBean?{
        val json = JSONObject()
        json.put("region_code",regionCode)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<AdvertsBean> { mApi.getAdvertByRegion(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun bindPhone(phone:String,code:String): BaseApiBean?{
        val json = JSONObject()
        json.put("phone",phone)
        json.put("msgCode",code)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<BaseApiBean>(true) { mApi.bindPhone(request) }
        return if (result is Result.Success) result.data else null
    }

    /**
     * Only avatar and nickname are always sent. sex is dropped when it is -1 and sign when it is
     * empty, e.g. editUser(a, n, -1, "") sends just {"avtar":a,"nickname":n}.
     */
    suspend fun editUser(avatar:String,nickname:String,sex:Int,sign:String): BaseApiBean?{
        val json = JSONObject()
        json.put("avtar",avatar)
        json.put("nickname",nickname)
        if(sex != -1){
            json.put("sex",sex)
        }
        if(sign.isNotEmpty()){
            json.put("sign",sign)
        }
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<BaseApiBean>(true) { mApi.editUser(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getModuleRedDot(codeParam:String): ModuleRedDotBean?{
        val json = JSONObject()
        json.put("codeParam",codeParam)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<ModuleRedDotBean> { mApi.getModuleRedDot(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getNoticeMsgList(p: Int,rn: Int,curTime:Long): NoticeMsgListBean?{
        // curTime comes from the caller and is sent with the page values; the clock is not read
        // here.
        val result = call<NoticeMsgListBean>(true) { mApi.getNoticeMsgList(p,rn,curTime) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getStorageDetail(p: Int,rn: Int): StorageDetailBean?{
        val result = call<StorageDetailBean>(true) { mApi.getStorageDetail(p,rn) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun storageUpgradeConfig(): StorageUpgradeConfigBean?{
        val result = call<StorageUpgradeConfigBean>(true) { mApi.storageUpgradeConfig() }
        return if (result is Result.Success) result.data else null
    }

    suspend fun createStorageOrder(payType:Int,channelId: String): StorageOrderBean?{
        val json = JSONObject()
        // Keys here are snake_case (pay_type, channel_id), unlike the camelCase channelId used by
        // the login and register bodies.
        json.put("pay_type",payType)
        json.put("channel_id",channelId)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<StorageOrderBean>(true) { mApi.createStorageOrder(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun checkStorageOrder(orderCode:String): StorageOrderCompleteBean?{
        val json = JSONObject()
        json.put("order_code",orderCode)
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<StorageOrderCompleteBean>(true) { mApi.checkStorageOrder(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getQuestions(p:Int,rn:Int): QuestionsBean?{
        val result = call<QuestionsBean>(true) { mApi.getQuestions(p,rn) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun commitFeedback(content:String,imgUrls:String,contact:String): BaseApiBean?{
        val json = JSONObject()
        json.put("content",content)
        // Optional fields are left out when empty, so a blank imgUrls or contact never reaches the
        // server as an empty string.
        if(imgUrls.isNotEmpty()){
            json.put("img_urls",imgUrls)
        }
        if(contact.isNotEmpty()){
            json.put("contact",contact)
        }
        val request: RequestBody =
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val result = call<BaseApiBean>(true) { mApi.commitFeedback(request) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun userLogOffApply(code:String,reasons: List<Int>,reasonStr:String): Result<BaseApiBean> {
        val json = JSONObject()
        json.put("msgCode",code)

        val array = JSONArray()
        // Each reason id is sent as a string, e.g. reasons [2, 5] become ["2","5"]. An empty list
        // sends an empty array.
        for (value in reasons) array.put(value.toString())

        json.put("reasons",array)
        json.put("reasons_str",reasonStr)
        val request: RequestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // As with pushDiary, the full Result is returned so the caller can handle a non-success
        // outcome itself.
        return call<BaseApiBean>(true) { mApi.userLogOffApply(request) }
    }


    suspend fun userLogOffInfo(): CloseAccountStatusBean?{
        // This and the next two close-out calls take no body and collapse any non-success result
        // to null.
        val result = call<CloseAccountStatusBean>(true) { mApi.userLogOffInfo() }
        return if (result is Result.Success) result.data else null
    }

    suspend fun userLogOffCancel(): BaseApiBean?{
        val result = call<BaseApiBean>(true) { mApi.userLogOffCancel() }
        return if (result is Result.Success) result.data else null
    }

    suspend fun userLogOffConfirm(): BaseApiBean?{
        val result = call<BaseApiBean>(true) { mApi.userLogOffConfirm() }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getUserInfo(userId:Int): UserInfoBean?{
        // From here to getBaseParam the methods are plain lookups: arguments go straight to the
        // API and only Success data is returned.
        val result = call<UserInfoBean> { mApi.getUserInfo(userId) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getBannerType(firstLogin:Int): BannerTypeBean?{
        val result = call<BannerTypeBean> { mApi.getBannerType(firstLogin) }
        return if (result is Result.Success) result.data else null
    }

    suspend fun getBaseParam(): BaseParamBean?{
        val result = call<BaseParamBean> { mApi.getBaseParam() }
        return if (result is Result.Success) result.data else null
    }


    /************************协程方法**/




    companion object{
        /**
         * Volatile makes a finished instance visible to other threads, so the unlocked first read
         * in getInstance can skip the lock once the instance is set.
         */
        @Volatile
        private var sInstance: CommonRepository? = null
        @JvmStatic
        fun getInstance(): CommonRepository {
                // Double-checked: the outer check avoids locking after the first call. The check
                // inside synchronized stops two threads that both saw null from each building an
                // instance.
                return sInstance ?: synchronized(this) {
                    sInstance ?: CommonRepository().also { sInstance = it }
                }
            }
    }

}
