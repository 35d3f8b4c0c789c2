/*
 * Drives the login screen, which offers phone plus SMS code, phone plus password, and the
 * WeChatLogin and QQLogin third-party buttons. Click handlers check input locally, show the
 * loading dialog and call LoginViewModel. The observers in initObserver hide the dialog and
 * navigate once the LiveData emits. Every login button is gated by mIsAgree, the agreement
 * checkbox state. The QQ flow returns through onActivityResult into the IUiListener callbacks, and
 * another third-party flow arrives as an RxBus event in rxCall.
 */
package com.zhy.qianyan.shorthand.login.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.TranslateAnimation
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.databinding.ActivityLoginBinding
import com.zhy.qianyan.shorthand.login.thirdlogin.QQLogin
import com.zhy.qianyan.shorthand.login.thirdlogin.WeChatLogin
import com.zhy.qianyan.shorthand.login.viewmodel.LoginViewModel
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.utils.ChannelUtils
import com.zhy.qianyan.shorthand.utils.InformationUtils
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.hideSoftInput
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

/**
 * The activity is its own IUiListener, so QQLogin.login and Tencent.onActivityResultData deliver
 * their results to onComplete, onError, onCancel and onWarning below.
 */
class LoginActivity : BaseActivityKt(), IUiListener {

