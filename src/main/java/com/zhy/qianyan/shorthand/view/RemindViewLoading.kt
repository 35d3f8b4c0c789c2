/*
 * A small dialog that briefly shows a reward notice. showLoading fills in the "+value" text and
 * the message, picks an icon by type, shows the dialog and starts a one-shot Timer that dismisses
 * it two seconds later. A call made while the dialog is already visible is ignored, and
 * hideLoading can close it early.
 */
package com.zhy.qianyan.shorthand.view

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zhy.qianyan.shorthand.R
import java.util.Timer
import java.util.TimerTask

class RemindViewLoading(context: Context) : Dialog(context, R.style.LightRemindDialog) {

    private var loadingIcon: ImageView? = null
    private var reminderText: TextView? = null
    private var valText: TextView? = null


    /**
     * The views are looked up once here, after the layout is set, and showLoading dereferences
     * them with !!.
     */
    init {
        setContentView(R.layout.remind_view_dialog)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        loadingIcon = findViewById(R.id.iv_icon)
        reminderText = findViewById(R.id.reminder_text)
        valText = findViewById(R.id.val_text)
    }

    /**
     * 显示Loading界面
     */
    fun showLoading(reminderType: Int, valAdd: Int, reminderMsg: String) {
        if (!isShowing) {
           valText!!.text = "+$valAdd"
            reminderText!!.text = reminderMsg
            // Any type other than 0, 1 or 2 leaves whatever icon the previous call or the layout
            // set.
            when (reminderType) {
                // 成长值
                0 -> loadingIcon!!.setImageResource(R.mipmap.img_growth_value)
                // 钱币
                1 -> loadingIcon!!.setImageResource(R.mipmap.img_qianbi)
                // 甜蜜度
                2 -> loadingIcon!!.setImageResource(R.mipmap.img_tianmidu)
            }
            show()
            // Each showing gets a fresh Timer, and the task cancels its own timer after dismissing
            // so the timer thread can finish.
            val timer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    dismiss()
                    timer.cancel()
                }
            }
            val delay: Long = 2000
            timer.schedule(task, delay)
        }
    }

    /**
     * 隐藏loading
     */
    fun hideLoading() {
        if (isShowing) {
            dismiss()
        }
    }
}
