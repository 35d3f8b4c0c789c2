/*
 * Serves a fixed list of prebuilt views as ViewPager pages, and each view acts as its own page
 * key.
 */
package com.zhy.qianyan.shorthand.bill.gridviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter<T extends  View> extends PagerAdapter {


    private List<T> mViewList;

    public ViewPagerAdapter(List<T> list) {
        mViewList = list;
    }

    /**
     * Removing the view lets it be added again when the page comes back, since a view that already
     * has a parent cannot be added.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 移除缓存视图
        container.removeView(mViewList.get(position));
    }

    /**
     * The view is returned as the page key, which isViewFromObject matches by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // gridview添加到viewpager中
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public int getCount() {
        // viewpager切换的页数
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
