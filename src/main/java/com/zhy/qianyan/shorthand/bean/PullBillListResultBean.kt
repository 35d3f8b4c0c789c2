/*
 * Holds one pull response as data classes: a Long sync_time, PullBillBean records in dataList and
 * plain strings in delList, all Serializable alongside BaseApiBean.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

data class PullBillListResultBean(
    val sync_time: Long,
    val dataList: List<PullBillBean>,
    val delList: List<String>,
): BaseApiBean(), Serializable {

    data class PullBillBean(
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
