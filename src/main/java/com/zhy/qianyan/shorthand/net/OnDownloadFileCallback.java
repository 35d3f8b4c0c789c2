package com.zhy.qianyan.shorthand.net;

/**
 * 网络下载文件的回调
 *
 */

public interface OnDownloadFileCallback {

    /**
     * Called when the file was downloaded
     */
    void onSuccess(String path);

    /**
     * Called when the download failed
     */
    void onFailure(Throwable throwable);
}
