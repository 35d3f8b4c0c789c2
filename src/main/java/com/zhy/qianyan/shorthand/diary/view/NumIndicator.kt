/*
 * Draws a page counter such as "2/5" for a banner in place of dots. It reads the page count and
 * current position from the BaseIndicator config on every measure and draw. With zero or one page,
 * it keeps the base measurement and draws no text.
 */
package com.zhy.qianyan.shorthand.diary.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.blankj.utilcode.util.ConvertUtils
import com.youth.banner.indicator.BaseIndicator

class NumIndicator : BaseIndicator {
  /**
   * The fixed box is given in sp, so it grows with the user's font scale along with the 13sp text.
   */
  private val mWidth = ConvertUtils.sp2px(46f).toFloat()
  private val mHeight = ConvertUtils.sp2px(22f).toFloat()

  constructor(context: Context?) : this(context, null)

  constructor(
      context: Context?,
      attrs: AttributeSet?
  ) : this(context, attrs, 0)

  constructor(
      context: Context?,
      attrs: AttributeSet?,
      defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr) {
    mPaint.textSize = ConvertUtils.sp2px(13f).toFloat()
    // Center alignment makes the x passed to drawText the horizontal center of the text.
    mPaint.textAlign = Paint.Align.CENTER
  }

  override fun onMeasure(
      widthMeasureSpec: Int,
      heightMeasureSpec: Int
  ) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    val count: Int = config.indicatorSize
    if (count <= 1) {
      return
    }
    setMeasuredDimension(mWidth.toInt(), mHeight.toInt())
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val count: Int = config.indicatorSize
    if (count <= 1) {
      return
    }
    // currentPosition is zero-based, so the first page reads "1/count".
    val text = (config.currentPosition + 1).toString() + "/" + count
    mPaint.color = Color.WHITE
    // The text is centered at two thirds of the box width, with its baseline at 80% of the height.
    canvas.drawText(text, mWidth * 2 / 3, mHeight * 0.8f, mPaint)
  }
}
