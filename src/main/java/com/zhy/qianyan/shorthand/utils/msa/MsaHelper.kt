/*
 * Bridges the MSA identifier SDK to a plain callback: getOaid starts SDK initialisation with this
 * object as listener, and onSupport later hands the supplier's OAID, or null when no supplier
 * arrives, to updater.
 */
package com.zhy.qianyan.shorthand.utils.msa

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

class MsaHelper(val updater: (String?) -> Unit) : IIdentifierListener {

    private fun callFromReflect(context: Context): Int {
        return MdidSdkHelper.InitSdk(context, true, this)
    }

    fun getOaid(context: Context): Int {
        return callFromReflect(context)
    }

    override fun onSupport(supplier: IdSupplier?) {
        if (supplier == null) {
            updater.invoke(null)
        } else {
            updater.invoke(supplier.oaid)
        }
    }

}
