/*
 * Holds a process-wide mutable flag that isFromRn just reads back.
 */
package com.zhy.qianyan.pay

object PayManager {
    var fromRn:Boolean = false

    fun isFromRn(): Boolean {
        return fromRn
    }
}
