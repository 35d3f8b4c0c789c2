/*
 * Stand-in for react-native-image-picker's ResponseHelper (com.imagepicker). The versions npm serves have no
 * invokeContactRequestCode, which the app calls; this has only the members the app uses: the permission result
 * code goes to the JavaScript callback as it is (0 granted, 1 denied).
 */
package com.imagepicker;

import com.facebook.react.bridge.Callback;

public class ResponseHelper {
    public void invokeContactRequestCode(Callback callback, int code) {
        callback.invoke(code);
    }
}
