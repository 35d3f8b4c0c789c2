/*
 * Turns a response's return_code into user feedback: a fixed set of codes shows nothing, two named
 * codes show toasts, and any other code shows the server's return_msg.
 */
package com.zhy.qianyan.shorthand.repository.remote

import android.content.Context
import com.zhy.qianyan.shorthand.bean.BaseApiBean
import com.zhy.qianyan.shorthand.utils.ToastUtil

object ErrorCodeUtil {
    fun disposeErrorCode(context: Context, baseApiBean: BaseApiBean) {
        val errorCode = baseApiBean.return_code
        val message = baseApiBean.return_msg
        // Empty branches mean those codes are silently ignored here.
        when(errorCode) {
            -1 -> {
            }
            14 -> {
            }
            3 -> {
            }
            ErrorCode.SCRAP_BOOK_MAX -> {
                ToastUtil.showShort(context, message)
            }
            ErrorCode.WRITER_CAN_SEND_LETTER -> {
                // Fixed text is shown instead of return_msg.
                ToastUtil.showShort(context, "写手才可以发私信哦~")
            }
            25 -> {
            }
            30 -> {
            }
            36 -> {
            }
            560300 -> {
            }
            else -> {
                ToastUtil.showShort(context, message)
            }
        }
    }
}
