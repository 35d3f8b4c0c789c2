/*
 * Reads the screen size in pixels from the display metrics of the resources, and sets a view's
 * width or height through its LayoutParams.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸与控件尺寸工具类
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setViewWidth(View view, int width) {
        // The view must already have LayoutParams, for example from inflation or from being added
        // to a parent; setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 设置为正方形
     */
    public static void setViewLay(View view, int side) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = side;
        params.height = side;
        view.setLayoutParams(params);
    }
}
