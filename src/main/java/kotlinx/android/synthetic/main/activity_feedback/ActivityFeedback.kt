/*
 * Typed view lookups for the activity_feedback layout, each running findViewById on every read.
 * Each layout's properties live in their own package, so a caller picks a layout by its import,
 * and same-named properties from two packages cannot both be imported without an alias.
 */
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.view.CustomTitleBar

// Stands in for the Kotlin Android Extensions synthetics of layout activity_feedback.
val Activity.toolbar: CustomTitleBar get() = findViewById<CustomTitleBar>(R.id.toolbar)
val Activity.ivCommit: ImageView get() = findViewById<ImageView>(R.id.ivCommit)
val Activity.rv: RecyclerView get() = findViewById<RecyclerView>(R.id.rv)
val Activity.etContent: EditText get() = findViewById<EditText>(R.id.etContent)
val Activity.tvContentCount: TextView get() = findViewById<TextView>(R.id.tvContentCount)
val Activity.etPhone: EditText get() = findViewById<EditText>(R.id.etPhone)
val Activity.tvPictureCount: TextView get() = findViewById<TextView>(R.id.tvPictureCount)
