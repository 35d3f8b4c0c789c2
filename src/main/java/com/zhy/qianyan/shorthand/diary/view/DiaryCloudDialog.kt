/*
 * Shows a modal about cloud storage status whose title and tip text are chosen by the type code
 * passed in. Types 0 and 1 also show the account's expiry date, while 2 and 3 hide that line. The
 * close icon only dismisses the dialog; the pay button opens PayUpgradeActivity and then
 * dismisses.
 */
package com.zhy.qianyan.shorthand.diary.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.pay.activity.PayUpgradeActivity
import com.zhy.qianyan.shorthand.utils.UserAccount
import kotlinx.android.synthetic.main.dialog_diary_cloud.*

class DiaryCloudDialog(context: Context, private val type: Int) : Dialog(context, R.style.CustomDialog) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_diary_cloud)
    ivClose.setOnClickListener {
      dismiss()
    }
    // A type outside 0 to 3 matches no branch, so the views keep whatever text the layout gives
    // them.
    when (type) {
      0 -> {
        tvTitle.text = "恭喜您获得一年免费存储时长"
        tvContent.visibility = View.VISIBLE
        // expireTime is read as epoch milliseconds and formatted as year-month-day.
        tvContent.text = "有效期至${TimeUtils.millis2String(UserAccount.instance.expireTime, "yyyy-MM-dd")}"
        tvTips.text = "注意：1年后本地记录有被清除风险"
      }
      1 -> {
        tvTitle.text = "您的免费存储时长即将到期"
        tvContent.visibility = View.VISIBLE
        tvContent.text = "有效期至${TimeUtils.millis2String(UserAccount.instance.expireTime, "yyyy-MM-dd")}"
        tvTips.text = "注意：到期后无法云端存储，\n本地内容有被清除风险"
      }
      2 -> {
        tvTitle.text = "您的云存储时长已到期"
        // GONE rather than INVISIBLE, so the empty content line takes no space between title and
        // tips.
        tvContent.visibility = View.GONE
        tvTips.text = "注意：到期后无法云端存储，\n本地内容有被清除风险"
      }
      3 -> {
        tvTitle.text = "您的云存储空间已满"
        tvContent.visibility = View.GONE
        tvTips.text = "注意：已满后无法云端存储，\n本地内容有被清除风险"
      }
    }

    tvPay.setOnClickListener {
      PayUpgradeActivity.start(context)
      dismiss()
    }
    // With cancel turned off, the back key and taps outside do nothing, so ivClose and tvPay are
    // the only ways to close the dialog.
    setCancelable(false)
  }
}
