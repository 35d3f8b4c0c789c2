/*
 * Builds and caches a request token from device, app and account details. getToken returns the
 * cached value when it is non-empty. Otherwise it joins the fields into a slash-separated path,
 * signs that path, and stores "param=" plus path plus signature. clear empties the cache so the
 * next call rebuilds the token.
 */
package com.zhy.qianyan.shorthand.manager

import android.content.Context
import android.text.TextUtils
import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.utils.ApkUtils
import com.zhy.qianyan.shorthand.utils.DeviceInfoUtil
import com.zhy.qianyan.shorthand.utils.EncryptUtil
import com.zhy.qianyan.shorthand.utils.UserAccount

object AppToken {

    /**
     * Cached result; empty means it has not been built yet.
     */
    var token: String = ""
    /**
     * Created on the first uncached call from the given context, then reused.
     */
    private var mDeviceInfoUtil: DeviceInfoUtil? = null

    fun clear() {
        token = ""
    }

    fun getToken(context: Context): String {
        // The cached token wins, so later changes to userId or device data are ignored until clear
        // runs.
        if (!TextUtils.isEmpty(token)) {
            return token
        }
        if (mDeviceInfoUtil == null) {
            mDeviceInfoUtil = DeviceInfoUtil(context)
        }

        var imsi = mDeviceInfoUtil!!.getIMSI()
        // An empty IMSI becomes the literal text "null", so its path segment is kept.
        if (TextUtils.isEmpty(imsi)) {
            imsi = "null"
        }

        val imei = mDeviceInfoUtil!!.getIMEI()
        val userId = UserAccount.instance.userId
        var packageName = ApkUtils.getPackageName(context)
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.droi.qy"
        }
        // Appends the version name and a fixed suffix, e.g. "pkg" with version 1.2 gives
        // "pkg-1.2-9".
        packageName =
            packageName + "" + "-" + ApkUtils.getVersionName(MainApplication.mContext) + "-" + "9"
        var width = mDeviceInfoUtil!!.screenWidth.toString()
        var height = mDeviceInfoUtil!!.screenHeight.toString()
        if (TextUtils.isEmpty(width)) {
            width = "720"
        }
        if (TextUtils.isEmpty(height)) {
            height = "1280"
        }

        val sb = StringBuilder()
        sb.append("/")
        // Brand and model pass through getPingYin with all spaces stripped, so each stays one
        // segment.
        sb.append(ApkUtils.getPingYin(DeviceInfoUtil.getBrand()).replace(" ".toRegex(), ""))
        sb.append("/")
        sb.append(ApkUtils.getPingYin(DeviceInfoUtil.getModel()).replace(" ".toRegex(), ""))
        sb.append("/")
        sb.append(imsi)
        sb.append("/")
        sb.append(imei)
        sb.append("/")
        // Fixed literals fill these three segments.
        sb.append("0.0.0.0")
        sb.append("/")
        sb.append("0")
        sb.append("/")
        sb.append("00:00:00:00:00:00")
        sb.append("/")
        sb.append(packageName)
        sb.append("/")
        sb.append(width)
        sb.append("/")
        sb.append(height)
        sb.append("/")
        sb.append(userId)

        // Each step feeds the next, so the HMAC is taken over the fully encoded path.
        var signature = EncryptUtil.urlEncode(sb.toString())
        signature = EncryptUtil.base64(signature)
        signature = EncryptUtil.safeBase64(signature)
        signature = EncryptUtil.hmacSHA1Encrypt(signature)

        // The signature becomes the last segment, after userId.
        token = "param=$sb/$signature"

        return token
    }
}
