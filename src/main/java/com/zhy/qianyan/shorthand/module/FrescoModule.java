package com.zhy.qianyan.shorthand.module;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.OkHttpClient;

/**
 * The app's "FrescoModule": React Native's, with an image pipeline whose network fetcher passes the headers of JS
 * image sources on (ReactOkHttpNetworkFetcher). It replaces the core module of the same name.
 */
public class FrescoModule extends com.facebook.react.modules.fresco.FrescoModule {

    public FrescoModule(ReactApplicationContext reactContext) {
        super(reactContext, true, getConfig(reactContext));
    }

    private static ImagePipelineConfig getConfig(ReactApplicationContext reactContext) {
        OkHttpClient client = OkHttpClientProvider.createClient(reactContext);
        return OkHttpImagePipelineConfigFactory.newBuilder(reactContext.getApplicationContext(), client)
                .setNetworkFetcher(new ReactOkHttpNetworkFetcher(client))
                .setDownsampleEnabled(false)
                .build();
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
