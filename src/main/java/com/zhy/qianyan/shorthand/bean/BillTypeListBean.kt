/*
 * Wraps a list of bill type entries; the holder and each entry both implement Serializable.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

data class BillTypeListBean(val result: List<BillTypeBean>):BaseApiBean(),Serializable{
    data class BillTypeBean(val id:Int,val type_name:String,val if_show:Int,val icon_url:String,val sort:Int,val create_time:String,val back_color:String):Serializable
}
