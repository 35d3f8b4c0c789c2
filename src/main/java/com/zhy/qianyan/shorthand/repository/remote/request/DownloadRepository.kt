/*
 * Downloads a file over HTTP into a local path in two styles. The callback style enqueues a
 * Retrofit call and copies the body on a new thread, giving whole-number percentages to progress
 * callbacks. The Flow style emits progress, error and success statuses from the IO dispatcher.
 * Both use a Retrofit service from getRetrofitService, whose OkHttp interceptor wraps each
 * response body in FileResponseBody with a ProgressListener. The class is a process-wide singleton
 * got through getInstance. The Flow path reuses the lazily built mApi, while each callback-style
 * download builds a new client.
 */
package com.zhy.qianyan.shorthand.repository.remote.request

import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.repository.remote.FileResponseBody
import com.zhy.qianyan.shorthand.repository.remote.OnDownloadFileCallback
import com.zhy.qianyan.shorthand.repository.remote.OnProgressDownloadFileCallback
import com.zhy.qianyan.shorthand.repository.remote.ProgressListener
import com.zhy.qianyan.shorthand.repository.remote.api.DownloadFileApi
import com.zhy.qianyan.shorthand.repository.remote.download.DownloadStatus

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlin.concurrent.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 普通的文件下载
 *
 */
class DownloadRepository private constructor() {

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the check inside the lock stops two threads that both saw null from each creating one.
     */
    companion object {
        /**
         * Volatile makes the instance written under the lock visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var sInstance: DownloadRepository? = null
        fun getInstance(): DownloadRepository {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance =
                            DownloadRepository()
                    }
                }
            }
            return sInstance!!
        }
    }

    // 下载用自己的客户端：接口客户端的请求头（Host、Authorization）不发给文件地址
    private val mApi: DownloadFileApi by lazy {
        getRetrofitService { _: Long, _: Long -> }
    }

    /**
     * Returns at once, with the outcome arriving through callback: a non-2xx response fails with a
     * null throwable, and a network error fails with the thrown one.
     */
    fun downloadFile(url: String, saveFile: String, callback: OnProgressDownloadFileCallback) {
        getRetrofitService { bytesRead: Long, contentLength: Long ->
        }.downloadFile(url)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (response.isSuccessful()) {
                        // The copy runs on a separate thread because reading the body blocks on
                        // the network and the disk.
                        thread {
                            writeResponseBodyToDisk(
                                response.body(),
                                saveFile,
                                callback
                            )
                        }
                    } else {
                        downloadFail(callback, null) ;
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    downloadFail(callback, t)
                }
            })
    }

    private fun downloadFail(callback: OnDownloadFileCallback, t: Throwable?) {
        callback.onFailure(t)
    }

    /**
     * Streams the body into saveFile in 4096-byte chunks. onSuccess is called only after end of
     * stream and a flush, and an IOException raised while opening, reading or writing goes to
     * onFailure.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody?, saveFile: String, callback: OnDownloadFileCallback) {
        try {
            val file = File(saveFile)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                val fileSize = body!!.contentLength()
                var fileSizeDownloaded = 0L

                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) break
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                    // Only progress callbacks get percentages, as whole numbers, e.g. 2048 of 8192
                    // bytes gives 25; an unknown length (-1) or 0 gives none.
                    if (callback is OnProgressDownloadFileCallback && fileSize > 0) {
                        callback.onProgress(((100 * fileSizeDownloaded / fileSize).toInt()))
                    }
                }
                outputStream.flush()
                callback.onSuccess(saveFile)
            } catch (e: IOException) {
                downloadFail(callback, e)
            } finally {
                // Both streams are closed whether the copy finished or failed; a null check covers
                // a failure before a stream was opened.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            // Catches an IOException thrown by close() in the finally block above.
            downloadFail(callback, e)
        }
    }

    /**
     * Builds a new OkHttp client and Retrofit service on each call. The interceptor replaces every
     * response body with a FileResponseBody that reports to callback as the body is read.
     */
    private fun getRetrofitService(callback: ProgressListener): DownloadFileApi {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                val response = chain.proceed(chain.request())
                return response.newBuilder()
                    .body(FileResponseBody(response.body, callback))
                    .build()
            }
        })
        return Retrofit.Builder()
            .client(builder.build())
            .baseUrl(URLConstant.apiBaseUrl("https://api.qianyan.chat:8443/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DownloadFileApi::class.java)
    }

    /**
     * Collecting the returned flow is what starts the request.
     */
    suspend fun downloadFile(url: String, saveFile: String): Flow<DownloadStatus> {
        return download(url, saveFile)
    }

    /**
     * Because of flowOn(Dispatchers.IO), the request, file writes and emits run on IO threads,
     * while collectors receive statuses in their own context. Only opening the file is turned into
     * DownloadError; exceptions from downloadFile2 or from reading reach the collector.
     */
    private suspend fun download(url: String, saveFile: String) = flow<DownloadStatus> {
        val responseBody = mApi.downloadFile2(url)
        val file = File(saveFile)
        val fileSize = responseBody.contentLength()
        val inputStream = responseBody.byteStream()

        val downloadInfo = try {
            DownloadInfo(FileOutputStream(file), file)
        } catch (e: Exception) {
            emit(DownloadStatus.DownloadError(e))
            return@flow
        }
        val outputStream = downloadInfo.ops
        // After this null check, outputStream is smart-cast to non-null for the copy loop.
        if (outputStream == null) {
            emit(DownloadStatus.DownloadError(RuntimeException("下载出错")))
            return@flow
        }

        val fileReader = ByteArray(8192)

        var fileSizeDownloaded = 0L
        val bis = BufferedInputStream(inputStream, 8192)
        while (true) {
            val read = bis.read(fileReader, 0, 8192)
            if (read == -1) break

            outputStream.write(fileReader, 0, read)

            fileSizeDownloaded += read
            // percent is a fraction from 0 to 1 rather than a percentage, e.g. 4096 of 16384 bytes
            // gives 0.25; one status is emitted per chunk read.
            val percent = (fileSizeDownloaded / fileSize.toFloat())
            emit(DownloadStatus.DownloadProcess(fileSizeDownloaded, fileSize, percent))
        }
        bis.close()
        outputStream.close()
        inputStream.close()
        // Success is emitted only after all three streams are closed, carrying the saved file's
        // path.
        emit(DownloadStatus.DownloadSuccess(downloadInfo.file?.path ?: ""))
    }.flowOn(Dispatchers.IO)

    /**
     * Pairs the opened output stream with the file it writes.
     */
    private class DownloadInfo(val ops: OutputStream? = null, val file: File? = null)

}
