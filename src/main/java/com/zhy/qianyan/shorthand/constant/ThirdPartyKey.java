package com.zhy.qianyan.shorthand.constant;

/**
 * 第三方平台的应用标识
 */
public class ThirdPartyKey {
    // 微信AppID，支付下单时以服务端返回的为准
    public static String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
}
