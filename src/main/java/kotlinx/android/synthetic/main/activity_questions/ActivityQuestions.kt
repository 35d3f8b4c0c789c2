/*
 * Typed getters for the questions screen: each read looks the view up again in the activity's
 * current content view, so none may be read before setContentView.
 */
package kotlinx.android.synthetic.main.activity_questions

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomTitleBar

// Stands in for the Kotlin Android Extensions synthetics of layout activity_questions.
val Activity.toolbar: CustomTitleBar get() = findViewById<CustomTitleBar>(R.id.toolbar)
val Activity.rv: RecyclerView get() = findViewById<RecyclerView>(R.id.rv)
val Activity.swipeRefresh: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
