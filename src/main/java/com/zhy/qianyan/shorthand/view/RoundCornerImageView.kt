/*
 * Clips the image's drawing to a rounded rectangle covering the whole view.
 */
package com.zhy.qianyan.shorthand.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆角图片
 */
class RoundCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * 8dp in pixels, e.g. 24 at density 3.
     */
    private val mRadius = 8 * context.resources.displayMetrics.density
    private val mPath = Path()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on each draw so the clip follows the current size.
        mPath.reset()
        mPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), mRadius, mRadius, Path.Direction.CW)
        // save/restore limits the clip to the image drawing.
        canvas.save()
        canvas.clipPath(mPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
