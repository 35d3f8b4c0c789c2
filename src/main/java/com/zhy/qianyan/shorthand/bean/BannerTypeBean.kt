/*
 * Pairs an integer result with a remainWatchVideo value, on top of the BaseApiBean fields.
 */
package com.zhy.qianyan.shorthand.bean

data class BannerTypeBean(
    val remainWatchVideo:Int,
    val result:Int
) : BaseApiBean()
