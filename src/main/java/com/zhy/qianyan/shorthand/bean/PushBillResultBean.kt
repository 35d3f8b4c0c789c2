/*
 * Wraps one BillInfo, whose fields match PullBillBean field for field. billInfo is nullable, so
 * callers must handle a response that carries no bill.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

data class PushBillResultBean(val billInfo: BillInfo?): BaseApiBean(), Serializable{

    data class BillInfo(
        val b_id: String,
        val user_id: Int,
        val remark: String,
        val pay_type: Int,
        val bill_type: Int,
        val amount: Long,
        val bill_time: String,
        val create_time: String,
        val push_time: String,
    ): Serializable
}
