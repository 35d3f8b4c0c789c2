/*
 * Listener that reports progress of a download as current and total byte counts.
 */
package com.zhy.qianyan.shorthand.repository.remote;

/**
 * 下载进度监听类
 */
public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes);
}
