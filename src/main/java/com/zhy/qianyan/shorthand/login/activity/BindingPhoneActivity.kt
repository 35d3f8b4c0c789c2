/*
 * Lets the user bind a phone number: enter a phone, request a verification code, then confirm with
 * a 6-character code through LoginViewModel. An optional LoginResultBean from the intent is
 * applied with UserAccount.userLogin before each request and undone with userLogout after a
 * failure or after the code is sent. On bind success with a bean, the bound phone is saved into
 * that login and the main screen opens. Without a bean, the result is posted as RxBusEvent 2006. A
 * 60-second CodeCountDownTimer, tracked through mCountDown, blocks repeated code requests.
 */
package com.zhy.qianyan.shorthand.login.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.bean.LoginResultBean
import com.zhy.qianyan.shorthand.login.viewmodel.LoginViewModel
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.ToastUtil
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import kotlinx.android.synthetic.main.activity_binding_phone.*

class BindingPhoneActivity : BaseActivityKt() {
    // Null when the screen is started without a login result, which selects the RxBus branch on
    // success.
    private var mLoginResultBean: LoginResultBean? = null
    private var mTimer: CountDownTimer? = null
    // Seconds left before another code request is allowed; any non-zero value makes tvCode clicks
    // return early.
    private var mCountDown = 0
    private val mViewModel by viewModels<LoginViewModel>()

    companion object {
        private const val KEY_LOGIN_RESULT = "key_login_result"

        fun start(context: Context, loginResultBean: LoginResultBean?=null) {
            val intent = Intent(context, BindingPhoneActivity::class.java)
            // The extra is only added for a non-null bean, so parseIntent then reads null.
            if (loginResultBean!=null){
                intent.putExtra(KEY_LOGIN_RESULT, loginResultBean)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        // Parsing happens as a side effect of asking for the layout id.
        parseIntent()
        return R.layout.activity_binding_phone
    }

    override fun initView() {
        ivBack.setOnClickListener { finish() }
        // The button width is the screen width minus 80dp, and the height keeps a fixed ratio. For
        // example, a width of 840px gives about 117px, and toInt truncates the result.
        val width = ScreenUtils.getScreenWidth(this) - ConvertUtils.dp2px(80f)
        ScreenUtils.setViewWidth(ivConfirm,width)
        ScreenUtils.setViewHeight(ivConfirm,(width*0.13928571f).toInt())
        // Stays disabled until mTextWatcher sees a valid phone and a 6-character code.
        ivConfirm.isEnabled = false
        tvCode.setOnClickListener {
            val account = etAccount.text.toString()
            // An invalid phone shows a toast and sends nothing; a running countdown also blocks
            // the request.
            if (!phoneVerify(account)) return@setOnClickListener
            if (mCountDown != 0) return@setOnClickListener
            showDialogLoading()
            // Applies the passed login before the request; the code observers undo it with
            // userLogout.
            mLoginResultBean?.let { UserAccount.instance.userLogin(it) }
            mViewModel.getCode(5002,account)
        }
        etAccount.addTextChangedListener(mTextWatcher)
        etCode.addTextChangedListener(mTextWatcher)

        ivConfirm.setOnClickListener {
            val phone = etAccount.text.toString()
            val code =  etCode.text.toString().trim()
            showDialogLoading()
            mLoginResultBean?.let { UserAccount.instance.userLogin(it) }
            mViewModel.bindPhone(phone,code)
        }
    }

    override fun initObserver() {
        mViewModel.bindPhoneGetCodeSuccessLiveData.observe(this) {
            hideDialogLoading()
            //清除token
            if (mLoginResultBean != null) {
                UserAccount.instance.userLogout()
            }
            if (mTimer != null) mTimer!!.cancel()
            // 60000 ms with 1000 ms ticks, matching mCountDown = 60; any earlier timer is
            // cancelled first so only one counts down.
            mTimer = CodeCountDownTimer(60000)
            mCountDown = 60
            mTimer!!.start()
        }
        mViewModel.bindPhoneGetCodeFailLiveData.observe(this) {
            hideDialogLoading()
            if (mLoginResultBean != null) {
                UserAccount.instance.userLogout()
            }
        }
        mViewModel.bindPhoneSuccessLiveData.observe(this) {
            hideDialogLoading()
            if (mLoginResultBean == null) {
                // Without a bean, the bound phone is broadcast so subscribers such as
                // BaseFragmentKt.rxCall can react.
                RxBus.getDefault().post(RxBusEvent(2006,it))
            }else{
                // With a bean, the login is kept rather than undone, now carrying the new
                // bind_phone.
                val result = mLoginResultBean!!.result
                result.bind_phone = it
                UserAccount.instance.userLogin(mLoginResultBean!!)
                MainActivity.start(this)
            }
            finish()
        }
        mViewModel.bindPhoneFailLiveData.observe(this){
            hideDialogLoading()
            if (mLoginResultBean != null) {
                UserAccount.instance.userLogout()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops ticks from writing to tvCode after the activity is gone.
        mTimer?.cancel()
        super.onDestroy()
    }

    private fun parseIntent(){
        mLoginResultBean = intent.getSerializableExtra(KEY_LOGIN_RESULT) as LoginResultBean?
    }

    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Both fields share this watcher, so editing either one re-checks both values.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val phone = etAccount.text.toString()
            val code =  etCode.text.toString().trim()
            // Enables confirm only when the phone matches isMobileExact and the trimmed code has
            // exactly 6 characters.
            if (RegexUtils.isMobileExact(phone) && code.length==6) {
                ivConfirm.setImageResource(R.mipmap.bg_forget_password_btn_enable)
                ivConfirm.isEnabled = true
            } else {
                ivConfirm.setImageResource(R.mipmap.bg_forget_password_btn_disable)
                ivConfirm.isEnabled = false
            }
        }
        override fun afterTextChanged(s: Editable) {}
    }

    private inner class CodeCountDownTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division: for example, 59400 ms left gives 59 and the text "59s后重新发送".
            val time = millisUntilFinished / 1000
            if (time == 0L) {
                tvCode!!.text = "重新发送"
            } else {
                tvCode!!.text = "${time}s后重新发送"
            }
            // Decremented per tick; onFinish forces it back to 0, so requests unblock even if
            // ticks were skipped.
            mCountDown--
        }

        override fun onFinish() {
            tvCode!!.text = "重新发送"
            mCountDown = 0
        }
    }

    private fun phoneVerify(phone: String?): Boolean {
        // Shows a toast and returns false on any non-matching or null phone.
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtil.showShort(this, "请输入正确的手机号")
            return false
        }
        return true
    }
}
