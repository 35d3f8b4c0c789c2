/*
 * Stand-in for the QQ wallet open SDK (com.tencent.mobileqq.openpay), which no registry here serves. Billing
 * cannot be had here: see OpenApiFactory.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    boolean execApi(PayApi api);

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
