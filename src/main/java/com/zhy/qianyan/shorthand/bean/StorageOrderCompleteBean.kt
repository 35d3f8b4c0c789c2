/*
 * Extends BaseApiBean with one result pairing an integer storage_time_increase and an overdue_time
 * string.
 */
package com.zhy.qianyan.shorthand.bean

data class StorageOrderCompleteBean(
        val result: Result
) : BaseApiBean() {
    data class Result(
            val storage_time_increase: Int,
            val overdue_time: String
    )

}
