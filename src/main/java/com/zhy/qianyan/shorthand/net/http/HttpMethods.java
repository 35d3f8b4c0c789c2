/*
 * Builds one shared OkHttp client and the Retrofit instance on top of it, then hands out API
 * proxies created from that instance. Requests pass through three application interceptors in the
 * order they are added: the cache interceptor, then the one that adds JSON and Authorization
 * headers, then a body-level logger that masks the token line. The single instance is created on
 * the first getInstance call. That constructor reads MainApplication.mContext, so the context must
 * be set before any API is created.
 */
package com.zhy.qianyan.shorthand.net.http;

import com.zhy.qianyan.shorthand.constant.URLConstant;
import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.manager.AppToken;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ============================
 * 用于初始化Retrofit,OkHttpClient
 * ============================
 */
public class HttpMethods {
    /**
     * This field is public and not final. The base URL is built from whatever value it holds when
     * the singleton is constructed, and DownloadRepository reads it again for its own client.
     */
    public static String BASE_URL = "https://service.example";    //基础URL
    public String TAG = "HttpMethods";
    public static final String CACHE_NAME = "qianyan";
    public static final String CONTENT_TYPE = "Content-Type:application/json; charset=utf-8";
    public static final String MULTIPART_TYPE = "Content-Type:multipart/form-data; charset=utf-8";

    private Retrofit retrofit; //Retrofit
    private int RETRY_COUNT = 0;//重试次数
    private OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
    private static final int DEFAULT_CONNECT_TIMEOUT = 30;
    private static final int DEFAULT_READ_TIMEOUT = 30;
    private static final int DEFAULT_WRITE_TIMEOUT = 30;

    /**
     * The holder class is initialised only when getInstance first touches INSTANCE. JVM class
     * initialisation runs that construction once, even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    public static HttpMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }


    /**
     * 私有构造方法，进行初始化
     */
    private HttpMethods() {
        // 设置缓存
        File cacheFile = new File(MainApplication.mContext.getExternalCacheDir(), CACHE_NAME);
        // 1024 * 1024 * 50 = 52,428,800 bytes of disk cache, in a folder named by CACHE_NAME under
        // the app's external cache directory.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 50); //50Mb 缓存的大小
        //增加拦截器
        Interceptor cacheIntercept = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response;
                //无网时强制使用本地缓存
                if (!NetUtil.isNetworkConnected()) {
                    // With no connection the request is rewritten to FORCE_CACHE, so OkHttp
                    // answers from the disk cache, or returns a 504 response when nothing is
                    // cached.
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }
                //不管是否有网 都要 去检查
                response = chain.proceed(request);
                if (!NetUtil.isNetworkConnected()) {
                    // Both branches overwrite Cache-Control and drop any header named by
                    // CACHE_NAME. Because this is an application interceptor, the change reaches
                    // the caller, not the entry already stored in the cache.
                    response = response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + 0)
                            .removeHeader(CACHE_NAME)
                            .build();
                } else {
                    // Here max-stale is 60 * 60 * 24 * 28 = 2,419,200 seconds, that is 28 days.
                    response = response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                            .removeHeader(CACHE_NAME)
                            .build();

                }
                return response;
            }
        };

        //设置缓存
        okHttpBuilder.cache(cache).addInterceptor(cacheIntercept);
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // Each request is rebuilt with the same method and body. addHeader appends rather
                // than replaces, so a header the caller already set is sent again alongside this
                // one.
                Request.Builder builder = originalRequest.newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("userAgent", "zy")
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .method(originalRequest.method(), originalRequest.body());
                // The token is read on every request, so a new token takes effect without
                // rebuilding the client.
                builder.addHeader("Authorization", AppToken.INSTANCE.getToken(MainApplication.mContext));
                Request request = builder.build();
                return chain.proceed(request);
            }
        };
        //增加头部信息
        okHttpBuilder.addInterceptor(interceptor);

        //日志显示级别
        HttpLoggingInterceptor.Level level =  HttpLoggingInterceptor.Level.BODY;

        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                //不在日志中输出令牌
                if (message.startsWith("Authorization:")) {
                    LogUtil.d("Authorization: ***");
                    return;
                }
                LogUtil.d(message);
            }
        });
        // The logger is added after the header interceptor, so it sees the Authorization header.
        // At BODY level each header is logged as its own "Name: value" line, which is why the
        // prefix check in log() catches the token.
        loggingInterceptor.setLevel(level);
        //添加OkHttp日志拦截器
        okHttpBuilder.addInterceptor(loggingInterceptor);

        //超时设置
        okHttpBuilder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);

        //连接失败时重试
        okHttpBuilder.retryOnConnectionFailure(true);

        //Retrofit
        retrofit = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(URLConstant.apiBaseUrl(BASE_URL)).build();
    }

    /**
     * Every proxy shares the one client, so all APIs get the same cache, headers, logging and
     * 30-second timeouts.
     */
    public <T> T createApi(Class<T> clazz) {
        return retrofit.create(clazz);
    }
}
