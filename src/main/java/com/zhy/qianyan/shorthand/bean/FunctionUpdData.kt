/*
 * Serializable API response holding a list of per-function prompt records.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

/**
 * @功能:用户关闭阅读和抢红包提示文字
 */
class FunctionUpdData:BaseApiBean(),Serializable {
     /**
      * Defaults to an empty list rather than null.
      */
     var result: List<Result> = ArrayList()

     /**
      * Must be Serializable, since serializing the outer bean also writes every list element.
      */
     class Result : Serializable {
         var id: Int = 0
         var function_code = 0 //1是预约教练、2是阅读、3是抢红包、4是加入聊单
         var version = 0 //版本
         var prompt_content: String=""//提示文字
         var remark=""  //功能备注
    }
}
