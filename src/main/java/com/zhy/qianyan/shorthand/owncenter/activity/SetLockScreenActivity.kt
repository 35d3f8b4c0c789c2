/*
 * Lets the user set a gesture password by drawing the same pattern twice. A complete first drawing
 * is kept in mAnswers and handed back to the lock view as the expected answer. The view then
 * checks the second drawing and reports the result through onUnlockEnd. On a match, a lock flag
 * and the pattern digits joined into a string are saved with SPUtils, RxBusEvent 2009 is posted
 * and the screen closes.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.lockscreenview.LockScreenViewGroup
import kotlinx.android.synthetic.main.activity_set_lock_screen.*

class SetLockScreenActivity : BaseActivityKt() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SetLockScreenActivity::class.java))
        }
    }

    // Holds the first drawing's points. It stays empty until a complete first drawing arrives, and
    // only then is it passed to lockScreen.setAnswers.
    private var mAnswers = ArrayList<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_set_lock_screen
    }

    override fun initView() {
        toolbar.setTitle("手势密码")
        toolbar.setOnTitleBarClickListener({
            finish()
        })
        tvDesc.text = "请绘制手势密码"
        lockScreen.setListener(object : LockScreenViewGroup.LockScreenListener {

            override fun onFirstSetEnd(answers: ArrayList<Int>?, complete: Boolean) {
                if (complete) {
                    // When complete is true, answers is assumed to be non-null.
                    mAnswers = answers!!
                    //再次设置手势密码
                    lockScreen.setAnswers(mAnswers)
                    lockScreen.resetView()
                    tvDesc.text = "请再次绘制手势密码"
                } else {
                    tvErr.visibility = View.VISIBLE
                    tvErr.text = "至少连接4个点"
                    lockScreen.resetView()
                }
            }

            // Starting a new drawing clears any error left over from the previous attempt.
            override fun onUnlockStart() {
                tvErr.visibility = View.GONE
            }

            override fun onUnlockEnd(complete: Boolean, notEnough: Boolean) {
                if (complete) {
                    // Points are joined with no separator, so for example [0, 1, 2, 5] is saved as
                    // "0125".
                    val builder = StringBuilder()
                    mAnswers.forEach {
                        builder.append(it)
                    }
                    //保存
                    SPUtils.put(this@SetLockScreenActivity, "lock_screen", true)
                    SPUtils.put(
                        this@SetLockScreenActivity,
                        "lock_screen_password",
                        builder
                    )
                    //通知锁屏设置完成
                    RxBus.getDefault().post(RxBusEvent(2009))
                    finish()
                } else {
                    tvErr.visibility = View.VISIBLE
                    // notEnough picks the minimum-points message over the mismatch message. In
                    // both cases mAnswers is kept, so the redraw is still compared against the
                    // first drawing.
                    tvErr.text = if (notEnough) {
                        "至少连接4个点"
                    } else {
                        "两次绘制手势不一致，请重试！"
                    }
                    lockScreen.resetView()
                }
            }
        })
    }
}
