package com.zhy.qianyan.shorthand.bill.bean

/**
 * 类功能:月度报表的bean
 */
data class BillMonthReportBean(
    val billTypeId: Int,//账目分类ID
    var size: Int,//该分类下账单总数量
    var amount: Long,//总金额
    var name: String,//名字
    var iconRes: Int,//本地分类图标
    var iconUrl: String,//在线分类图标
    var backColor: String//图标背景色
)
