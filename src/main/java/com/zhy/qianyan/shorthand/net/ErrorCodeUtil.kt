/*
 * Turns an API response's return code into user feedback: some codes are swallowed, one gets a
 * fixed toast, the rest show the server's message.
 */
package com.zhy.qianyan.shorthand.net

import android.content.Context
import com.zhy.qianyan.shorthand.bean.BaseApiBean
import com.zhy.qianyan.shorthand.utils.ToastUtil

/**
 * @功能:错误码处理
 */
object ErrorCodeUtil {
    fun disposeErrorCode(context: Context, baseApiBean: BaseApiBean) {
        val returnCode = baseApiBean.return_code
        val returnMsg = baseApiBean.return_msg
        // Branches are tested top to bottom, so the first matching code wins.
        when (returnCode) {
            // Empty branches swallow these codes, so no toast is shown.
            3, 14 -> {
            }
            ErrorCode.WRITER_CAN_SEND_LETTER -> {
                ToastUtil.showShort(context, "写手才可以发私信哦~")
            }
            36, 30, 25 -> {
            }
            // Shows the server's text, the same as the else branch.
            ErrorCode.SCRAP_BOOK_MAX -> {
                ToastUtil.showShort(context, returnMsg)
            }
            560300 -> {
            }
            -1 -> {
            }
            else -> ToastUtil.showShort(context, returnMsg)
        }
    }
}
