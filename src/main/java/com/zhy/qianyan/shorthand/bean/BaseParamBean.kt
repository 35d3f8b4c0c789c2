/*
 * Base configuration response whose nested Result holds a certificate integer, the privacy policy
 * H5 address, its title and its fetched text.
 */
package com.zhy.qianyan.shorthand.bean

/**基础配置 bean*/
data class BaseParamBean(
    val result: Result
) : BaseApiBean() {

    data class Result(
        val certificate: Int,
        val h5privacy: String,
        val privacyContent: String,//隐私政策获取到的内容.
        val privacyTitle: String
    )
}
