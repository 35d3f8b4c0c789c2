package com.zhy.qianyan.shorthand.bill.bean

/**
 * 类功能:账本本地类型BEAN
 */
data class BillTypeBean(
    val id: Int,
    val iconRes: Int,
    val sort: Int,
    val name: String,
    val backColor: String
)
