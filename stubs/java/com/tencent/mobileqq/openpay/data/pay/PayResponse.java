/*
 * Stand-in for the QQ wallet open SDK's pay response (com.tencent.mobileqq.openpay), which no registry here serves.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
}
