/*
 * Stand-in for the QQ wallet open SDK's response (com.tencent.mobileqq.openpay), which no registry here serves.
 */
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode;
    public String retMsg;
}
