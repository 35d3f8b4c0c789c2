/*
 * Builds one shared Retrofit client on OkHttp and hands out API interfaces from it through
 * createApi. The Holder creates the singleton on the first getInstance call. Its init reads
 * MainApplication.mContext, which must already be set, to place a 50 MB response cache under the
 * external cache directory. Requests pass through CacheInterceptor, then HeaderInterceptor, then
 * the body logger, in the order they are added. So the logged request carries the added headers,
 * with the two credential headers redacted.
 */
package com.zhy.qianyan.shorthand.repository.remote

import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.manager.AppToken
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.NetUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient private constructor() {

    private val TAG: String by lazy { this.javaClass.simpleName }

    companion object {
        /**
         * The JVM initialises Holder on first access, so the client is built exactly once, on the
         * first call.
         */
        fun getInstance(): RetrofitClient = Holder.holder

        private object Holder {
            val holder = RetrofitClient()
        }

        private const val CACHE_NAME: String = "qianyan"
        /**
         * 30 * 1000 = 30000, read as milliseconds below, so each timeout is 30 seconds.
         */
        private const val DEFAULT_CONNECT_TIMEOUT: Long = 30 * 1000
        private const val DEFAULT_READ_TIMEOUT: Long = 30 * 1000
        private const val DEFAULT_WRITE_TIMEOUT: Long = 30 * 1000

        /**
         * Retrofit gets whatever URLConstant.apiBaseUrl returns for this value, not the value
         * itself.
         */
        private var BASE_URL = "https://api.notes-app.example:8443/"

    }

    private val retrofit: Retrofit

    init {
        val cacheFile = File(MainApplication.mContext.externalCacheDir, CACHE_NAME)
        // 1024 * 1024 * 50 = 52,428,800 bytes.
        val cache = Cache(cacheFile, 1024 * 1024 * 50)

        val okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(CacheInterceptor())
            .addInterceptor(HeaderInterceptor())

        val loggingInterceptor = HttpLoggingInterceptor(Logger())
        // BODY logs full request and response bodies, sending them through Logger to LogUtil.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // keep credentials out of the request log
        loggingInterceptor.redactHeader("Authorization")
        loggingInterceptor.redactHeader("loginToken")

        val mOkHttpClient: OkHttpClient = okHttpClientBuilder
            .addInterceptor(loggingInterceptor)
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
            //失败重试
            .retryOnConnectionFailure(true)
            .build()

        // Gson converts bodies, and Retrofit rejects a base URL that does not end in "/".
        retrofit = Retrofit.Builder()
            .client(mOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(URLConstant.apiBaseUrl(BASE_URL))
            .build()
    }

    /**
     * Every interface made here shares the same client, cache and interceptors.
     */
    fun <T> createApi(cls: Class<T>) : T {
        return retrofit.create(cls)
    }

    /**
     * Inner rather than nested so it can read the outer TAG.
     */
    private inner class Logger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            LogUtil.d(TAG, message)
        }
    }

    private class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // addHeader appends, so a header the request already has is sent alongside these
            // values rather than replaced.
            val builder = request.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("userAgent", "zy")
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("authFlag", "v1")
                .addHeader("Host", "rnapi.notes-app.example")
                .addHeader("appid", "YOUR_APP_ID")
                .method(request.method, request.body)
            // Authorization is always added from AppToken, while loginToken is added only when the
            // account holds a non-blank one.
            builder.addHeader("Authorization", AppToken.getToken(MainApplication.mContext))
            if (!UserAccount.instance.loginToken.isBlank()) {
                builder.addHeader("loginToken", UserAccount.instance.loginToken)
            }
            return chain.proceed(builder.build())
        }
    }

    private class CacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // With no network, FORCE_CACHE makes OkHttp answer only from the cache, and a cache
            // miss returns a 504 response instead of going to the network.
            if (!NetUtil.isNetworkConnected()) {
                // 无网络时，只从缓存读取
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            }
            var response: Response = chain.proceed(request)
            // Connectivity is checked again after the call: offline responses get max-age=0,
            // online ones get the only-if-cached header.
            if (!NetUtil.isNetworkConnected()) {
                val maxAge = 0
                response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=$maxAge")
                    .removeHeader("qianyan")
                    .build()
            } else {
                // 4周
                val maxStale = 60 * 60 * 24 * 28
                response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                    .removeHeader("qianyan")
                    .build()
            }
            return response
        }
    }

}