    companion object {
        /**
         * 启动登录界面
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    /**
     * Mirrors the password field's current input type so that each tap of ivPasswordVisibility
     * flips between the two types.
     */
    private var mShowPassword: Boolean = false

    /**
     * Must be true before any of the login, WeChat or QQ buttons act; otherwise they shake the
     * agreement row instead.
     */
    private var mIsAgree = false
    private var mTimer: CountDownTimer? = null
    /**
     * Seconds left before another SMS code may be requested; tvCode ignores taps while this is
     * non-zero, and it becomes non-zero only after getCode succeeds.
     */
    private var mCountDown = 0
    /**
     * Chooses the login mode: true means SMS code and false means password; it is passed to
     * login() as type 2 or 1.
     */
    private var mCodeLogin = true
    private val mViewModel by viewModels<LoginViewModel>()
    private var mDataBinding: ActivityLoginBinding? = null

    override fun getLayoutId() = R.layout.activity_login

    override fun initView() {

        // Binds the layout already inflated from getLayoutId; setting lifecycleOwner lets bound
        // LiveData update the views.
        mDataBinding = DataBindingUtil.bind(rootView)
        mDataBinding?.lifecycleOwner = this
        mDataBinding?.codeLogin = mCodeLogin

        // The width is screen width minus 110dp, and the height is 14% of that width; on a 1080px
        // screen at density 3 this gives 1080 - 330 = 750px by 105px.
        ScreenUtils.setViewWidth(
            ivLogin,
            ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(110f)
        )

        ScreenUtils.setViewHeight(
            ivLogin,
            ((ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(110f)) * 0.14f).toInt()
        )

        ivBack.setOnClickListener {
            finish()
        }

        // Pushes the toggled flag into the binding's codeLogin variable so the layout expressions
        // that use it re-evaluate.
        tvLoginType.setOnClickListener {
            mCodeLogin = !mCodeLogin
            mDataBinding?.codeLogin = mCodeLogin
        }

        etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        ivPasswordVisibility.setOnClickListener {
            mShowPassword = !mShowPassword
            if (mShowPassword) {
                etPassword.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivPasswordVisibility.setImageResource(R.mipmap.ic_show_pwd)
            } else {
                etPassword.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivPasswordVisibility.setImageResource(R.mipmap.ic_hide_pwd)
            }
            // Moves the cursor back to the end of the text after the input type changes.
            etPassword.setSelection(etPassword.text.toString().length)
        }

        // The phone number is validated first, and a running countdown blocks resending before the
        // loading dialog and the request start.
        tvCode.setOnClickListener {
            val account = etAccount.text.toString()
            if (!phoneVerify(account)) {
                return@setOnClickListener
            }
            if (mCountDown != 0) {
                return@setOnClickListener
            }
            showDialogLoading()
            mViewModel.getCode(5001, account)
        }

        // Without agreement the keyboards are hidden before the shake so that the hint row stays
        // visible.
        ivLogin.setOnClickListener {
            if (mIsAgree) {
                login()
            } else {
                etAccount.hideSoftInput()
                etCode.hideSoftInput()
                etPassword.hideSoftInput()
                sway(agree_layout)
            }
        }

        ivWeChat.setOnClickListener {
            if (mIsAgree) {
                WeChatLogin.getInstance(this).login()
            } else {
                sway(agree_layout)
            }
        }

        ivQQ.setOnClickListener {
            if (mIsAgree) {
                QQLogin.login(this, this)
            } else {
                sway(agree_layout)
            }
        }

        tvForgetPassword.setOnClickListener {
            ForgetPasswordActivity.start(this)
        }

        //设置超链接文本可点击
        user_agreement.movementMethod = LinkMovementMethod.getInstance()
        user_agreement.text =
            InformationUtils.getInformationContent(this, getString(R.string.login_agree))
        agreeCheckBox.isChecked = mIsAgree
        // The hint is INVISIBLE rather than GONE, so its space stays reserved and the layout does
        // not jump.
        agreeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mIsAgree = isChecked
            user_agree_hint.visibility = if (mIsAgree) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Shows the hint and shakes the given view horizontally to prompt the user to tick the
     * agreement.
     */
    private fun sway(xmlView: View) {
        user_agree_hint.visibility = View.VISIBLE
        val translateAnimation = TranslateAnimation(0f, -20f, 0f, 0f)
        translateAnimation.duration = 80L
        // Five repeats in REVERSE mode give six 80ms passes, about 480ms in all; the last pass
        // runs backward, so fillAfter leaves the view at offset 0.
        translateAnimation.repeatCount = 5
        translateAnimation.fillAfter = true
        translateAnimation.fillBefore = true
        translateAnimation.repeatMode = TranslateAnimation.REVERSE
        translateAnimation.repeatMode = TranslateAnimation.REVERSE
        xmlView.startAnimation(translateAnimation)
    }


    override fun rxCall(event: RxBusEvent) {
        when (event.what) {
            // Event 2005 carries a String code that is sent to thirdPartLogin as type 2; the call
            // is posted to the UI thread because the dialog and the ViewModel call must not run on
            // the bus thread.
            2005 -> {
                val code = event.`object` as String
                runOnUiThread {
                    showDialogLoading()
                    mViewModel.thirdPartLogin(2, code, "", ChannelUtils.getChannel(this))
                }
            }
        }
    }

    override fun initObserver() {
        mViewModel.getCodeSuccessLiveData.observe(this, {
            hideDialogLoading()
            // Cancels any earlier timer so that two timers never write tvCode, then restarts the
            // 60-second count at 1-second ticks.
            mTimer?.cancel()
            mTimer = CodeCountDownTimer(60000L)
            mCountDown = 60
            mTimer?.start()
        })

        mViewModel.getCodeFailLiveData.observe(this, {
            hideDialogLoading()
        })

        mViewModel.loginSuccessLiveData.observe(this, {
            hideDialogLoading()
            // An empty bind_phone sends the user to BindingPhoneActivity with the whole result;
            // otherwise the account is stored through UserAccount and MainActivity opens; both
            // paths close this screen.
            if (it.result.bind_phone.isEmpty()) {
                BindingPhoneActivity.start(this, it)
                finish()
            } else {
                UserAccount.instance.userLogin(it)
                MainActivity.start(this)
                finish()
            }
        })

        // Opens RegisterUserActivity with the typed phone number and the emitted value, and keeps
        // this activity open.
        mViewModel.loginSuccessRegisterUserLiveData.observe(this, {
            hideDialogLoading()
            val account = etAccount.text.toString()
            RegisterUserActivity.start(this, account, it)
        })

        mViewModel.loginFailLiveData.observe(this, {
            hideDialogLoading()
        })
    }

    /**
     * Cancels the countdown so its ticks do not write to tvCode after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTimer?.cancel()
    }

    /**
     * Shows a toast and returns false unless the text is an exact mobile number according to
     * RegexUtils.isMobileExact.
     */
    private fun phoneVerify(account: String): Boolean {
        if (!RegexUtils.isMobileExact(account)) {
            ToastUtil.showShort(this, "请输入正确的手机号")
            return false
        }
        return true
    }

    /**
     * Checks only that the code has at least 6 characters; its content is not checked.
     */
    private fun codeVerify(code: String): Boolean {
        if (code.length < 6) {
            ToastUtil.showShort(this, "请输入正确的验证码")
            return false
        }
        return true
    }

    private fun passwordVerify(password: String): Boolean {
        if (password.length < 6) {
            ToastUtil.showShort(this, "密码长度不足6位，请重新输入")
            return false
        }
        return true
    }

    /**
     * Only the field for the current mode is validated, but both code and password are sent; in
     * code mode the password may be empty, and the reverse holds in password mode.
     */
    private fun login() {
        etAccount.hideSoftInput()
        etCode.hideSoftInput()
        etPassword.hideSoftInput()
        val account = etAccount.text.toString()
        val code = etCode.text.toString()
        val password = etPassword.text.toString()
        if (!phoneVerify(account)) {
            return
        }
        if (mCodeLogin) {
            if (!codeVerify(code)) {
                return
            }
        } else {
            if (!passwordVerify(password)) {
                return
            }
        }
        showDialogLoading()
        mViewModel.login(
            if (mCodeLogin) 2 else 1,
            account,
            password,
            code,
            ChannelUtils.getChannel(this)
        )
    }

    /**
     * Runs on the activity's views and fields as an inner class; onFinish sets mCountDown to 0
     * whatever number of ticks ran, which re-enables tvCode.
     */
    inner class CodeCountDownTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000L) {
        override fun onFinish() {
            tvCode.text = "重新发送"
            mCountDown = 0
        }

        /**
         * The seconds value is truncated; for example 59000ms shows 59, and 999ms gives 0, which
         * shows the resend text early.
         */
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            if (seconds == 0L) {
                tvCode.text = "重新发送"
            } else {
                tvCode.text = "${seconds}s后重新发送"
            }
            mCountDown--
        }

    }

    /**
     * Parses openid and access_token from the SDK's JSON; if either key is missing the failure is
     * dropped silently, with no request and no dialog, and thirdPartLogin gets the token before
     * the openid.
     */
    override fun onComplete(result: Any) {
        runCatching {
            val data: JSONObject = JSONObject(result.toString())
            data.getString("openid") to data.getString("access_token")
        }.onSuccess {
            //调用登录接口
            showDialogLoading()
            mViewModel.thirdPartLogin(4, it.second, it.first, ChannelUtils.getChannel(this))
        }
    }

    /**
     * Error, cancel and warning callbacks do nothing, so no toast or dialog change happens on
     * those paths.
     */
    override fun onError(error: UiError?) {
    }

    override fun onCancel() {
    }

    override fun onWarning(code: Int) {
    }

    /**
     * Forwards the result to the Tencent SDK, which then calls back into this listener's methods.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
    }
}
