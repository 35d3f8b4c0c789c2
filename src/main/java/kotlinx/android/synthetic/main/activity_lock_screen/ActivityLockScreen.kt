package kotlinx.android.synthetic.main.activity_lock_screen

import android.app.Activity
import android.widget.TextView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.lockscreenview.LockScreenViewGroup

// Stands in for the Kotlin Android Extensions synthetics of layout activity_lock_screen.
val Activity.lockScreen: LockScreenViewGroup get() = findViewById<LockScreenViewGroup>(R.id.lockScreen)
val Activity.tvTips: TextView get() = findViewById<TextView>(R.id.tvTips)
val Activity.tvOtherLogin: TextView get() = findViewById<TextView>(R.id.tvOtherLogin)
