/*
 * Extends BaseApiBean with a result list, each entry carrying updExpireTime, source and
 * create_time strings.
 */
package com.zhy.qianyan.shorthand.bean

data class StorageDetailBean(
        val result: List<Result>
) : BaseApiBean() {
    data class Result(
            val updExpireTime: String,
            val source: String,
            val create_time: String
    )
}
