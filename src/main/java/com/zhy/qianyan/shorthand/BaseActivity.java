package com.zhy.qianyan.shorthand;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zhy.qianyan.shorthand.manager.ActivityManager;
import com.zhy.qianyan.shorthand.view.ProgressLoading;

/**
 * Java页面基类
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressLoading mProgressLoading; //进度框

    /**
     * 布局文件，返回0时不设置布局
     */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        ActivityManager.getInstance().pushOneActivity(this);
        // The init hooks are not called here: each subclass calls them from its own onCreate in
        // the order it needs.
    }

    /**
     * 读取Intent参数
     */
    public void initIntent() {
    }

    /**
     * 布局控件初始化
     */
    public void initView() {
    }

    /**
     * 控件数据初始化
     */
    public void initViewData() {
    }

    /**
     * 进度框显示
     */
    public void showDialogLoading() {
        if (mProgressLoading == null) {
            mProgressLoading = new ProgressLoading(this);
        }
        // Not shown once the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            mProgressLoading.showLoading();
        }
    }

    /**
     * 进度框隐藏
     */
    public void hideDialogLoading() {
        if (mProgressLoading != null) {
            mProgressLoading.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().popOneActivity(this);
        if (mProgressLoading != null) {
            mProgressLoading.dismiss();
            mProgressLoading = null;
        }
        super.onDestroy();
    }
}
