/*
 * Shows a diary entry's images by making visible a prebuilt container in the layout chosen by the
 * image count. Each ImageView child at index i shows images[i], and tapping it passes i to the
 * caller's callback. An image whose remote path maps to a bundled default drawable loads that
 * drawable. Otherwise the local file is preferred over the remote path.
 */
package com.zhy.qianyan.shorthand.diary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.constant.URLConstant
import com.zhy.qianyan.shorthand.greendao.FilePath
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader

class DiaryDetailImagesView : ConstraintLayout {
  /**
   * The inflated layout is attached to this view as its root and is searched for the per-count
   * containers.
   */
  private val mParentView: View

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    mParentView = LayoutInflater.from(context).inflate(R.layout.view_diary_detail_images, this)
  }

  fun setData(images: List<FilePath>, body: (pos: Int) -> Unit) {
    if (images.isEmpty()) {
      // With no images, no container is made visible and no listeners are set.
      return
    }
    initView(images, body)
  }

  private fun initView(images: List<FilePath>, body: (pos: Int) -> Unit) {
    val layout = getLayout(images.size)
    // The loop runs over the container's children, not over the list, so the container for N
    // images is expected to hold N ImageViews; for example, 3 images use the children of layout3
    // at indexes 0, 1 and 2.
    for (i in 0 until layout.childCount) {
      val imageView = layout.getChildAt(i) as ImageView
      imageView.setOnClickListener {
        // Each listener captures its own loop index, so a tap reports that image's position.
        body(i)
      }
      val remotePath = images[i].remotePath
      val defaultImg = URLConstant.getDiaryDefaultImg(remotePath)
      // A nonzero result is treated as a drawable resource id and takes priority over any file
      // path.
      if (defaultImg != 0) {
        GlideImageLoader.create(imageView).loadLocalImage(defaultImg)
      } else {
        val localFileRealPath = images[i].localFileRealPath
        // An empty local path falls back to loading the remote path.
        GlideImageLoader.create(imageView).loadImage(if (localFileRealPath.isEmpty()) remotePath else localFileRealPath)
      }
    }
  }

  // Picks the container whose id is "layout<size>" and shows it
  private fun getLayout(size: Int): ViewGroup {
    val id = resources.getIdentifier("layout$size", "id", context.packageName)
    val viewGroup = mParentView.findViewById<ViewGroup>(id)
    viewGroup.visibility = View.VISIBLE
    return viewGroup
  }
}
