package com.zhy.qianyan.shorthand.net;

/**
 * Receives the bytes transferred so far together with the total length.
 */
public interface ProgressListener {

    /**
     * @param currentBytes  当前已经上传和下载文件的大小
     * @param contentLength 当前上传文件总大小
     */
    void onProgress(long currentBytes, long contentLength);

}
