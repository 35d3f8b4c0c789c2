/*
 * Drives a reset-password screen where the user requests an SMS code and then submits a phone
 * number, code and new password. The start helper passes a boolean flag through the intent. That
 * flag is read while the layout id is supplied and is then copied into the data binding in
 * initView. Requests go to LoginViewModel, and its LiveData observers in initObserver close the
 * loading dialog. A successful code request starts a 60-second countdown, and mCountDown blocks
 * repeat requests until the countdown ends.
 */
package com.zhy.qianyan.shorthand.login.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.databinding.ActivityForgetPasswordBinding
import com.zhy.qianyan.shorthand.login.viewmodel.LoginViewModel
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseActivityKt() {

    // Defaults to true when the intent carries no extra, and is exposed to the layout through the
    // binding.
    private var mForgetPassword: Boolean = true

    companion object {
        private const val KEY_FORGET_PASSWORD = "key_forget_password"

        fun start(context: Context, forgetPassword: Boolean = true){
            val intent = Intent(context, ForgetPasswordActivity::class.java)
            intent.putExtra(KEY_FORGET_PASSWORD, forgetPassword)
            context.startActivity(intent)
        }
    }

    private val mViewModel: LoginViewModel by viewModels()

    private var mDataBinding: ActivityForgetPasswordBinding?= null

    private var mTimer: CountDownTimer?= null

    // Seconds left before another code may be requested. A nonzero value makes the code button
    // ignore clicks.
    private var mCountDown: Int = 0

    override fun getLayoutId(): Int {
        // Reads the flag as a side effect of supplying the layout id, so it is set before initView
        // binds it.
        parseIntent()
        return R.layout.activity_forget_password
    }

    override fun initView() {
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.let {
            it.lifecycleOwner = this
            it.forgetPassword = mForgetPassword
        }
        ivBack.setOnClickListener {
            finish()
        }

        // Confirm button spans the screen minus margins and keeps its image's aspect ratio
        val width = ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(80f)
        ScreenUtils.setViewWidth(ivConfirm, width)
        // toInt truncates, so a width of 840 px gives 840 × 0.13928571 ≈ 116.99 and a height of
        // 116.
        ScreenUtils.setViewHeight(ivConfirm, (width * 0.13928571f).toInt())
        // Stays disabled until the text watcher finds all four fields valid.
        ivConfirm.isEnabled = false
        tvCode.setOnClickListener {
            val phone = etAccount.text.toString()
            if (!phoneVerify(phone)) {
                return@setOnClickListener
            }
            if (mCountDown != 0) {
                return@setOnClickListener
            }
            showDialogLoading()
            mViewModel.getCode(5003, phone)
        }
        etAccount.addTextChangedListener(mTextWatcher)
        etCode.addTextChangedListener(mTextWatcher)
        etPassword.addTextChangedListener(mTextWatcher)
        etPasswordAgain.addTextChangedListener(mTextWatcher)

        // Does not re-validate the input and relies on the watcher having enabled the button. Only
        // the code and password are trimmed.
        ivConfirm.setOnClickListener {
            val phone = etAccount.text.toString()
            val code = etCode.text.toString().trim()
            val password = etPassword.text.toString().trim()
            showDialogLoading()
            mViewModel.forgottenPassword(phone, code, password)
        }
    }

    override fun initObserver() {
        mViewModel.forgetPasswordGetCodeSuccessLiveData.observe(this, Observer {
            hideDialogLoading()
            // Cancels any earlier timer so that two timers never decrement mCountDown together.
            mTimer?.cancel()
            mTimer = CodeCountDownTimer(60000)
            mCountDown = 60
            mTimer?.start()
        })

        // Failure only closes the dialog, so mCountDown stays 0 and the user can tap again.
        mViewModel.forgetPasswordGetCodeFailLiveData.observe(this, Observer {
            hideDialogLoading()
        })

        // On success the screen closes. On failure it stays open with the entered values intact.
        mViewModel.changePasswordSuccessLiveData.observe(this, Observer {
            hideDialogLoading()
            finish()
        })

        mViewModel.changePasswordFailLiveData.observe(this, Observer {
            hideDialogLoading()
        })
    }

    override fun onDestroy() {
        // Stops the ticks so they no longer write to tvCode after the activity is destroyed.
        mTimer?.cancel()
        super.onDestroy()
    }

    private fun parseIntent() {
        mForgetPassword = intent.getBooleanExtra(KEY_FORGET_PASSWORD, true)
    }

    // Ticks once per second. As an inner class, it updates the activity's views and counter
    // directly.
    private inner class CodeCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {

        override fun onFinish() {
            tvCode.text = "重新发送"
            // Resetting to 0 here re-enables requests, whatever number of ticks actually fired.
            mCountDown = 0
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value, so 59400 ms shows as 59s.
            val second = millisUntilFinished / 1000
            if (second == 0L) {
                tvCode.text = "重新发送"
            } else {
                tvCode.text = "${second}s后重新发送"
            }
            mCountDown--
        }
    }

    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Re-checks every field on any edit. For example, a valid phone, a 6-character code and
        // matching 8-character passwords enable the button, while a 5-character code or a mismatch
        // disables it.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val phone = etAccount.text.toString()
            val code = etCode.text.toString().trim()
            val password = etPassword.text.toString().trim()
            val passwordAgain = etPasswordAgain.text.toString().trim()
            if (RegexUtils.isMobileExact(phone) && code.length == 6
                && password.length >= 6
                && password == passwordAgain) {
                ivConfirm.setImageResource(R.mipmap.bg_forget_password_btn_enable)
                ivConfirm.isEnabled = true
            }else{
                ivConfirm.setImageResource(R.mipmap.bg_forget_password_btn_disable)
                ivConfirm.isEnabled = false
            }
        }
    }

    // Shows a toast and returns false for a malformed number, which stops the code request.
    private fun phoneVerify(phone: String): Boolean{
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtil.showShort(this, "请输入正确的手机号")
            return false
        }
        return true
    }
}
