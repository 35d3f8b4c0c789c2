/*
 * User fields, including bind_phone and a DiaryStorageBean, sit directly on this BaseApiBean
 * rather than in a nested result.
 */
package com.zhy.qianyan.shorthand.bean

data class UserInfoBean(
        val user_id: Int,
        val nickname: String,
        val avtar: String,
        val sex: Int,
        val sign: String,
        val bind_phone:String,
        val diary_storage:DiaryStorageBean
) : BaseApiBean()
