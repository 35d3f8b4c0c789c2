/*
 * Extends BaseApiBean with a single result holding orderCode and prepayJson strings.
 */
package com.zhy.qianyan.shorthand.bean

data class StorageOrderBean(
        val result: Result
) : BaseApiBean() {
    data class Result(
            val orderCode: String,
            val prepayJson: String
    )
}
