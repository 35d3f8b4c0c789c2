/*
 * Displays a single image full screen. The image path arrives as the "object" intent extra and is
 * loaded into the PhotoView by the Glide loader without a placeholder. onCreate runs initView,
 * initIntent and initViewData in that order, then hides the system bars.
 */
package com.zhy.qianyan.shorthand.view.photoview;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zhy.qianyan.shorthand.BaseActivity;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader;

public class PhotoViewActivity extends BaseActivity {
    private PhotoView mPhotoView;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initViewData needs mPhotoView from initView and path from initIntent.
        // A missing extra leaves path null.
        initView();
        initIntent();
        initViewData();
        fullScreen();
    }

    @Override
    public void initView() {
        super.initView();
        mPhotoView = findViewById(R.id.photo_view);
    }

    @Override
   public void initIntent() {
        super.initIntent();
        // Reads the path under the "object" key, so callers must put the image path under that
        // exact name.
        path = getIntent().getStringExtra("object");
    }

    @Override
    public void initViewData() {
        super.initViewData();
        GlideImageLoader.create(mPhotoView).loadImageNoPlaceholder(path);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.photo_view_layout;
    }

    public void fullScreen() {
        // Starts from the current flags and XORs in the hide-navigation, fullscreen and
        // immersive-sticky flags, each only on the API level that defines it.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //hide navigation bar
            uiOptions = uiOptions ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //hide status bar
            uiOptions = uiOptions ^ View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions = uiOptions ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
