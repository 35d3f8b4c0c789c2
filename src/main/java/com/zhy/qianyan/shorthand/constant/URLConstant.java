package com.zhy.qianyan.shorthand.constant;

/**
 * H5页面地址
 */
public class URLConstant {
    private static final String H5_BASE = "https://h5.notes-app.example/shorthand/";

    // 服务条款
    public static final String termsService = H5_BASE + "termsService.html";
    // 隐私政策
    public static final String privacyPolicy = H5_BASE + "privacyPolicy.html";
}
