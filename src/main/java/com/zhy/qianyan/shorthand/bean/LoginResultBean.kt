/*
 * Holds a login response as a BaseApiBean wrapping one Result with the user's profile, login token
 * and diary storage, declared Serializable.
 */
package com.zhy.qianyan.shorthand.bean

import java.io.Serializable

data class LoginResultBean(
    val result: Result
) : BaseApiBean(), Serializable {

    /**
     * Every field is read-only except bind_phone, the only value that can be changed on an
     * existing instance.
     */
    data class Result(
        val user_id: Int,
        val nickname: String,
        val avtar: String,
        val sex: Int,
        val sign: String,
        var bind_phone: String,
        val loginSign: String,
        val firstLogin: Boolean,
        val diary_storage: DiaryStorageBean,
        val loginToken: String
    ) : Serializable
}
