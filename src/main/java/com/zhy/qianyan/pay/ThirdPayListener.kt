/*
 * Single-method callback; implementers get onPaySuccess with no payment details.
 */
package com.zhy.qianyan.pay

interface ThirdPayListener {
    fun onPaySuccess()
}
