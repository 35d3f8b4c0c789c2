/*
 * Screen that hosts the recycle bin list fragment under a titled toolbar, and purges expired
 * entries each time it opens. A hint banner appears at most once a day per user. The last time it
 * was shown is kept in shared preferences under a key built from the user id. The banner hides
 * itself after five seconds, and that time is saved on close and again when the screen is
 * destroyed.
 */
package com.zhy.qianyan.shorthand.recycle.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.recycle.RecycleBinDiaryManager
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.recycle.fragment.DiaryRecycleBinFragment
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import kotlinx.android.synthetic.main.activity_recycle_bin.*

class RecycleBinActivity : BaseActivityKt() {
    private val mHandler = Handler()

    // Posted by showHint and cancelled in onDestroy if it has not run yet.
    private val mCloseAnnouncementRunnable = Runnable {
        closeAnnouncement()
    }

    private fun closeAnnouncement() {
        tvHint.visibility = View.GONE
        // Saving the time here makes showHint skip the banner for the rest of the day.
        SPUtils.put(this, "recycle_bin_hint_" + UserAccount.instance.userId, System.currentTimeMillis())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recycle_bin
    }

    override fun initView() {
        MobClickAgentUtil.onEvent(this, "73", "进入回收站页面")
        showHint()
        toolbar.apply {
            setTitle("我的回收站")
            setOnTitleBarClickListener({ finish() })
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, DiaryRecycleBinFragment())
                .commit()
    }

    override fun onDestroy() {
        // Drops the pending close callback so it cannot touch tvHint after the view is gone.
        mHandler.removeCallbacksAndMessages(null)
        // Saved on every exit, so leaving before the five seconds pass still counts as seen today.
        SPUtils.put(this, "recycle_bin_hint_" + UserAccount.instance.userId, System.currentTimeMillis())
        super.onDestroy()
    }

    override fun initData() {
        // 打开回收站时清除超过30天的日记
        RecycleBinDiaryManager.INSTANCE.deleteExpiredDiary()
    }

    private fun showHint() {
        val timestamp = SPUtils.getLong(this, "recycle_bin_hint_" + UserAccount.instance.userId)
        //当天已经显示过，则不再显示
        if (timestamp != 0L && TimeUtils.isToday(timestamp)) {
            return
        }
        tvHint.visibility = View.VISIBLE
        // Hides the hint after 5000 ms, about five seconds.
        mHandler.postDelayed(mCloseAnnouncementRunnable, 5000)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, RecycleBinActivity::class.java)
            context.startActivity(intent)
        }
    }
}
