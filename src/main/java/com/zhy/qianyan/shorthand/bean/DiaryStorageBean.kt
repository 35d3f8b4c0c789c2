/*
 * Serializable counts of books, sheets and used entries, plus an expiry time string.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

data class DiaryStorageBean(val book_num:Int,val sheet_num:Int,val used_num:Int,val expire_time:String):Serializable{
}
