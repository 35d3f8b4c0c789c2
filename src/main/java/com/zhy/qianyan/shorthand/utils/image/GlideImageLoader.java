/*
 * Wraps one ImageView and loads a URL, a file path or a drawable resource into it with Glide.
 * Glide.with(view) ties each request to the lifecycle of the screen that holds the view, and a new
 * load into the same view replaces the previous one.
 */
package com.zhy.qianyan.shorthand.utils.image;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.zhy.qianyan.shorthand.R;

/**
 * Glide加载图片到ImageView
 */
public class GlideImageLoader {
    private final ImageView mImageView;

    private GlideImageLoader(ImageView imageView) {
        mImageView = imageView;
    }

    /**
     * Instances are made only through create, one per ImageView.
     */
    public static GlideImageLoader create(ImageView imageView) {
        return new GlideImageLoader(imageView);
    }

    /**
     * 网络或本地路径，加载中与失败时显示占位图
     */
    public void loadImage(String url) {
        Glide.with(mImageView).load(url)
                .placeholder(R.drawable.picture_image_placeholder)
                .error(R.drawable.picture_image_placeholder)
                .into(mImageView);
    }

    public void loadImageNoPlaceholder(String url) {
        Glide.with(mImageView).load(url).into(mImageView);
    }

    public void loadLocalImage(@DrawableRes int resId) {
        Glide.with(mImageView).load(resId).into(mImageView);
    }
}
