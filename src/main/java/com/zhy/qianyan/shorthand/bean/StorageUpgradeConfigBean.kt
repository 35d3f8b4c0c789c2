/*
 * Extends BaseApiBean with one result of four integers: rmb, first_increase, each_increase and
 * sheet_num_increase.
 */
package com.zhy.qianyan.shorthand.bean

data class StorageUpgradeConfigBean(
        val result: Result
) : BaseApiBean() {
    data class Result(
            val rmb: Int,
            val first_increase: Int,
            val each_increase: Int,
            val sheet_num_increase: Int
    )
}
