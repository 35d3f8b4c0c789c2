package com.github.aachartmodel.aainfographics.aachartcreator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Stands in for AAChartCore-Kotlin's web chart view (not served): draws the model's first series as a pie
 * (a ring when innerSize is set), one slice per [name, value] pair in the theme's colours.
 */
class AAChartView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var mModel: AAChartModel? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun aa_drawChartWithChartModel(chartModel: AAChartModel) {
        mModel = chartModel
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val model = mModel ?: return
        val series = model.series.firstOrNull() as? AASeriesElement ?: return
        val values = series.data.map { ((it as Array<*>)[1] as Number).toFloat() }
        val total = values.sum().takeIf { it > 0 } ?: return
        val size = minOf(width, height).toFloat()
        val rect = RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        var start = -90f
        values.forEachIndexed { i, v ->
            mPaint.color = Color.parseColor(model.colorsTheme.getOrNull(i % maxOf(1, model.colorsTheme.size))?.toString() ?: "#CCCCCC")
            canvas.drawArc(rect, start, v / total * 360f, true, mPaint)
            start += v / total * 360f
        }
        val inner = series.innerSize?.removeSuffix("%")?.toFloatOrNull() ?: return
        mPaint.color = Color.WHITE
        canvas.drawCircle(rect.centerX(), rect.centerY(), size / 2 * inner / 100f, mPaint)
    }
}
