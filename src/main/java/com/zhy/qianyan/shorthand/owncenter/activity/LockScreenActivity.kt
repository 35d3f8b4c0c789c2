/*
 * Shows a pattern unlock screen and checks the drawn pattern against a digit string passed in the
 * launch Intent. start puts the password and a flag into extras, parseIntent turns each character
 * into an Int in mAnswers, and initView hands that list to the LockScreenViewGroup. Each wrong
 * pattern uses one of five tries, and after the fifth the screen ignores input until a 30-second
 * CountDownTimer restores them. A correct pattern finishes the screen, opening MainActivity first
 * when the flag is set, while Back closes every tracked activity and ends the process.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.login.activity.LoginActivity
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.manager.ActivityManager
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.view.lockscreenview.LockScreenViewGroup
import kotlinx.android.synthetic.main.activity_lock_screen.*

class LockScreenActivity: BaseActivityKt() {

    companion object {
        private const val KEY_LOCK_SCREEN_PASSWORD = "key_lock_screen_password"
        private const val KEY_START_TO_MAIN = "key_start_to_main"

        /**
         * startToMain defaults to false, so a plain call only finishes this screen after a correct
         * pattern.
         */
        fun start(
            context:Context,
            password: String, startToMain: Boolean = false
        ){
            val intent = Intent(context, LockScreenActivity::class.java)
            intent.putExtra(KEY_LOCK_SCREEN_PASSWORD, password)
            intent.putExtra(KEY_START_TO_MAIN, startToMain)
            context.startActivity(intent)
        }
    }

    private var mStartToMain = false
    // Tries left before lockout; only the timer's onFinish sets it back to 5.
    private var mTimes = 5
    private val mAnswers = arrayListOf<Int>()
    // False during lockout, when onUnlockEnd drops every gesture.
    private var mCanUnLock = true

    // Runs 30 s with 1 s ticks; onTick does nothing, so the tip text stays empty during lockout
    // and only onFinish changes state.
    private val mTimer = object : CountDownTimer(30000, 1000) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            mCanUnLock = true
            mTimes = 5
            tvTips.text = "你有五次绘制机会"
            tvTips.setTextColor(Color.parseColor("#999999"))
        }

    }

    // parseIntent runs here so that mAnswers and mStartToMain are filled before initView hands
    // mAnswers to lockScreen.
    override fun getLayoutId(): Int {
        parseIntent()
        return R.layout.activity_lock_screen
    }

    override fun initView() {
        lockScreen.setAnswers(mAnswers)
        lockScreen.setListener(object : LockScreenViewGroup.LockScreenListener{
            override fun onUnlockStart() {
            }

            // Example: after the second wrong pattern mTimes is 3, so the tip reports 5 - 3 = 2
            // errors and 3 chances left; the fifth wrong pattern brings mTimes to 0 and starts
            // lockout instead.
            override fun onUnlockEnd(complete: Boolean, notEnough: Boolean) {
                // During lockout a correct pattern is ignored too, and mTimes is not touched.
                if (!mCanUnLock) {
                    return
                }
                if (complete) {
                    if (mStartToMain) {
                        MainActivity.start(this@LockScreenActivity)
                    }
                    finish()
                } else {
                    mTimes--
                    lockScreen.resetView()
                    // Clears the tip and starts the timer; onFinish restores five tries and the
                    // grey tip.
                    if (mTimes == 0) {
                        ToastUtil.showShort(this@LockScreenActivity, "密码错误5次，请30秒后再试！")
                        tvTips.text = ""
                        mCanUnLock = false
                        mTimer.start()
                    } else {
                        tvTips.text = "密码错误${5 - mTimes}次，还剩${mTimes}次机会"
                        tvTips.setTextColor(Color.parseColor("#FF0000"))
                    }
                }
            }

            override fun onFirstSetEnd(answers: ArrayList<Int>, complete: Boolean) {

            }

        })

        // This screen stays open underneath LoginActivity.
        tvOtherLogin.setOnClickListener {
            LoginActivity.start(this)
        }
    }

    // A missing or blank password finishes the screen before anything is parsed.
    private fun parseIntent() {
        if (!intent.hasExtra(KEY_LOCK_SCREEN_PASSWORD)) {
            finish()
            return
        }
        val password = intent.getStringExtra(KEY_LOCK_SCREEN_PASSWORD)
        if (password.isNullOrBlank()) {
            finish()
            return
        }
        // Every character of the password is one digit of the pattern; anything else closes the screen
        kotlin.runCatching {
            password.forEach {
                mAnswers.add(it.toString().toInt())
            }
        }.onFailure {
            // A non-digit character stops the loop here; digits read before it stay in mAnswers.
            finish()
        }
        // Reached only when the password was present and not blank.
        mStartToMain = intent.getBooleanExtra(KEY_START_TO_MAIN, false)
    }

    // Back exits the whole app by finishing all tracked activities and killing the process, so it
    // never returns to the screen below.
    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManager.getInstance().finishAllActivity()
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running lockout timer so that onFinish does not update tvTips after the activity
        // is destroyed.
        mTimer.cancel()
    }
}
