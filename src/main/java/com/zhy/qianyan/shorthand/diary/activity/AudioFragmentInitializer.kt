package com.zhy.qianyan.shorthand.diary.activity

import com.zhy.qianyan.shorthand.diary.fragment.AudioFragment

/**
 * Returns a new AudioFragment on every call and caches nothing.
 */
object AudioFragmentInitializer : () -> AudioFragment {
    override fun invoke() = AudioFragment()
}
