/*
 * Backs the own-center screens by turning each user action into a coroutine in viewModelScope that
 * calls the CommonRepository singleton and reports the outcome through LiveData. Most calls share
 * one pattern: a null repository result is treated as failure and sets the matching fail LiveData,
 * while a non-null result sets the success LiveData. userLogOffApply instead unwraps a Result and
 * reports an Int status on failure. Because viewModelScope runs on the main dispatcher, assigning
 * value directly is allowed, and pending calls are cancelled when the ViewModel is cleared.
 */
package com.zhy.qianyan.shorthand.owncenter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zhy.qianyan.shorthand.bean.AdvertsBean
import com.zhy.qianyan.shorthand.bean.BaseApiBean
import com.zhy.qianyan.shorthand.bean.CloseAccountStatusBean
import com.zhy.qianyan.shorthand.bean.NoticeMsgListBean
import com.zhy.qianyan.shorthand.bean.QuestionsBean
import com.zhy.qianyan.shorthand.bean.UserInfoBean
import com.zhy.qianyan.shorthand.repository.remote.exception.ResponseException
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.repository.remote.request.Result
import kotlinx.coroutines.launch

class OwnCenterViewModel : ViewModel() {

    val getAdvertSuccessLiveData = MutableLiveData<AdvertsBean>()

    /**
     * No fail LiveData exists here, so a null result leaves getAdvertSuccessLiveData unchanged and
     * observers get no signal that the request failed.
     */
    fun getAdvertByRegion() {
        viewModelScope.launch {
            CommonRepository.getInstance().getAdvertByRegion()?.let {
                getAdvertSuccessLiveData.value = it
            }
        }
    }

    /**
     * Typed as Any because only the event matters; an empty string is posted as the marker, and a
     * newly attached observer still receives the last marker LiveData holds.
     */
    val editUserSuccessLiveData = MutableLiveData<Any>()
    val editUserFailLiveData = MutableLiveData<Any>()

    /**
     * Only whether the repository result is null is checked; its content is discarded before
     * either marker is posted.
     */
    fun editUser(avatar: String, nickname: String, sex: Int, sign: String) {
        viewModelScope.launch {
            val result = CommonRepository.getInstance().editUser(avatar, nickname, sex, sign)
            if (result == null) {
                editUserFailLiveData.value = ""
            } else {
                editUserSuccessLiveData.value = ""
            }
        }
    }

    val getNoticeMsgListSuccessLiveData = MutableLiveData<NoticeMsgListBean>()
    val getNoticeMsgListFailLiveData = MutableLiveData<Any>()

    /**
     * p, rn and curTime are passed to the repository unchanged; the successful bean is forwarded
     * whole for the caller to render.
     */
    fun getNoticeMsgList(p: Int, rn: Int, curTime: Long) {
        viewModelScope.launch {
            val bean = CommonRepository.getInstance().getNoticeMsgList(p, rn, curTime)
            if (bean == null) {
                getNoticeMsgListFailLiveData.value = ""
            } else {
                getNoticeMsgListSuccessLiveData.value = bean
            }
        }
    }

    val getQuestionsSuccessLiveData = MutableLiveData<QuestionsBean>()
    val getQuestionsFailLiveData = MutableLiveData<Any>()

    fun getQuestions(p: Int, rn: Int) {
        viewModelScope.launch {
            val bean = CommonRepository.getInstance().getQuestions(p, rn)
            if (bean == null) {
                getQuestionsFailLiveData.value = ""
            } else {
                getQuestionsSuccessLiveData.value = bean
            }
        }
    }

    val commitFeedbackSuccessLiveData = MutableLiveData<BaseApiBean>()
    val commitFeedbackFailLiveData = MutableLiveData<Any>()

    fun commitFeedback(content: String, imgUrls: String, contact: String) {
        viewModelScope.launch {
            val bean = CommonRepository.getInstance().commitFeedback(content, imgUrls, contact)
            if (bean == null) {
                commitFeedbackFailLiveData.value = ""
            } else {
                commitFeedbackSuccessLiveData.value = bean
            }
        }
    }

