/*
 * Adds an integer progress report to the download success and failure callback.
 */
package com.zhy.qianyan.shorthand.repository.remote;

public interface OnProgressDownloadFileCallback extends OnDownloadFileCallback {
    void onProgress(int progress);
}
