/*
 * Shows a row of mCount boxes over an edit field whose own text, cursor and background are hidden,
 * drawing each typed character centred in its box. Because onDraw never calls super, only these
 * boxes and characters appear; a character past the sixth is never drawn.
 */
package com.zhy.qianyan.shorthand.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框：每位数字一个方框，方框之间留 strokePadding 的间隔
 */
class CodeEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private val mCount = 6
    private var mStrokePadding = 0
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = Color.parseColor("#CCCCCC")
    }

    init {
        background = null
        isCursorVisible = false
        setTextColor(Color.TRANSPARENT)
    }

    fun setStrokePadding(padding: Int) {
        mStrokePadding = padding
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Integer division runs before toFloat, e.g. width 600, padding 12: (600 - 60) / 6 = 90
        // per box.
        val size = ((width - mStrokePadding * (mCount - 1)) / mCount).toFloat()
        val text = text?.toString() ?: ""
        val textPaint = Paint(paint).apply { color = Color.parseColor("#333333"); textAlign = Paint.Align.CENTER }
        for (i in 0 until mCount) {
            val left = i * (size + mStrokePadding)
            // The box at index text.length is the next one to fill; once all 6 are filled, no box
            // is highlighted.
            mPaint.color = Color.parseColor(if (i == text.length) "#FF9900" else "#CCCCCC")
            canvas.drawRect(left, 1f, left + size, height - 1f, mPaint)
            if (i < text.length) {
                // Subtracting half of ascent plus descent puts the glyph's vertical middle on the
                // box centre.
                canvas.drawText(text[i].toString(), left + size / 2, height / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
            }
        }
    }
}
