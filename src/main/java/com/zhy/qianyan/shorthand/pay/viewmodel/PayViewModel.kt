/*
 * Runs the storage-capacity requests of CommonRepository in viewModelScope and reports each result
 * through a pair of LiveData fields. A non-null response goes to the success field. A null
 * response sets the matching fail field to an empty string, so observers learn only that the call
 * failed and not why. Each call is independent, and nothing here makes one wait for another.
 */
package com.zhy.qianyan.shorthand.pay.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zhy.qianyan.shorthand.bean.StorageDetailBean
import com.zhy.qianyan.shorthand.bean.StorageOrderBean
import com.zhy.qianyan.shorthand.bean.StorageOrderCompleteBean
import com.zhy.qianyan.shorthand.bean.StorageUpgradeConfigBean
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import kotlinx.coroutines.launch

/**
 * 支付相关
 */
class PayViewModel : ViewModel() {
    /**
     * Each request has a success field and a fail field, and this class only ever sets the fail
     * side, typed Any, to "".
     */
    val getStorageDetailSuccessLiveData = MutableLiveData<StorageDetailBean>()
    val getStorageDetailFailLiveData = MutableLiveData<Any>()
    val getStorageUpgradeConfigSuccessLiveData = MutableLiveData<StorageUpgradeConfigBean>()
    val getStorageUpgradeConfigFailLiveData = MutableLiveData<Any>()
    val createStorageOrderSuccessLiveData = MutableLiveData<StorageOrderBean>()
    val createStorageOrderFailLiveData = MutableLiveData<Any>()
    val checkStorageOrderSuccessLiveData = MutableLiveData<StorageOrderCompleteBean>()
    val checkStorageOrderFailLiveData = MutableLiveData<Any>()

    /**
     * 容量详情
     */
    fun getStorageDetail(p: Int, rn: Int) {
        // The request is cancelled when the ViewModel is cleared, and it runs on the main
        // dispatcher, which is where the value assignments must happen.
        viewModelScope.launch {
            CommonRepository.getInstance().getStorageDetail(p, rn)?.let {
                getStorageDetailSuccessLiveData.value = it
            } ?: let {
                getStorageDetailFailLiveData.value = ""
            }
        }
    }

    /**
     * 获取容量扩容配置
     */
    fun getStorageUpgradeConfig() {
        viewModelScope.launch {
            CommonRepository.getInstance().storageUpgradeConfig()?.let {
                getStorageUpgradeConfigSuccessLiveData.value = it
            } ?: let {
                getStorageUpgradeConfigFailLiveData.value = ""
            }
        }
    }

    /**
     * 创建容量扩容订单
     * @param payType Int 支付类型
     * @param channelId String 渠道
     */
    fun createStorageOrder(payType: Int, channelId: String) {
        viewModelScope.launch {
            CommonRepository.getInstance().createStorageOrder(payType, channelId)?.let {
                createStorageOrderSuccessLiveData.value = it
            } ?: let {
                createStorageOrderFailLiveData.value = ""
            }
        }
    }

    /**
     * 容量扩容订单查询
     * @param orderCode String 订单号
     */
    fun checkStorageOrder(orderCode: String) {
        viewModelScope.launch {
            // This follows the same null-to-fail rule as the calls above.
            CommonRepository.getInstance().checkStorageOrder(orderCode)?.let {
                checkStorageOrderSuccessLiveData.value = it
            } ?: let {
                checkStorageOrderFailLiveData.value = ""
            }
        }
    }
}
