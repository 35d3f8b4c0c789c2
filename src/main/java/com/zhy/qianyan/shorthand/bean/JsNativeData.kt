/*
 * Mutable, Serializable nested holder whose fields all start at zero or empty, so instances need
 * no constructor arguments.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

class JsNativeData:Serializable {
    var source=""
    var data=Data()




    class Data:Serializable{
        var showModal=0
        var pageType=0
        var pageName=""
        var goods_id=0
        var share_type=0
        var diary_id=0
        // Non-null by default, so its fields can be read without a null check.
        var shareInfo=ShareInfo()


        class ShareInfo:Serializable{
            var title=""
            var description=""
            var thumbImage=""
            var webpageUrl=""
        }
    }

}
