/*
 * Shows a rule text in a dialog built anew on each show call from the custom_rule_dialog layout;
 * the close image or a touch outside dismisses it.
 */
package com.zhy.qianyan.shorthand.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zhy.qianyan.shorthand.R

class CustomRuleDialog(private val context: Context, private val rule: String) {

    private var mDialog: Dialog? = null

    fun show() {
        mDialog = Dialog(context, R.style.custom_rule_dialog)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        @SuppressLint("InflateParams") val layout =
            inflater.inflate(R.layout.custom_rule_dialog, null) as LinearLayout
        // A minimum width far beyond any screen makes the layout stretch to the full width the
        // window allows.
        layout.minimumWidth = 10000

        layout.findViewById<ImageView>(R.id.ivClose).setOnClickListener { mDialog?.dismiss() }
        layout.findViewById<TextView>(R.id.tvRule).text = rule
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.setContentView(layout)
        mDialog?.show()
    }

}
