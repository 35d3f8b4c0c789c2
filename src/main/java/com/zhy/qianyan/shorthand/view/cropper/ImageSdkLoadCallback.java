/*
 * Outcome of CropImageView.startLoad, either image shown or decode failed.
 */
package com.zhy.qianyan.shorthand.view.cropper;

/**
 * 图片加载回调，在主线程调用
 */
public interface ImageSdkLoadCallback {
    void onSuccess();

    void onError();
}
