/*
 * Fetches images for the image pipeline over OkHttp, copying per-image HTTP headers from React
 * Native's ReactNetworkImageRequest onto a GET request. The request's cache control asks that the
 * response not be stored. fetch builds that request and passes it to the inherited
 * fetchWithRequest, which carries out the call.
 */
package com.zhy.qianyan.shorthand.module;

import android.net.Uri;
import android.os.SystemClock;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.modules.fresco.ReactNetworkImageRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

class ReactOkHttpNetworkFetcher extends OkHttpNetworkFetcher {
    private final OkHttpClient mOkHttpClient;
    private final Executor mCancellationExecutor;

    public ReactOkHttpNetworkFetcher(final OkHttpClient okHttpClient) {
        super(okHttpClient);
        mOkHttpClient = okHttpClient;
        mCancellationExecutor = okHttpClient.dispatcher().executorService();
    }

    private static final String TAG = "ReactOkHttpNetworkFetcher";

    /**
     * Every value is read with getString, so header values must be strings. A null map gives null,
     * which fetch then replaces with an empty map.
     */
    private Map<String, String> getHeaders(ReadableMap header) {
        if (header == null) return null;

        ReadableMapKeySetIterator iterator = header.keySetIterator();

        Map<String, String> headers = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            String value = header.getString(key);
            headers.put(key, value);
        }
        return headers;
    }

    @Override
    public void fetch(OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback) {
        // The submit time is stamped before the request is built, so the measured time includes
        // header conversion.
        fetchState.submitTime = SystemClock.elapsedRealtime();
        final Uri uri = fetchState.getUri();
        // Get Headers
        Map<String, String> headers = null;
        // Only React image requests carry headers; any other request is sent with no extra
        // headers.
        if (fetchState.getContext().getImageRequest() instanceof ReactNetworkImageRequest) {
            ReactNetworkImageRequest imageRequest = (ReactNetworkImageRequest) fetchState.getContext().getImageRequest();
            headers = getHeaders(imageRequest.getHeaders());
        }
        if (headers == null) headers = Collections.emptyMap();
        final Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noStore().build())
                .url(uri.toString())
                .headers(Headers.of(headers))
                .get()
                .build();
        fetchWithRequest(fetchState, callback, request);
    }
}
