/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): QQ sign-in and sharing are services
 * that cannot be had here, so this is a plain stand-in. There is never a session, and a login or
 * share answers the listener with an error; nothing is sent anywhere.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;
    private static final String UNAVAILABLE = "QQ open platform is not available";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, scope));
        return ERROR_UNAVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, null));
    }

    /** No request of this stand-in ever leaves the app, so no result is its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
