/*
 * Shows a non-cancelable dialog with a count and an upgrade offer. The close button only dismisses
 * it. The confirm button opens the upgrade screen and logs an analytics event before dismissing.
 */
package com.zhy.qianyan.shorthand.bill.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.pay.activity.PayUpgradeActivity
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil

class BillCloudDialog(context: Context, private val num: Int) : Dialog(context, R.style.CustomDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_bill_cloud)

        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        // The count is shown with a unit suffix appended.
        findViewById<TextView>(R.id.tvNum).text = "${num}条"

        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            PayUpgradeActivity.start(context)
            MobClickAgentUtil.onEvent(context, "70", "云存储提示-点击升级")
            dismiss()
        }

        // Back presses and outside taps cannot dismiss the dialog, so the two buttons are the only
        // ways out.
        setCancelable(false)
    }
}
