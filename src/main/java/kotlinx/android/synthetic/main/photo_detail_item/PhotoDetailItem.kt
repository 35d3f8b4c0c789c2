package kotlinx.android.synthetic.main.photo_detail_item

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.zhy.qianyan.shorthand.R

// Stands in for the Kotlin Android Extensions synthetics of layout photo_detail_item.
val Fragment.ivLoading: ImageView get() = view!!.findViewById<ImageView>(R.id.ivLoading)
val Fragment.mPhotoView: ImageView get() = view!!.findViewById<ImageView>(R.id.mPhotoView)
