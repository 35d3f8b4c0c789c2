/*
 * API response bean whose nullable result carries one order's code, payment type and product
 * identifiers.
 */
package com.zhy.qianyan.pay

import com.zhy.qianyan.shorthand.bean.BaseApiBean

/**
 * @功能:支付宝与苹果商品列表返回的商品类
 */
class VipRedOrderBean: BaseApiBean(){
    /**
     * Stays null until populated, so callers must null-check it.
     */
    var result: Result? = null

    class Result {
        var id = 0 //可用的红包ID，没有的话这个地方默认是0，如果有还是几就是几

        var order_code: String = ""
        var tp_type = 0 //支付类型   0=支付宝，1=微信支付，25=苹果支付
        var good_id: String = ""  //如果是苹果支付的话，调用支付需要这个ID，就是ProductId，就是苹果后台编辑的那个ID
        var prepay_json:String="" //苹果取订单号的地方
    }
}
