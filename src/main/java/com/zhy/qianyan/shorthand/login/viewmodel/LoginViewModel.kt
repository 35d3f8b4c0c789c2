/*
 * Runs the login screens' network actions. Each public method starts a coroutine in
 * viewModelScope, calls the CommonRepository singleton, and reports the outcome by assigning to a
 * matching success or failure LiveData that the UI observes. A null repository result is the only
 * failure case checked. Successful logins and registrations first record in UserAccount whether
 * the session is a third-party one. viewModelScope runs on the main dispatcher, so value is
 * assigned directly, and pending requests end when the ViewModel is cleared.
 */
package com.zhy.qianyan.shorthand.login.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.UserAccount
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {

    /**
     * 获取验证码结果通知
     */
    val getCodeSuccessLiveData = MutableLiveData<Any>()//登录 注册
    val getCodeFailLiveData = MutableLiveData<Any>()
    val forgetPasswordGetCodeSuccessLiveData = MutableLiveData<Any>()//忘记密码
    val forgetPasswordGetCodeFailLiveData = MutableLiveData<Any>()
    val bindPhoneGetCodeSuccessLiveData = MutableLiveData<Any>()//绑定手机号
    val bindPhoneGetCodeFailLiveData = MutableLiveData<Any>()


    /**
     * 登录
     */
    val loginSuccessLiveData = MutableLiveData<LoginResultBean>()//登录成功
    /**
     * Receives result.sign when login returns return_code 8888, in place of loginSuccessLiveData.
     */
    val loginSuccessRegisterUserLiveData = MutableLiveData<String>()//未注册用户
    val loginFailLiveData = MutableLiveData<Any>()


    /**
     * 修改密码
     */
    val changePasswordSuccessLiveData = MutableLiveData<Any>()
    val changePasswordFailLiveData = MutableLiveData<Any>()


    /**
     * 注册用户
     */
    val registerUserSuccessLiveData = MutableLiveData<LoginResultBean>()
    val registerUserFailLiveData = MutableLiveData<Any>()

    /**
     * 绑定手机号
     */
    val bindPhoneSuccessLiveData = MutableLiveData<String>()
    val bindPhoneFailLiveData = MutableLiveData<Any>()


    /**
     * 获取验证码
     */
    private fun setSuccess(codeType: Int) {
        // Routes by code type: 5001 to the login/register pair, 5002 to bind-phone and 5003 to
        // forget-password. Any other value posts nothing, so an observer waiting for the result is
        // never notified.
        when (codeType) {
            5001 -> getCodeSuccessLiveData.value = ""
            5002 -> bindPhoneGetCodeSuccessLiveData.value = ""
            5003 -> forgetPasswordGetCodeSuccessLiveData.value = ""
        }
    }

    private fun setFail(codeType: Int) {
        when (codeType) {
            5001 -> getCodeFailLiveData.value = ""
            5002 -> bindPhoneGetCodeFailLiveData.value = ""
            5003 -> forgetPasswordGetCodeFailLiveData.value = ""
        }
    }

    /**
     * codeType is passed unchanged to the repository and then to setSuccess or setFail. It must be
     * 5001, 5002 or 5003 for the UI to get an answer.
     */
    fun getCode(codeType: Int, phone: String) {
        viewModelScope.launch {
            val msgCode = CommonRepository.getInstance().getMsgCode(codeType, phone)
            if (msgCode == null)
                setFail(codeType)
            else
                setSuccess(codeType)
        }
    }

    /**
     * 登录
     */

    fun login(loginType: Int, account: String, password: String, msgCode: String, channelId: String) {
        viewModelScope.launch {
            val loginBean = CommonRepository.getInstance().login(loginType, account, password, msgCode, channelId)
            if (loginBean == null) {
                loginFailLiveData.value = ""
            } else {
                // A non-null result with return_code 8888 takes the registration path and carries
                // only its sign, and the third-party flag is left untouched. Any other code counts
                // as a completed login.
                if (loginBean.return_code == 8888) {
                    loginSuccessRegisterUserLiveData.value = loginBean.result.sign
                } else {
                    // Set before the value is assigned, so observers reacting to
                    // loginSuccessLiveData already see the flag cleared.
                    UserAccount.instance.setThirdPartyLogin(false)

                    loginSuccessLiveData.value = loginBean
                }
            }
        }
    }

    /**
     * 第三方登录
     */
    fun thirdPartLogin(loginType: Int, loginCode: String, openId: String, channelId: String) {
        viewModelScope.launch {
            val login = CommonRepository.getInstance().thirdPartLogin(loginType, loginCode, openId, channelId)
            if (login == null) {
                // Shares the failure LiveData with login, so an observer cannot tell which of the
                // two requests failed.
                loginFailLiveData.value = ""
            } else {
                UserAccount.instance.setThirdPartyLogin(true)

                loginSuccessLiveData.value =login
            }
        }
    }

    /**
     * 忘记密码
     */
    fun forgottenPassword(account: String, code: String, password: String,) {
        viewModelScope.launch {
            val forgottenPassword = CommonRepository.getInstance().forgottenPassword(account, code, password)
            if (forgottenPassword == null) {
                changePasswordFailLiveData.value = ""
            } else {
                changePasswordSuccessLiveData.value = ""
            }
        }
    }


    /**
     * 注册用户
     */
    fun registerUser(token: String, account: String, avatar: String, sex: String, nickname: String, channelId: String) {
        viewModelScope.launch {
            val registerUser = CommonRepository.getInstance()
                    .registerUser(token, account, avatar, sex, nickname, channelId)

            if (registerUser == null) {
                registerUserFailLiveData.value = ""
            } else {
                // Registration ends in a session that is not third-party, the same as the non-8888
                // branch of login.
                UserAccount.instance.setThirdPartyLogin(false)

                registerUserSuccessLiveData.value = registerUser

            }
        }
    }

    /**
     * 绑定手机号
     */
    fun bindPhone(phone: String, code: String) {
        viewModelScope.launch {
            val bindPhone = CommonRepository.getInstance().bindPhone(phone, code)
            if (bindPhone == null) {
                bindPhoneFailLiveData.value = ""
            }else {
                // Emits the phone number that was submitted, not data from the repository result.
                bindPhoneSuccessLiveData.value = phone
            }
        }
    }
}
