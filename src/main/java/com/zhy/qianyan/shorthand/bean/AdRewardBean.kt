package com.zhy.qianyan.shorthand.bean

/**
 * 激励视频奖励结果，rewardResult.first 为奖励天数
 */
class AdRewardBean(
    val isValid: Boolean,
    val rewardResult: Pair<String, String>?
) : BaseApiBean()
