/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), which no registry here serves. As the SDK does, a
 * login or a share starts QQ (an intent for the package com.tencent.mobileqq carrying the app id and the scope or
 * the share's params) for a result from the activity given, and answers nothing then; onActivityResultData reads
 * QQ's answer to such a request and calls the listener. Where QQ cannot be started, the listener gets an error.
 * No session is ever kept.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** The extra of QQ's answer that holds the response JSON. */
    public static final String KEY_RESPONSE = "key_response";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return start(activity, "login", params, REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "shareToQQ", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "shareToQzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private int start(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtra("appid", appId).putExtras(params);
        try {
            activity.startActivityForResult(intent, requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ is not available", e.getMessage()));
            return ERROR_UNAVAILABLE;
        }
    }

    /** QQ's answer to a request of this SDK: onComplete with the response JSON when OK, onCancel when cancelled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data == null ? "" : String.valueOf(data.getStringExtra(KEY_RESPONSE))));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "QQ's answer is no JSON", e.getMessage()));
        }
        return true;
    }
}
