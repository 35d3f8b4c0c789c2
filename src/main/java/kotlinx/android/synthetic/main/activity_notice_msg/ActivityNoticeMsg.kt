/*
 * Typed getters for the notice-message screen, each a fresh findViewById on the activity per read.
 */
package kotlinx.android.synthetic.main.activity_notice_msg

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomTitleBar

// Stands in for the Kotlin Android Extensions synthetics of layout activity_notice_msg.
val Activity.toolbar: CustomTitleBar get() = findViewById<CustomTitleBar>(R.id.toolbar)
/**
 * toolbar, rv and swipeRefresh repeat the questions screen's names and ids, so which view is found
 * depends only on the activity's current content view.
 */
val Activity.rv: RecyclerView get() = findViewById<RecyclerView>(R.id.rv)
val Activity.swipeRefresh: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
val Activity.iv: ImageView get() = findViewById<ImageView>(R.id.iv)
val Activity.tv: TextView get() = findViewById<TextView>(R.id.tv)
