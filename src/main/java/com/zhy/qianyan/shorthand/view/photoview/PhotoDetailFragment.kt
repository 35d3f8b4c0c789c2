/*
 * Loads one image URL into the photo view with Glide while an animated loading indicator plays.
 * setUrl must be called before initView, which is the only place the URL is read. The listener
 * stops the animation on success and on failure, but it hides the indicator only on success.
 */
package com.zhy.qianyan.shorthand.view.photoview

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import kotlinx.android.synthetic.main.photo_detail_item.*

/**
 * 图片详情Fragment
 */
class PhotoDetailFragment : BaseFragmentKt() {

    private var url: String = ""
    private var animDrawable: AnimationDrawable? = null

    /**
     * 设置图片地址
     * @param url String
     */
    fun setUrl(url: String) {
        this.url = url
    }

    override fun initView() {
        ivLoading.visibility = View.VISIBLE
        // The loading view's background in the layout must be an AnimationDrawable, or this cast
        // throws.
        animDrawable = ivLoading.background as AnimationDrawable
        animDrawable?.start()

        val requestBuilder = Glide
                .with(mPhotoView.context)
                .load(url)
                .addListener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        animDrawable?.stop()
                        ivLoading?.visibility = View.GONE
                        // Returning false in both callbacks lets Glide apply the result or the
                        // error to the target itself.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        animDrawable?.stop()
                        return false
                    }
                })
        requestBuilder.into(mPhotoView)

    }

    override fun getLayoutId() = R.layout.photo_detail_item
}
