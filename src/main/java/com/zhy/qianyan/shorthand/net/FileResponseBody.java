/*
 * Adapts the net package's ProgressListener to the repository FileResponseBody by forwarding each
 * onProgress call unchanged through a method reference.
 */
package com.zhy.qianyan.shorthand.net;

import okhttp3.ResponseBody;

/**
 * 读取时回调下载进度的ResponseBody（net包的进度监听）
 */
public class FileResponseBody extends com.zhy.qianyan.shorthand.repository.remote.FileResponseBody {

    public FileResponseBody(ResponseBody body, ProgressListener listener) {
        super(body, listener::onProgress);
    }
}
