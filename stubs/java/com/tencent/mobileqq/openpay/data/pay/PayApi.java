/*
 * Stand-in for the QQ wallet open SDK's pay request (com.tencent.mobileqq.openpay), which no registry here serves:
 * the order fields the app fills; checkParams asks for the ones an order cannot go without.
 */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    public boolean checkParams() {
        return notEmpty(appId) && notEmpty(callbackScheme) && notEmpty(tokenId) && notEmpty(nonce) && timeStamp > 0
                && notEmpty(bargainorId) && notEmpty(sig) && notEmpty(sigType);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
