/*
 * Holds a single integer result alongside the common BaseApiBean response fields.
 */
package com.zhy.qianyan.shorthand.bean

data class BannerSwitchBean(
    val result:Int
) : BaseApiBean()
