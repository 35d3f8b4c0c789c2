/*
 * Download callback: the file path on success, else the failure's Throwable.
 */
package com.zhy.qianyan.shorthand.repository.remote;

/**
 * 下载文件成功回调
 *
 */
public interface OnDownloadFileCallback {
    void onSuccess(String filePath);

    void onFailure(Throwable error);
}
