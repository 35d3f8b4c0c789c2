package com.zhy.qianyan.shorthand.diary.activity

import com.zhy.qianyan.shorthand.diary.fragment.MoodFragment

/**
 * Returns a new MoodFragment on every call and caches nothing.
 */
object MoodFragmentInitializer : () -> MoodFragment {
    override fun invoke() = MoodFragment()
}
