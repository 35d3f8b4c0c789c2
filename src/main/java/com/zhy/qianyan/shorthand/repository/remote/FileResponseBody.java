/*
 * Wraps an OkHttp ResponseBody so that reading it reports download progress. The content type and
 * length come straight from the wrapped body. source() wraps the body's source once in a counting
 * ForwardingSource, and each successful read passes the bytes read so far and the total to the
 * listener.
 */
package com.zhy.qianyan.shorthand.repository.remote;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 读取时回调下载进度的ResponseBody
 */
public class FileResponseBody extends ResponseBody {
    private final ResponseBody mBody;
    private final ProgressListener mListener;
    private BufferedSource mSource;

    public FileResponseBody(ResponseBody body, ProgressListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built on the first call and reused, so the running count stays with one stream and the
        // body is read through only one wrapper.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long mRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    if (read != -1) {
                        mRead += read;
                        // For example, reads of 8192, 8192 and 1000 bytes from a 17384-byte body
                        // report 8192, 16384 and then 17384 of 17384. End of stream (-1) reports
                        // nothing, and an unknown total arrives as -1.
                        mListener.onProgress(mRead, mBody.contentLength());
                    }
                    return read;
                }
            });
        }
        return mSource;
    }
}
