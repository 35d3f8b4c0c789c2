/*
 * Stand-in for the QQ wallet open SDK's result listener (com.tencent.mobileqq.openpay), which no registry here
 * serves.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
