/*
 * Backs a ViewPager with a fixed fragment list; with this behavior flag only the visible page's
 * fragment is resumed.
 */
package com.zhy.qianyan.shorthand.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * ViewPager 的 Fragment 列表 adapter
 */
class MyFragmentPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = fragments.size

    /**
     * A position outside the list throws.
     */
    override fun getItem(position: Int) = fragments[position]
}
