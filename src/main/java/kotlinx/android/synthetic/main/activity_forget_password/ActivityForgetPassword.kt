/*
 * Typed getters for the forget-password screen's views: each read calls the activity's
 * findViewById again, so nothing is cached, and reading one before setContentView, or with a
 * layout lacking that id, throws instead of returning null.
 */
package kotlinx.android.synthetic.main.activity_forget_password

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zhy.qianyan.shorthand.R

// Stands in for the Kotlin Android Extensions synthetics of layout activity_forget_password.
val Activity.ivBack: ImageView get() = findViewById<ImageView>(R.id.ivBack)
val Activity.etAccount: EditText get() = findViewById<EditText>(R.id.etAccount)
val Activity.etCode: EditText get() = findViewById<EditText>(R.id.etCode)
val Activity.tvCode: TextView get() = findViewById<TextView>(R.id.tvCode)
val Activity.etPassword: EditText get() = findViewById<EditText>(R.id.etPassword)
val Activity.etPasswordAgain: EditText get() = findViewById<EditText>(R.id.etPasswordAgain)
val Activity.ivConfirm: ImageView get() = findViewById<ImageView>(R.id.ivConfirm)
