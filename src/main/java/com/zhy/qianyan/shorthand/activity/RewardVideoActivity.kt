/*
 * Shows a rewarded video ad full screen and, after the viewer closes it, asks the server for a
 * reward and applies it to the stored account. initView builds the ad request and registers a
 * listener. The listener's onAdReady plays the video, and onAdClose hands off to
 * onRewardVideoPlayResult. Remaining watches and expiry time are read from and written to the
 * UserAccount singleton. A load failure, a close with no watches left and every reward outcome
 * finish the activity, and onDestroy releases the ad.
 */
package com.zhy.qianyan.shorthand.activity

import android.content.Context
import android.content.Intent
import com.fenvezo.polyunion.listener.RewardVideoListener
import com.fenvezo.polyunion.view.AdRequestConfig
import com.fenvezo.polyunion.view.AdView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.repository.remote.request.CommonRepository
import com.zhy.qianyan.shorthand.utils.LogUtil
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope

class RewardVideoActivity : BaseActivityKt() {

    /**
     * Held so that the listener callbacks and onDestroy reach the same ad instance; it stays null
     * until initView runs.
     */
    private var rewardVideo: AdView? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RewardVideoActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reward_video
    }

    /**
     * The loading dialog stays up until onAdReady; a load error ends the activity through
     * onAdFailed instead.
     */
    override fun initView() {
        showDialogLoading()
        val adRequestConfig = AdRequestConfig.Builder()
            .AdSize(20151021)
            .slotId("sb5810906")
            .widthPX(1080)
            .heightPX(1920)
            .build()
        rewardVideo = AdView(this@RewardVideoActivity, adRequestConfig)
        rewardVideo?.setRewardVideoListener(object : RewardVideoListener {
            override fun onAdReady() {
               hideDialogLoading()
                // A ready video is shown at once. Otherwise the check is repeated once after 400
                // ms, and a second miss shows a toast and closes the screen.
                if (rewardVideo?.isRewardVideoOk == true) {
                    rewardVideo?.showRewardVideoAd()
                } else {
                    // 如果当时未缓存好，延迟一会儿重试
                    lifecycleScope.launch {
                        // The wait runs in the activity's lifecycleScope, so it is cancelled if
                        // the screen is destroyed first.
                        withContext(Dispatchers.IO) {
                            delay(400)
                        }
                        withContext(Dispatchers.Main) {
                            hideDialogLoading()
                            if (rewardVideo?.isRewardVideoOk == true) {
                                rewardVideo?.showRewardVideoAd()
                            } else {
                                ToastUtil.showLong(this@RewardVideoActivity,"视频播放失败， 请稍后再试")
                                finish()
                            }
                        }
                    }
                }
            }

            override fun onVideoComplete() {
                LogUtil.e("fenvezoAD", "RewardVideo onVideoComplete")
            }

            override fun onAdClick(p0: String?) {
                LogUtil.e("fenvezoAD", "RewardVideo onAdClick: $p0")
            }

            override fun onAdClose() {
                LogUtil.e("fenvezoAD", "RewardVideo onAdClose")
                // With no watches left, the reward request is skipped and a toast says today's
                // reward count is used up.
                if (UserAccount.instance.remainWatchVideo <= 0) {
                    ToastUtil.showShort(this@RewardVideoActivity, "今天奖励次数已用完，请明天再来~")
                    finish()
                } else {
                    onRewardVideoPlayResult()
                }
            }

            override fun onAdReward() {
                LogUtil.e("fenvezoAD", "RewardVideo onAdReward")
            }

            override fun onAdShow() {
                LogUtil.e("fenvezoAD", "RewardVideo onAdShow")
            }

            override fun onAdFailed(s: String) {
                LogUtil.e("fenvezoAD", "RewardVideo onAdFailed: $s")
                finish()
            }

            override fun onVideoCached() {
                LogUtil.e("fenvezoAD", "RewardVideo onVideoCached${rewardVideo?.isRewardVideoOk}")
            }
        })
    }

    private fun onRewardVideoPlayResult() {
        // The reward is requested only for non-anonymous accounts; an anonymous one just closes.
        if (!UserAccount.instance.isAnonymousAccount) {
            lifecycleScope.launch {
                CommonRepository.getInstance().getAdRewardResult(UserAccount.instance.userId.toString())
                    .also { resultBean ->
                        val rewards = resultBean?.rewardResult
                        // Only a valid result with a non-null reward pair decrements the remaining
                        // count and extends the account; the pair's first value is the number of
                        // days granted.
                        if (resultBean?.isValid == true && rewards != null) {
                            // Each granted day adds 86,400,000 ms to the expiry time, so a 3-day
                            // reward moves it forward by 259,200,000 ms.
                            UserAccount.instance.remainWatchVideo--
                            rewards.first.toInt().let {
                                // 通知激活剩余激活天数变化
                                RxBus.getDefault().post(RxBusEvent(2010, it))
                                // 激活时间添加N天
                                UserAccount.instance.setExpireTime(UserAccount.instance.expireTime + it * 86_400_000L)
                            }
                        }
                        // Finishes whether or not the reward was applied.
                        finish()
                    }
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad after the activity's own teardown.
        rewardVideo?.onDestroyAd()
    }
}
