package com.zhy.qianyan.shorthand.repository.remote.request

import com.zhy.qianyan.shorthand.repository.remote.RetrofitClient
import com.zhy.qianyan.shorthand.repository.remote.api.CommonApi

/**
 * Calling this object as a function yields a CommonApi from RetrofitClient's createApi.
 */
internal object CommonRepositoryMApi2 : () -> CommonApi {
    override fun invoke(): CommonApi {
        return RetrofitClient.getInstance().createApi(CommonApi::class.java)
    }
}
