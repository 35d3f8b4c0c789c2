/*
 * Verifies the user's bound phone with a six-character code, then submits an account-closing
 * application. start() packs an int array of reasons and a reason text into the intent, and
 * parseIntent copies them into fields when getLayoutId runs. Tapping the get-code label asks
 * OwnCenterViewModel for a code; its success observer starts a 60-second countdown, and further
 * requests are blocked until the countdown finishes. Typing exactly six characters enables the
 * bottom image, whose tap opens a confirm dialog that submits the code and reasons. Success, or
 * failure value 4, marks the account as closed, opens the status screen and finishes.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.ConvertUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.owncenter.viewmodel.OwnCenterViewModel
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.view.CloseAccountConfirmDialog
import com.zhy.qianyan.shorthand.view.CodeEditText
import com.zhy.qianyan.shorthand.view.CustomTitleBar

class CloseAccountVerifyActivity : BaseActivityKt() {
    private val mViewModel: OwnCenterViewModel by viewModels()
    companion object {
        private const val KEY_REASONS = "key_reasons"
        private const val KEY_REASON_STR = "key_reason_str"
        fun start(context: Context, reasons: IntArray, reasonStr: String) {
            val intent = Intent(context, CloseAccountVerifyActivity::class.java)
            intent.putExtra(KEY_REASONS, reasons)
            intent.putExtra(KEY_REASON_STR, reasonStr)
            context.startActivity(intent)
        }
    }

    /**
     * Filled only by parseIntent; stays empty when the reasons extra is absent.
     */
    private val mReasons = arrayListOf<Int>()
    private var mReasonStr = ""
    private var mCode = ""
    /**
     * True from a successful code request until the countdown ends; while true, taps on the
     * get-code label send nothing.
     */
    private var mRequest = false

    /**
     * Runs 60 s with 1 s ticks; the label shows whole seconds left, e.g. 59500 ms becomes "59".
     */
    private val mTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tvGetCode)
                .text = (millisUntilFinished / 1000).toString()
        }

        override fun onFinish() {
            mRequest = false
            findViewById<TextView>(R.id.tvGetCode)
                .text = "获取验证码"
        }
    }

    override fun getLayoutId(): Int {
        // Extras are read here, so mReasons and mReasonStr are set once the layout id has been
        // requested.
        parseIntent()
        return R.layout.activity_close_account_verify
    }

    override fun initView() {
        val titleBar = findViewById<CustomTitleBar>(R.id.toolbar)
        titleBar.setTitle("注销验证")
        titleBar.setOnTitleBarClickListener({
            finish()
        })

        val phone = UserAccount.instance.bindPhone
        findViewById<TextView>(R.id.tvSubtitle)
            .text = "需要验证的手机号：${phoneHide(phone)}"

        val etCode = findViewById<CodeEditText>(R.id.etCode)
        // Screen width minus 302 dp is split into five gaps, e.g. 1080 px minus 906 px (3x
        // density) leaves 174, about 34 px each.
        etCode.setStrokePadding((ScreenUtils.getScreenWidth(this)  - ConvertUtils.dp2px(302F) ) / 5)

        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // mCode holds the text only at exactly six characters; any other length clears it,
                // so a bottom tap does nothing.
                mCode = if (s.length == 6) {
                    findViewById<ImageView>(R.id.ivBottom)
                        .setImageResource(R.mipmap.bg_close_account_verify_btn_enable)

                    s.toString()
                } else {
                    findViewById<ImageView>(R.id.ivBottom)
                        .setImageResource(R.mipmap.bg_close_account_verify_btn_disable)
                    ""
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        val bottomWidth = ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(32F)
        ScreenUtils.setViewWidth(findViewById<ImageView>(R.id.ivBottom), bottomWidth)
        // Height follows width at a fixed ratio, e.g. 1000 px wide gives 118 px tall, truncated by
        // toInt.
        ScreenUtils.setViewHeight(findViewById<ImageView>(R.id.ivBottom), (bottomWidth * 0.11890244F).toInt())

        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            if (!mRequest) {
                // The loading dialog is hidden by either the success or the fail observer for
                // getCode.
                showDialogLoading()
                mViewModel.getCode(5004, UserAccount.instance.bindPhone)
            }
        }

        findViewById<ImageView>(R.id.ivBottom).setOnClickListener {
            if (mCode.length == 6) {
                // The submission is sent only from this dialog callback, never directly from the
                // tap.
                val dialog = CloseAccountConfirmDialog(this) {
                    showDialogLoading()
                    mViewModel.userLogOffApply(mCode, mReasons, mReasonStr)
                }
                dialog.show()
            }
        }
    }

    override fun initObserver() {
        mViewModel.closeAccountGetCodeSuccessLiveData.observe(this) {
            hideDialogLoading()
            // Set before the timer starts and cleared in onFinish, so repeat requests stay blocked
            // for the whole countdown.
            mRequest = true
            mTimer.start()
        }

        mViewModel.closeAccountGetCodeFailLiveData.observe(this) {
            hideDialogLoading()
        }

        mViewModel.userLogOffApplySuccessLiveData.observe(this) {
            hideDialogLoading()
            UserAccount.instance.setIsCloseAccount(true)
            CloseAccountStatusActivity.start(this)
            finish()
        }

        mViewModel.userLogOffApplyFailLiveData.observe(this) {
            hideDialogLoading()
            // A fail value of 4 is handled like success; any other value only hides the loading
            // dialog.
            if (it == 4) {
                UserAccount.instance.setIsCloseAccount(true)
                CloseAccountStatusActivity.start(this)
                finish()
            }
        }
    }

    private fun parseIntent() {
        val reasons = intent.getIntArrayExtra(KEY_REASONS)
        // A missing reason text ends the screen, while a missing reasons array is tolerated and
        // leaves the list empty.
        if (!intent.hasExtra(KEY_REASON_STR)) {
            finish()
            return
        }
        mReasonStr = intent.getStringExtra(KEY_REASON_STR) ?: ""
        if (reasons != null) {
            for (reason in reasons) {
                mReasons.add(reason)
            }
        }
    }

    // Masks the characters at positions 3..6; numbers of 6 characters or fewer yield an empty string
    private fun phoneHide(phone: String): String {
        return StringBuilder().apply {
            // Example: "12345678" becomes "123****8", since only indices 3 to 6 are replaced.
            if (phone.length > 6) {
                phone.forEachIndexed { index, char ->
                    if (index in 3..6) {
                        append('*')
                    } else {
                        append(char)
                    }
                }
            }
        }.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from updating views after the activity is destroyed.
        mTimer.cancel()
    }
}
