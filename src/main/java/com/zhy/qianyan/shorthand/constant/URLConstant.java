/*
 * Builds the addresses of the app's web pages from one base and reads the API base address from
 * saved settings. It also maps the built-in diary image addresses to bundled drawables in both
 * directions.
 */
package com.zhy.qianyan.shorthand.constant;

import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.utils.SPUtils;

/**
 * H5页面地址
 */
public class URLConstant {
    // 设置项：接口地址，未设置时用各客户端代码里的地址
    public static final String KEY_API_BASE_URL = "api_base_url";

    /**
     * A saved value takes precedence over defaultUrl. The call needs MainApplication.mContext, so
     * it works only after the application's onCreate has run.
     */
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
    // 资质证照
    public static final String qualificationCertificate = H5_BASE + "qualificationCertificate.html";
    // 个人信息收集清单
    public static final String personalInformation = H5_BASE + "personalInformation.html";
    // 第三方信息共享清单
    public static final String thirdParty = H5_BASE + "thirdParty.html";
    // 应用权限说明
    public static final String permission = H5_BASE + "permission.html";
    // 邀请好友（分享页）
    public static final String inviteFriends = H5_BASE + "inviteFriends.html";
    // 注销规则
    public static final String closeAccountRule = H5_BASE + "closeAccountRule.html";
    // 注销须知
    public static final String closeAccountNotice = H5_BASE + "closeAccountNotice.html";

    // 浅记分享页
    public static String getDiaryShareUrl(String sdId, String md5, int userId) {
        // The parameters are inserted as given, with no encoding.
        return H5_BASE + "diaryShare.html?sd_id=" + sdId + "&md5=" + md5 + "&user_id=" + userId;
    }

    // 浅记内置图片：图片地址 <-> 随包图片资源（存为远程地址，显示时用随包图片）
    private static final String[] DIARY_DEFAULT_IMG = {H5_BASE + "img/diary_default_0.jpg",
            H5_BASE + "img/diary_default_1.jpg", H5_BASE + "img/diary_default_2.jpg"};
    /**
     * Runs parallel to DIARY_DEFAULT_IMG: the address at index i stands for the drawable at the
     * same index, so both arrays must keep the same order and length.
     */
    private static final int[] DIARY_DEFAULT_IMG_RES = {R.mipmap.diary_default_img_0, R.mipmap.diary_default_img_1, R.mipmap.diary_default_img_2};

    public static String getDiaryDefaultImg(int index) {
        // index must be between 0 and 2, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return DIARY_DEFAULT_IMG[index];
    }

    /**
     * 内置图片地址对应的资源id，不是内置图片时返回0
     */
    public static int getDiaryDefaultImg(String name) {
        for (int i = 0; i < DIARY_DEFAULT_IMG.length; i++) {
            // equals is called on the stored address, so a null name simply fails to match and the
            // method returns 0. For example, the address at index 1 returns
            // R.mipmap.diary_default_img_1.
            if (DIARY_DEFAULT_IMG[i].equals(name)) {
                return DIARY_DEFAULT_IMG_RES[i];
            }
        }
        return 0;
    }
}
