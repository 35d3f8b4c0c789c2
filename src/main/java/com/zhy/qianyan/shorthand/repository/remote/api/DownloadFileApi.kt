/*
 * Downloads a file from a full URL given at call time, either as a Call or through a suspend
 * function.
 */
package com.zhy.qianyan.shorthand.repository.remote.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadFileApi {

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    @Streaming
    @GET
    suspend fun downloadFile2(@Url fileUrl: String): ResponseBody

}
