package kotlinx.android.synthetic.main.photo_detail_layout

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zhy.qianyan.shorthand.R

// Stands in for the Kotlin Android Extensions synthetics of layout photo_detail_layout.
val Activity.ivSave: ImageView get() = findViewById<ImageView>(R.id.ivSave)
val Activity.tvNum: TextView get() = findViewById<TextView>(R.id.tvNum)
val Activity.vpPhotoDetail: ViewPager get() = findViewById<ViewPager>(R.id.vpPhotoDetail)
