/*
 * Fetches the device OAID through the MSA SDK and reports it to a ResultCallback. Each call first
 * retries loading and registering the asset PEM certificate until InitCert succeeds. A non-blank
 * oaid cached by an earlier answer is returned at once; otherwise a MsaHelper is started whose
 * listener caches the value and delivers it. Calls are synchronized per instance.
 */
package com.zhy.qianyan.shorthand.utils.msa

import android.content.Context
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class MsaOaidProvider(
    val context: Context
) {
    @Volatile
    var oaid: String? = null

    @Volatile
    private var isCertInit = false

    @Synchronized
    fun getOaid(callback: ResultCallback) {
        if (!isCertInit) {
            isCertInit = MdidSdkHelper.InitCert(
                context,
                loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT)
            )
            if (!isCertInit) Log.w(
                "MsaOaidProvider",
                "getDeviceIds: cert init failed"
            )
        }
        oaid?.takeIf { it.isNotBlank() }?.let {
            callback.onResult(oaid)
            return
        }
        // Stops a second delivery when the listener has already answered and one of the error
        // codes below also maps to null.
        var resultDelivered = false
        val errCode = MsaHelper { value: String? ->
            oaid = value
            if (!resultDelivered) {
                resultDelivered = true
                callback.onResult(value)
            }
        }.getOaid(context)
        // init result codes after which the callback gets null
        if ((errCode == 1008612 || errCode == 1008615) && !resultDelivered) {
            resultDelivered = true
            callback.onResult(null)
        }
        if (errCode == 1008614) callback.onResult(null)
    }

    /**
     * Reads the asset line by line and ends every line with a newline; on IOException it logs and
     * returns an empty string, which is then passed to InitCert.
     */
    private fun loadPemFromAssetFile(context: Context, assetFileName: String): String {
        return try {
            val `is` = context.assets.open(assetFileName)
            val br = BufferedReader(InputStreamReader(`is`))
            val sb = StringBuilder()
            var line: String?
            while (br.readLine().also { line = it } != null) {
                sb.append(line!!).append('\n')
            }
            sb.toString()
        } catch (e: IOException) {
            Log.e("MsaOaidProvider", "loadPemFromAssetFile failed")
            ""
        }
    }

    companion object {
        const val ASSET_FILE_NAME_CERT = "com.zhy.qianyan.shorthand.cert.pem"
    }

    /**
     * Each new provider loads the native msaoaidsec library before any SDK call is made.
     */
    init {
        System.loadLibrary("msaoaidsec")
        MdidSdkHelper.SDK_VERSION_CODE
    }
}
