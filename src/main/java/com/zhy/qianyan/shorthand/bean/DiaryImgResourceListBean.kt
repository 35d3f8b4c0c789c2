/*
 * Holds image entries, each a URL and name, with a separate count field.
 */
package com.zhy.qianyan.shorthand.bean

data class DiaryImgResourceListBean(val imgs:List<DiaryImgResource>,val count:Int) : BaseApiBean(){
    data class DiaryImgResource(val img_url:String,val name:String)
}
