/*
 * Stand-in for the QQ wallet open SDK (com.tencent.mobileqq.openpay), which no registry here serves. A plain
 * stand-in for billing: it looks for the QQ app as the SDK does, and execApi hands the pay request to QQ (an intent
 * "pay" for the package com.tencent.mobileqq, in a new task, carrying the request's fields), true when QQ could be
 * started. Nothing is ever paid here. handleIntent reads the pay response QQ would send back to the callback scheme:
 * the extras "retCode" (0 paid, -1 cancelled, other failed) and "retMsg".
 */
package com.tencent.mobileqq.openpay.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(final Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    app.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return isMobileQQInstalled() && "pay".equals(api);
            }

            @Override
            public boolean execApi(PayApi api) {
                Intent intent = new Intent("pay").setPackage("com.tencent.mobileqq").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", api.appId).putExtra("serialNumber", api.serialNumber)
                        .putExtra("callbackScheme", api.callbackScheme).putExtra("tokenId", api.tokenId)
                        .putExtra("pubAcc", api.pubAcc).putExtra("pubAccHint", api.pubAccHint).putExtra("nonce", api.nonce)
                        .putExtra("timeStamp", api.timeStamp).putExtra("bargainorId", api.bargainorId)
                        .putExtra("sig", api.sig).putExtra("sigType", api.sigType);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("retCode")) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("retCode", -9999999);
                response.retMsg = intent.getStringExtra("retMsg");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
