/*
 * Typed getters for the set-lock-screen layout; each read repeats findViewById on the activity.
 */
package kotlinx.android.synthetic.main.activity_set_lock_screen

import android.app.Activity
import android.widget.TextView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomTitleBar
import com.zhy.qianyan.shorthand.view.lockscreenview.LockScreenViewGroup

// Stands in for the Kotlin Android Extensions synthetics of layout activity_set_lock_screen.
val Activity.toolbar: CustomTitleBar get() = findViewById<CustomTitleBar>(R.id.toolbar)
val Activity.tvDesc: TextView get() = findViewById<TextView>(R.id.tvDesc)
val Activity.tvErr: TextView get() = findViewById<TextView>(R.id.tvErr)
/**
 * Typed as LockScreenViewGroup, so callers reach setAnswers, setListener and resetView without a
 * cast.
 */
val Activity.lockScreen: LockScreenViewGroup get() = findViewById<LockScreenViewGroup>(R.id.lockScreen)
