/*
 * Shows a full-screen loading dialog with a transparent window and a frame animation. showLoading
 * and hideLoading can each be called repeatedly, since they check isShowing, and they also start
 * or stop the animation.
 */
package com.zhy.qianyan.shorthand.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.widget.ImageView
import com.zhy.qianyan.shorthand.R

class ProgressLoading constructor(context: Context) : Dialog(context, R.style.LightProgressDialog) {

    private var animDrawable: AnimationDrawable? = null

    init {
        setContentView(R.layout.progress_dialog)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The loading image's background must be an AnimationDrawable, or this cast fails.
        animDrawable = findViewById<ImageView>(R.id.iv_loading)?.background as AnimationDrawable
    }

    // 拦截返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the back key keeps the dialog from being cancelled by back, so with outside
        // touches off it closes through hideLoading.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * 显示
     */
    fun showLoading() {
        if (!isShowing) {
            show()
        }
        // The animation is started even when the dialog was already showing, so a repeated call
        // keeps it running.
        animDrawable?.start()
    }

    /**
     * 隐藏
     */
    fun hideLoading() {
        if (isShowing) {
            dismiss()
        }
        // Stopping the animation after dismiss keeps it from running while hidden.
        animDrawable?.stop()
    }

}
