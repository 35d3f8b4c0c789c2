/*
 * Turns a SeekBar into a mood picker. A pill-shaped label follows the thumb and is tinted with a
 * colour blended between mood_start_color and mood_end_color. Each progress change sends the
 * progress and that colour, as an RGB hex string, to the shared DiaryViewModel as a Pair.
 */
package com.zhy.qianyan.shorthand.diary.fragment

import android.graphics.drawable.GradientDrawable
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.ConvertUtils
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.diary.viewmodel.DiaryViewModel
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.utils.LinearGradientUtil

class MoodFragment : BaseFragmentKt() {

    /**
     * Holds the label's last x position, written only by setThumb.
     */
    private var mX = 0f
    override fun getLayoutId(): Int {
        return R.layout.fragment_mood
    }

    /**
     * Lazy because resources can only be read once the fragment is attached.
     */
    private val mLinearGradient by lazy {
        LinearGradientUtil(
            resources.getColor(R.color.mood_start_color),//开始颜色
            resources.getColor(R.color.mood_end_color)//结束颜色
        )
    }

    private val mViewModel by activityViewModels<DiaryViewModel>()

    override fun initView() {
        val bg = GradientDrawable()
        // A 99dp radius rounds the ends fully on a label of normal height.
        bg.cornerRadius = ConvertUtils.dp2px(99f).toFloat()
        bg.setColor(resources.getColor(R.color.mood_start_color))
        requireView().findViewById<TextView>(R.id.tv).background = bg
        val x = requireView().findViewById<TextView>(R.id.tv).x
        requireView().findViewById<TextView>(R.id.tv).x =
            x - ConvertUtils.dp2px((requireView().findViewById<TextView>(R.id.tv).width / 2).toFloat())

        requireView().findViewById<SeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Runs for programmatic changes as well as touches, since fromUser is not checked.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val hexString = setThumb(seekBar, progress)
                    mViewModel.moodChanged.value = Pair(progress, hexString)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
    }

    private fun setThumb(seekBar: SeekBar, progress: Int): String {
        val width = requireView().findViewById<TextView>(R.id.tv).width
        val bounds = seekBar.thumb.bounds

        // The thumb bounds are relative to the SeekBar, so adding seekBar.x moves them into parent
        // coordinates. Subtracting half the width puts the label's centre over the thumb's left
        // edge.
        mX = bounds.left + seekBar.x - width / 2
        requireView().findViewById<TextView>(R.id.tv).x = mX

        // Progress divided by 100 gives the blend fraction. For example, progress 50 gives 0.5,
        // halfway between the two colours.
        val color = mLinearGradient.getColor(progress.toFloat() / 100)
        val bg = GradientDrawable()
        bg.cornerRadius = ConvertUtils.dp2px(99f).toFloat()
        bg.setColor(color)
        requireView().findViewById<TextView>(R.id.tv).background = bg
        // The mask drops the alpha byte, so 0xFF3366CC becomes "#3366CC".
        return String.format("#%06X", 0xFFFFFF and color)
    }
}
