/*
 * Downloads a file URL to a local path by two routes that share one disk writer. The Context
 * overload uses the API from the shared HttpMethods client, with its cache, headers and logging.
 * The progress overload builds a separate client on each call, whose interceptor wraps the
 * response body in a FileResponseBody with a listener. In both routes, Retrofit's enqueue delivers
 * the response and a new thread copies the body to disk. HTTP errors and network failures reach
 * onFailure from Retrofit's callback, while success, progress and disk errors are reported from
 * the worker thread.
 */
package com.zhy.qianyan.shorthand.net.repository;

import com.zhy.qianyan.shorthand.constant.URLConstant;
import android.content.Context;

import com.zhy.qianyan.shorthand.net.FileResponseBody;
import com.zhy.qianyan.shorthand.net.OnDownloadFileCallback;
import com.zhy.qianyan.shorthand.net.OnProgressDownloadFileCallback;
import com.zhy.qianyan.shorthand.net.ProgressListener;
import com.zhy.qianyan.shorthand.net.api.DownloadFileApi;
import com.zhy.qianyan.shorthand.net.http.HttpMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadRepository {
    private DownloadFileApi mApi;

    private static DownloadRepository mInstance;
    private static final Object LOCK = new Object();

    /**
     * Holds the thread started by the latest progress download; each call replaces it.
     */
    private Thread mThread;

    private DownloadRepository() {
        mApi = HttpMethods.getInstance().createApi(DownloadFileApi.class);
    }

    /**
     * The method-level lock makes the null check and the creation atomic, so one instance is
     * shared.
     */
    public static synchronized DownloadRepository getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                mInstance = new DownloadRepository();
            }
        }
        return mInstance;
    }


    /**
     * Retrofit on Android delivers onResponse on the main thread, so this overload, like the one
     * below, writes the file on a new thread, and the callback is invoked from that thread.
     */
    public void downloadFile(Context context, String fileUrl, String filePath, OnDownloadFileCallback callback) {
        mApi.downloadFile(fileUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // isSuccessful covers codes 200 to 299. Any other code fails with a null
                // throwable, so callbacks must accept null.
                if (response.isSuccessful()) {
                    new Thread() {
                        @Override
                        public void run() {
                            writeResponseBodyToDisk(response.body(), filePath, callback);
                        }
                    }.start();
                } else {
                    downloadFail(callback, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadFail(callback, t);
            }
        });
    }

    /**
     * The listener handed to the client has an empty onProgress. Percentages reach the callback
     * from writeResponseBodyToDisk instead.
     */
    public void downloadFile(String fileUrl, String filePath, OnProgressDownloadFileCallback callback) {
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength) {
            }
        };

        //新建 service
        DownloadFileApi downloadFileApi = getRetrofitService(progressListener);
        // This client sets no cache, headers, logging or timeouts of its own, so OkHttp's
        // 10-second default timeouts apply rather than the 30-second ones.
        downloadFileApi.downloadFile(fileUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    mThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // A progress callback is also an OnDownloadFileCallback, so one writer
                            // serves both overloads and checks the subtype before reporting
                            // percentages.
                            writeResponseBodyToDisk(response.body(), filePath, callback);
                        }
                    };
                    mThread.start();
                } else {
                    downloadFail(callback, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadFail(callback, t);
            }
        });
    }

    /**
     * Only forwards to onFailure. t is null for an unsuccessful HTTP code; otherwise it is the
     * network or disk exception.
     */
    private void downloadFail(OnDownloadFileCallback callback, Throwable t) {
        callback.onFailure(t);
    }

    /**
     * 保存下载的内容到磁盘上
     *
     * @param body
     * @param filePath
     */
    private void writeResponseBodyToDisk(ResponseBody body, String filePath, OnDownloadFileCallback callback) {
        try {
            File downloadedFile = new File(filePath);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Copies in chunks of up to 4096 bytes. A read may return fewer bytes than the
                // buffer holds, so only the bytes read are written, and -1 marks the end of the
                // stream.
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                // FileOutputStream truncates an existing file. A missing parent directory throws
                // FileNotFoundException, which is reported as a failure.
                outputStream = new FileOutputStream(downloadedFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    // Integer division floors the value, so 9,999 of 10,000 bytes gives 99; an
                    // unknown length (-1) or 0 gives no progress.
                    if (callback instanceof OnProgressDownloadFileCallback && fileSize > 0) {
                        ((OnProgressDownloadFileCallback) callback).onProgress((int) (fileSizeDownloaded * 100 / fileSize));
                    }
                }
                // onSuccess is called only after the whole stream is copied and flushed, before
                // the streams are closed in finally.
                outputStream.flush();
                callback.onSuccess(filePath);
            } catch (IOException e) {
                downloadFail(callback, e);
            } finally {
                // The streams are closed whether or not copying failed. An IOException from close
                // is caught by the outer try and passed to downloadFail.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            downloadFail(callback, e);
        }
    }


    /**
     * 获取一个设置好了拦截器的Service
     */
    private DownloadFileApi getRetrofitService(final ProgressListener listener) {
        //设置拦截器，主要是监听ResponseBody的读写进度
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Each response body is replaced by a FileResponseBody built from the original body and
        // the listener; the status and headers are kept.
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new FileResponseBody(originalResponse.body(), listener))
                        .build();
            }
        });
        //生成Retrofit，注意，这里需要一个新的Retrofit，不能直接使用基础的Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClientBuilder.build())
                .baseUrl(URLConstant.apiBaseUrl(HttpMethods.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create()) //添加Gson的转化器
                .build();
        // A new client and a new Retrofit are built on every call, so no connection pool or
        // interceptor is shared between downloads.
        return retrofit.create(DownloadFileApi.class);
    }
}
