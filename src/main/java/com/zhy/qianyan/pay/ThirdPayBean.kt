package com.zhy.qianyan.pay

/**
 * @描述: 支付宝支付信息
 */
class ThirdPayBean {
    //CheckOutFROMEnum  枚举值
    var umKeyEvent: String = ""

    //1是房间购买，2是私聊购买
    var im_type = 1

    /**
     * Defaults to 0 until set, as rmb does.
     */
    var im_id = 0

    //rmb 金额
    var rmb = 0

    /**
     * 苹果支付需要id,安卓不需要
     */
    var good_id:String=""
}
