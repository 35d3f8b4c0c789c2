package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate

/**
 * Stands in for angcyo's DslTabLayout (not served): a row whose child views are the tabs. Tapping a
 * tab selects it (the selected tab shows selected), moves an attached pager, and calls the config's
 * onSelectIndexChange(fromIndex, [index], reselect, fromUser); tabDefaultIndex is selected when laid
 * out first.
 */
class DslTabLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var tabDefaultIndex = 0
    private var mCurrentIndex = -1
    private var mDelegate: ViewPager2Delegate? = null
    private val mConfig = DslTabLayoutConfig()

    init {
        orientation = HORIZONTAL
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit) {
        mConfig.config()
    }

    fun setupViewPager(delegate: ViewPager2Delegate) {
        mDelegate = delegate
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener { setCurrentItem(i, true, true) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mCurrentIndex < 0) setCurrentItem(tabDefaultIndex, false, false)
    }

    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        if (index < 0 || index >= childCount) return
        val from = mCurrentIndex
        mCurrentIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        if (from != index) mDelegate?.onSetCurrentItem(from, index)
        mConfig.onSelectIndexChange(from, listOf(index), from == index, fromUser)
    }
}

/** The part of the library's tab config the app sets: the selection callback. */
class DslTabLayoutConfig {
    var onSelectIndexChange: (fromIndex: Int, selectIndexList: List<Int>, reselect: Boolean, fromUser: Boolean) -> Unit =
        { _, _, _, _ -> }
}
