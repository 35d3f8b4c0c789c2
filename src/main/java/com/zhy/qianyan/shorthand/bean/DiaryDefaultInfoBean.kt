/*
 * Carries an address, an integer weather value and default content text.
 */
package com.zhy.qianyan.shorthand.bean

data class DiaryDefaultInfoBean(val address:String,val weather:Int,val default_content:String) : BaseApiBean()
