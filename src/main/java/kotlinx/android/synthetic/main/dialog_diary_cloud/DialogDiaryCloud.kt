/*
 * Getters on a Dialog rather than an Activity: each read searches the dialog's window, so the
 * dialog must be created or shown first.
 */
package kotlinx.android.synthetic.main.dialog_diary_cloud

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zhy.qianyan.shorthand.R

// Stands in for the Kotlin Android Extensions synthetics of layout dialog_diary_cloud.
val Dialog.ivClose: View get() = findViewById<View>(R.id.ivClose)
val Dialog.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)
val Dialog.tvContent: TextView get() = findViewById<TextView>(R.id.tvContent)
val Dialog.tvTips: TextView get() = findViewById<TextView>(R.id.tvTips)
val Dialog.tvPay: View get() = findViewById<View>(R.id.tvPay)