    val closeAccountGetCodeSuccessLiveData = MutableLiveData<Any>()
    val closeAccountGetCodeFailLiveData = MutableLiveData<Any>()

    /**
     * Despite the generic name, outcomes go to the closeAccount LiveData pair, so any screen
     * reusing this for another codeType must observe those fields.
     */
    fun getCode(codeType: Int, phone: String) {
        viewModelScope.launch {
            val result = CommonRepository.getInstance().getMsgCode(codeType, phone)
            if (result == null) {
                closeAccountGetCodeFailLiveData.value = ""
            } else {
                closeAccountGetCodeSuccessLiveData.value = ""
            }
        }
    }

    val userLogOffApplySuccessLiveData = MutableLiveData<Any>()
    /**
     * Carries an Int rather than a marker so the observer can react to the server's status code.
     */
    val userLogOffApplyFailLiveData = MutableLiveData<Int>()

    fun userLogOffApply(code: String, reasons: List<Int>, reasonStr: String) {
        viewModelScope.launch {
            when (val result = CommonRepository.getInstance().userLogOffApply(code, reasons, reasonStr)) {
                is Result.Success -> userLogOffApplySuccessLiveData.value = ""
                is Result.Error -> {
                    // A ResponseException supplies its own statusCode, e.g. a server rejection is
                    // forwarded as whatever code the server returned.
                    when (val exception = result.exception) {
                        is ResponseException -> {
                            userLogOffApplyFailLiveData.value = exception.statusCode
                        }
                        else -> {
                            // Any other error is collapsed into 999, so observers always get an
                            // Int on failure and can tell it apart from server-supplied codes only
                            // by that value.
                            userLogOffApplyFailLiveData.value = 999
                        }
                    }
                }
            }
        }
    }

    val userLogOffInfoSuccessLiveData = MutableLiveData<CloseAccountStatusBean>()
    val userLogOffInfoFailLiveData = MutableLiveData<Any>()

    fun userLogOffInfo() {
        viewModelScope.launch {
            // The let block ends in an assignment and so yields Unit, which is never null; the
            // elvis branch therefore runs only when the repository itself returns null.
            CommonRepository.getInstance().userLogOffInfo()?.let {
                userLogOffInfoSuccessLiveData.value = it
            } ?: kotlin.run {
                userLogOffInfoFailLiveData.value = ""
            }
        }
    }

    val userLogOffCancelSuccessLiveData = MutableLiveData<Any>()
    val userLogOffCancelFailLiveData = MutableLiveData<Any>()

    /**
     * Cancel and confirm carry no parameters and report only null versus non-null, with an empty
     * string as the event value.
     */
    fun userLogOffCancel() {
        viewModelScope.launch {
            val result = CommonRepository.getInstance().userLogOffCancel()
            if (result == null) {
                userLogOffCancelFailLiveData.value = ""
            } else {
                userLogOffCancelSuccessLiveData.value = ""
            }
        }
    }

    val userLogOffConfirmSuccessLiveData = MutableLiveData<Any>()
    val userLogOffConfirmFailLiveData = MutableLiveData<Any>()

    fun userLogOffConfirm() {
        viewModelScope.launch {
            val result = CommonRepository.getInstance().userLogOffConfirm()
            if (result == null) {
                userLogOffConfirmFailLiveData.value = ""
            } else {
                userLogOffConfirmSuccessLiveData.value = ""
            }
        }
    }

    val getUserInfoSuccessLiveData = MutableLiveData<UserInfoBean>()

    /**
     * Like the advert call, a null user info is dropped without notifying any observer.
     */
    fun getUserInfo(userId: Int) {
        viewModelScope.launch {
            CommonRepository.getInstance().getUserInfo(userId)?.let {
                getUserInfoSuccessLiveData.value = it
            }
        }
    }
}
