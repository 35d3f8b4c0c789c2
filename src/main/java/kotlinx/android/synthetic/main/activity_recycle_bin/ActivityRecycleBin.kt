package kotlinx.android.synthetic.main.activity_recycle_bin

import android.app.Activity
import android.widget.TextView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomTitleBar

// Stands in for the Kotlin Android Extensions synthetics of layout activity_recycle_bin.
val Activity.toolbar: CustomTitleBar get() = findViewById<CustomTitleBar>(R.id.toolbar)
val Activity.tvHint: TextView get() = findViewById<TextView>(R.id.tvHint)
