/*
 * Callback that receives a file-processing success flag and an associated throwable.
 */
package com.zhy.qianyan.shorthand.callback;

public interface FileProcessListener {
    void onFileProcessResult(boolean success, Throwable throwable);
}
