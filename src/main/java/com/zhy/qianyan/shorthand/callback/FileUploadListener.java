/*
 * Callback that receives an upload success flag and a result string; its method name matches
 * FileProcessListener's.
 */
package com.zhy.qianyan.shorthand.callback;

public interface FileUploadListener {
    void onFileProcessResult(boolean success, String res);
}
