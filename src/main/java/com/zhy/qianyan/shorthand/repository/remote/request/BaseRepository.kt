/*
 * Runs one network action and folds its outcome into a Result. Thrown exceptions go to
 * handleError, which logs the user out and opens login on HTTP 401. A BaseApiBean body succeeds
 * only when its return_code is in successCode. Toasts appear only when showToast is true, and they
 * are posted on the main dispatcher.
 */
package com.zhy.qianyan.shorthand.repository.remote.request

import android.content.Intent
import com.zhy.qianyan.shorthand.MainApplication
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bean.BaseApiBean
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.repository.remote.ErrorCodeUtil
import com.zhy.qianyan.shorthand.repository.remote.exception.ResponseException
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * 统一处理错误
 */
open class BaseRepository {
    /**
     * Any other return_code, for example 0, becomes Result.Error wrapping a ResponseException with
     * the server's code and message.
     */
    private val successCode = arrayOf(1,8888, 600201, 600202,600203,600204)

    /**
     * The action runs exactly once, and a body that is not a BaseApiBean always counts as success.
     */
    suspend fun <T : Any> call(showToast: Boolean = false, action: suspend () -> T): Result<T> {
        val apiResponse: T
        try {
            apiResponse = action.invoke()
        } catch (e: Exception) {
            return handleError(e, showToast)
        }
        // This second try makes a failure while showing the error-code message also end up as
        // Result.Error.
        return try {
            if (apiResponse is BaseApiBean) {
                if (successCode.contains(apiResponse.return_code)) {
                    Result.Success(apiResponse)
                } else {
                    if (showToast){
                        withContext(Dispatchers.Main) {
                            ErrorCodeUtil.disposeErrorCode(
                                MainApplication.mContext,
                                apiResponse
                            )
                        }
                    }
                    Result.Error(ResponseException(apiResponse.return_code, apiResponse.return_msg))
                }
            } else {
                Result.Success(apiResponse)
            }
        } catch (e: Exception) {
            handleError(e, showToast)
        }
    }

    private suspend fun <T : Any> handleError(e: Exception, showToast: Boolean): Result<T> {
        // Only HTTP errors reach the 401 and toast branch, so other exceptions return Result.Error
        // silently even when showToast is true.
        if (e is HttpException) {
            //token失效
            if (e.code() == 401) {
                //跳转到登录界面
                navigateToLogin()
            } else if (showToast) {
                withContext(Dispatchers.Main) {
                    ToastUtil.showShort(MainApplication.mContext, R.string.network_fail)
                }
            }
        }
        return Result.Error(e)
    }


    /**
     * 跳转到登录界面
     */
    private fun navigateToLogin() {
        //退出登录
        UserAccount.instance.userLogout()
        //发送跳转登录的事件
        RxBus.getDefault().post(RxBusEvent(2012))
        // FLAG_ACTIVITY_NEW_TASK is required here because the activity starts from the application
        // context, not from an Activity.
        MainApplication.mContext.startActivity(
            Intent(MainApplication.mContext, LoginActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
    }
}
