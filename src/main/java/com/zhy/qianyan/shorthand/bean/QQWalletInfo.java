/*
 * Read-only holder for payment order parameters. The fields are private, with getters only and no
 * setters or constructor, so values arrive by writing the fields directly, and each getter returns
 * null until then.
 */
package com.zhy.qianyan.shorthand.bean;

/**
 * QQ钱包支付下单参数
 */
public class QQWalletInfo {
    private String appId;
    private String tokenId;
    private String nonce;
    private String bargainorId;
    private String sig;
    private String sigType;

    public String getAppId() {
        return appId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getNonce() {
        return nonce;
    }

    public String getBargainorId() {
        return bargainorId;
    }

    public String getSig() {
        return sig;
    }

    public String getSigType() {
        return sigType;
    }
}
