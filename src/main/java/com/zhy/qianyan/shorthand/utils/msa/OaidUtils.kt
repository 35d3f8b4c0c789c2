/*
 * Asks the lazily created MsaOaidProvider for the OAID and stores any non-blank result in shared
 * preferences under "oaid_save". Devices rejected by isOaidAvailable skip the request, and
 * exceptions thrown while starting it are printed, not rethrown.
 */
package com.zhy.qianyan.shorthand.utils.msa

import android.os.Build
import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.utils.SPUtils
import java.util.Locale

object OaidUtils {

    private val oaidProvider by lazy {
        MsaOaidProvider(MainApplication.mContext)
    }

    @Synchronized
    fun getOaidInfo() {
        if (!isOaidAvailable()) return

        getOaidDirectly()
    }

    private fun getOaidDirectly() {
        try {
            oaidProvider.getOaid(object : ResultCallback {
                override fun onResult(result: String?) {
                    if (!result.isNullOrBlank()) {
                        SPUtils.put(MainApplication.mContext, "oaid_save", result)
                    }
                }


            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 过滤掉部分SDK取不到OAID的机型
    private fun isOaidAvailable(): Boolean {
        // Only API levels up to P are filtered; there a brand passes if it is xiaomi, huawei or
        // honor, or vivo on P itself. Example: an oppo on P returns false, while any brand above P
        // returns true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.BRAND.lowercase(Locale.getDefault()) == "vivo") {
                return true
            }
            if (Build.BRAND.lowercase(Locale.getDefault()) != "xiaomi" && Build.BRAND.lowercase(Locale.getDefault()) != "huawei" && Build.BRAND.lowercase(Locale.getDefault()) != "honor") {
                return false
            }
        }
        return true
    }

}
