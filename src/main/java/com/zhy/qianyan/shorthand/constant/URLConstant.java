package com.zhy.qianyan.shorthand.constant;

import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.utils.SPUtils;

/**
 * H5页面地址
 */
public class URLConstant {
    // 设置项：接口地址，未设置时用各客户端代码里的地址
    public static final String KEY_API_BASE_URL = "api_base_url";

    public static String apiBaseUrl(String defaultUrl) {
        return SPUtils.getString(MainApplication.mContext, KEY_API_BASE_URL, defaultUrl);
    }

    // 接口版本号
    public static final String API_VERSION_CODE = "9";
    private static final String H5_BASE = "https://h5.notes-app.example/shorthand/";

    // 服务条款
    public static final String termsService = H5_BASE + "termsService.html";
    // 隐私政策
    public static final String privacyPolicy = H5_BASE + "privacyPolicy.html";
}
