package com.zhy.qianyan.shorthand.net;

/**
 * 带有进度回调的文件下载回调
 *
 */

public interface OnProgressDownloadFileCallback extends OnDownloadFileCallback {

    /**
     * 进度回调
     */
    void onProgress(int progress);
}
