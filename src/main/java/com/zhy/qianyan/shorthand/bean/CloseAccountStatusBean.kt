/*
 * Pairs a user id with an integer status, extending BaseApiBean.
 */
package com.zhy.qianyan.shorthand.bean

data class CloseAccountStatusBean(val user_id:Int,val status:Int): BaseApiBean()
