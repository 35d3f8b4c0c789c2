/*
 * Shows how far an account-closure request has progressed and lets the user revoke or confirm it.
 * On start, initData shows a loading dialog and requests closure info from the view model. The
 * info observer stores the user id and status and fills the progress icons up to that stage. The
 * revoke and confirm buttons call the view model, and every success or failure LiveData hides the
 * loading dialog. Each success opens MainActivity and finishes this screen; confirming also logs
 * the user out and resets stored preferences.
 */
package com.zhy.qianyan.shorthand.owncenter.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.activity.viewModels
import com.blankj.utilcode.util.ConvertUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.activity.BaseActivityKt
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.owncenter.viewmodel.OwnCenterViewModel
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.ScreenUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.view.CustomTitleBar

class CloseAccountStatusActivity: BaseActivityKt() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CloseAccountStatusActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mViewModel: OwnCenterViewModel by viewModels()

    /**
     * Both fields stay 0 until the info observer fills them, so a confirm click before the info
     * arrives does nothing.
     */
    private var mStatus = 0
    private var mUserId = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_close_account_status
    }

    override fun initView() {
        findViewById<CustomTitleBar>(R.id.toolbar).apply {
            setTitle("申请成功")
            setOnTitleBarClickListener({ finish() })
        }

        val screenWidth = ScreenUtils.getScreenWidth(this)
        // The two buttons split the screen width minus 50dp. For example, a 1080px screen at
        // density 3 gives (1080 - 150) / 2 = 465px wide and 465 * 0.26 = 120.9, truncated to 120px
        // high.
        val buttonWidth = ((screenWidth - ConvertUtils.dp2px(50f)) / 2f).toInt()
        val buttonHeight = (buttonWidth * 0.26f).toInt()

        ScreenUtils.setViewWidth(findViewById<ImageView>(R.id.ivConfirm), buttonWidth)
        ScreenUtils.setViewWidth(findViewById<ImageView>(R.id.ivRevoke), buttonWidth)
        ScreenUtils.setViewHeight(findViewById<ImageView>(R.id.ivConfirm), buttonHeight)
        ScreenUtils.setViewHeight(findViewById<ImageView>(R.id.ivRevoke), buttonHeight)

        findViewById<ImageView>(R.id.ivRevoke).setOnClickListener {
            showDialogLoading()
            mViewModel.userLogOffCancel()
        }

        // Confirming is only allowed for the current user once the final stage (3) is reached
        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            if (mUserId == UserAccount.instance.userId && mStatus == 3) {
                showDialogLoading()
                mViewModel.userLogOffConfirm()
            }
        }
    }

    override fun initData() {
        showDialogLoading()
        mViewModel.userLogOffInfo()
    }

    override fun initObserver() {
        mViewModel.userLogOffInfoSuccessLiveData.observe(this) {
            hideDialogLoading()
            mUserId = it.user_id
            mStatus = it.status
            // Each stage fills that many progress icons. A status outside 1 to 3 leaves the layout
            // as it is. Stage 3 also switches the confirm image to its enabled look, matching the
            // status check in the confirm click.
            when (it.status) {
                1 -> {
                    findViewById<ImageView>(R.id.ivProgress1).setImageResource(R.mipmap.ic_close_account_choose)
                }
                2 -> {
                    findViewById<ImageView>(R.id.ivProgress1).setImageResource(R.mipmap.ic_close_account_choose)
                    findViewById<ImageView>(R.id.ivProgress2).setImageResource(R.mipmap.ic_close_account_choose)
                }
                3 -> {
                    findViewById<ImageView>(R.id.ivProgress1).setImageResource(R.mipmap.ic_close_account_choose)
                    findViewById<ImageView>(R.id.ivProgress2).setImageResource(R.mipmap.ic_close_account_choose)
                    findViewById<ImageView>(R.id.ivProgress3).setImageResource(R.mipmap.ic_close_account_choose)
                    findViewById<ImageView>(R.id.ivConfirm).setImageResource(R.mipmap.bg_close_account_status_commit_btn_enable)
                }
            }
        }

        mViewModel.userLogOffInfoFailLiveData.observe(this) {
            hideDialogLoading()
        }

        mViewModel.userLogOffCancelSuccessLiveData.observe(this) {
            hideDialogLoading()
            // Clears the local closing flag before returning to the main screen, so the account is
            // treated as active again.
            UserAccount.instance.setIsCloseAccount(false)
            MainActivity.start(this)
            finish()
        }

        mViewModel.userLogOffCancelFailLiveData.observe(this) {
            hideDialogLoading()
        }

        mViewModel.userLogOffConfirmSuccessLiveData.observe(this) {
            hideDialogLoading()
            // After logout, the diary reminder and the lock-screen settings, including the lock
            // password, are reset so they do not carry over to the next login on this device.
            UserAccount.instance.userLogout()
            SPUtils.put(this, "remind_write_diary", false)
            SPUtils.put(this, "lock_screen", false)
            SPUtils.put(this, "lock_screen_password", "")
            MainActivity.start(this)
            finish()
        }

        // A failure only hides the dialog; no message is shown and the state is unchanged, so the
        // user can tap again.
        mViewModel.userLogOffConfirmFailLiveData.observe(this) {
            hideDialogLoading()
        }
    }
}
