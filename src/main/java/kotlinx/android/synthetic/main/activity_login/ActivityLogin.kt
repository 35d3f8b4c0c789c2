/*
 * Typed getters for the login screen's views, looked up through the activity's findViewById on
 * every read with no caching.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zhy.qianyan.shorthand.R

// Stands in for the Kotlin Android Extensions synthetics of layout activity_login.
val Activity.ivBack: ImageView get() = findViewById<ImageView>(R.id.ivBack)
/**
 * ivBack, etAccount, etCode and tvCode share their names and R.id values with the forget-password
 * getters, so either import reaches the same view; a file can import only one of the two sets
 * unqualified, or the names become ambiguous.
 */
val Activity.etAccount: EditText get() = findViewById<EditText>(R.id.etAccount)
val Activity.etCode: EditText get() = findViewById<EditText>(R.id.etCode)
val Activity.tvCode: TextView get() = findViewById<TextView>(R.id.tvCode)
val Activity.etPassword: EditText get() = findViewById<EditText>(R.id.etPassword)
val Activity.ivPasswordVisibility: ImageView get() = findViewById<ImageView>(R.id.ivPasswordVisibility)
val Activity.tvLoginType: TextView get() = findViewById<TextView>(R.id.tvLoginType)
val Activity.tvForgetPassword: TextView get() = findViewById<TextView>(R.id.tvForgetPassword)
val Activity.ivLogin: ImageView get() = findViewById<ImageView>(R.id.ivLogin)
val Activity.ivWeChat: ImageView get() = findViewById<ImageView>(R.id.ivWeChat)
val Activity.ivQQ: ImageView get() = findViewById<ImageView>(R.id.ivQQ)
val Activity.agree_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.agree_layout)
/**
 * The type argument acts as a cast: if agreeCheckBox in the layout is not a CheckBox, reading this
 * property throws ClassCastException.
 */
val Activity.agreeCheckBox: CheckBox get() = findViewById<CheckBox>(R.id.agreeCheckBox)
val Activity.user_agreement: TextView get() = findViewById<TextView>(R.id.user_agreement)
val Activity.user_agree_hint: ImageView get() = findViewById<ImageView>(R.id.user_agree_hint)
