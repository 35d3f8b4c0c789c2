/*
 * Callback through which an OAID lookup reports its value, or null when none was obtained.
 */
package com.zhy.qianyan.shorthand.utils.msa

interface ResultCallback {
    fun onResult(result: String?)
}
