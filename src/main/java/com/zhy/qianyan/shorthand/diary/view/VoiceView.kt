/*
 * A circular record button that draws a progress arc while a countdown runs. start() restarts a
 * CountDownTimer that ticks each second; each tick raises mCount and redraws. The arc sweeps
 * mCount over the maximum duration in whole seconds of a full circle. When the timer finishes or
 * stop() is called, the arc is hidden, the count reset and the onStop callback run. onLayout must
 * set the geometry before the first onDraw, because those fields are notNull delegates.
 */
package com.zhy.qianyan.shorthand.diary.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.zhy.qianyan.shorthand.R
import kotlin.math.min
import kotlin.properties.Delegates

class VoiceView : View {
  private var mRadius by Delegates.notNull<Float>()
  private var mCx by Delegates.notNull<Float>()
  private var mCy by Delegates.notNull<Float>()
  private lateinit var mOval: RectF
  private val mVoiceBitmap: Bitmap by lazy {
    BitmapFactory.decodeResource(resources, R.mipmap.icon_voice)
  }
  private var mIsRecording = false
  /**
   * Starts at -1 because CountDownTimer ticks once as soon as it starts, so the first tick brings
   * it to 0 and the arc starts empty.
   */
  private var mCount = -1f
  private var mMaxDuration = 10000L
  /**
   * The timer is built lazily with mMaxDuration at the first start(), so setMaxDuration only
   * changes the countdown length if it is called before that.
   */
  private val mTimer: CountDownTimer by lazy {
    object : CountDownTimer(mMaxDuration, 1000) {
      override fun onTick(millisUntilFinished: Long) {
        mCount++
        invalidate()
      }

      override fun onFinish() {
        this@VoiceView.stop()
      }
    }
  }
  private val mRecordingPaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = ConvertUtils.dp2px(2f).toFloat()
    color = Color.parseColor("#CCCCCC")
    isAntiAlias = true
  }
  private val mCirclePaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = ConvertUtils.dp2px(2f).toFloat()
    color = Color.parseColor("#F8F8F8")
    isAntiAlias = true
  }
  private var mOnStop: (() -> Unit)? = null

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    isClickable = true
  }

  fun setOnStop(body: () -> Unit) {
    mOnStop = body
  }

  fun setMaxDuration(maxDuration: Long) {
    mMaxDuration = maxDuration
  }

  fun start() {
    // Cancelling first drops a running countdown, so a repeated start() begins again from full.
    mTimer.cancel()
    mTimer.start()
    mIsRecording = true
  }

  fun stop() {
    mTimer.cancel()
    mIsRecording = false
    mCount = -1f
    // Runs both on a manual stop and when the countdown finishes.
    mOnStop?.invoke()
    invalidate()
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    // The half size uses integer division before 10px is taken off; for example, a 101x120 view
    // gives 50 - 10 = 40.
    mRadius = min(width, height) / 2 - 10f
    mCx = ((right - left) / 2).toFloat()
    mCy = ((bottom - top) / 2).toFloat()
    mOval = RectF(mCx - mRadius, mCy - mRadius, mCx + mRadius, mCy + mRadius)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawCircle(mCx, mCy, mRadius, mCirclePaint)
    // The icon bitmap is centered on the circle's center.
    canvas.drawBitmap(mVoiceBitmap, mCx - mVoiceBitmap.width / 2, mCy - mVoiceBitmap.height / 2, mCirclePaint)
    if (mIsRecording) {
      // The seconds value is integer division; with 10000 ms, after 3 ticks mCount is 3, progress
      // is 0.3 and the sweep is 108 degrees.
      val progress = mCount / (mMaxDuration / 1000)
      // A start angle of -90 begins the arc at the top of the circle.
      canvas.drawArc(mOval, -90f, progress * 360, false, mRecordingPaint)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Cancels the countdown without calling stop(), so onStop is not invoked on detach.
    mTimer.cancel()
  }
}
