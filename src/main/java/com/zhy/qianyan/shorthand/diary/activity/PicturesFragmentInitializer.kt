package com.zhy.qianyan.shorthand.diary.activity

import com.zhy.qianyan.shorthand.diary.fragment.PicturesFragment

/**
 * Returns a new PicturesFragment on every call and caches nothing.
 */
object PicturesFragmentInitializer : () -> PicturesFragment {
    override fun invoke() = PicturesFragment()
}
