/*
 * Fetches user info, banner type, base parameters and module red-dot data from the common
 * repository, each in its own viewModelScope coroutine. Each non-null result is published to a
 * matching LiveData. A null result leaves that LiveData unchanged, so observers get no failure
 * signal. Pending requests are cancelled when the ViewModel is cleared.
 */
package com.zhy.qianyan.shorthand.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zhy.qianyan.shorthand.bean.BannerTypeBean
import com.zhy.qianyan.shorthand.bean.BaseParamBean
import com.zhy.qianyan.shorthand.bean.ModuleRedDotBean
import com.zhy.qianyan.shorthand.bean.UserInfoBean
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    /**
     * Setting value directly inside the launched coroutines works because viewModelScope runs them
     * on the main thread.
     */
    val getUserInfoSuccessLiveData = MutableLiveData<UserInfoBean>()
    val getBannerTypeSuccessLiveData = MutableLiveData<BannerTypeBean>()
    val getBaseParamSuccessLiveData = MutableLiveData<BaseParamBean>()
    val getModuleRedDotSuccessLiveData = MutableLiveData<ModuleRedDotBean>()

    fun getUserInfo(userId: Int) {
        viewModelScope.launch {
            val bean = CommonRepository.getInstance().getUserInfo(userId)
            bean?.apply {
                getUserInfoSuccessLiveData.value = this
            }
        }
    }

    /**
     * Calling again while a request is running starts a second one, and whichever finishes last
     * sets the value.
     */
    fun getBannerType(firstLogin: Int) {
        viewModelScope.launch {
            val bean = CommonRepository.getInstance().getBannerType(firstLogin)
            bean?.apply {
                getBannerTypeSuccessLiveData.value = this
            }
        }
    }

    fun getBaseParam() {
        viewModelScope.launch {
            val bean = CommonRepository.getInstance().getBaseParam()
            bean?.apply {
                getBaseParamSuccessLiveData.value = this
            }
        }
    }

    fun getModuleRedDot(codeParam: String) {
        viewModelScope.launch {
            val bean = CommonRepository.getInstance().getModuleRedDot(codeParam)
            bean?.apply {
                getModuleRedDotSuccessLiveData.value = this
            }
        }
    }

}
