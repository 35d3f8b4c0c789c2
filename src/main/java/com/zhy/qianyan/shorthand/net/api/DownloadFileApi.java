/*
 * Declares a raw download of any URL, returning the unparsed body.
 */
package com.zhy.qianyan.shorthand.net.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 下载文件API
 *
 */

public interface DownloadFileApi {

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

}
