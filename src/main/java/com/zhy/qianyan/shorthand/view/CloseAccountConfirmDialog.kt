/*
 * Confirmation dialog in the CustomDialog style: the close and cancel images only dismiss it,
 * while the confirm image runs the supplied body action and then dismisses it.
 */
package com.zhy.qianyan.shorthand.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.zhy.qianyan.shorthand.R

class CloseAccountConfirmDialog(context: Context, private val body: () -> Unit) :
    Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_close_account_confirm)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.ivConfirm).setOnClickListener {
            // body runs first, so it executes while the dialog is still showing.
            body()
            dismiss()
        }

    }
}
