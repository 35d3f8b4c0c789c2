/*
 * A ViewPager that splits a list of bill types into pages of GridViews. Each call to init rebuilds
 * every page from the data and reports item clicks as a page index and a data position.
 * setPageSize and setGridItemClickListener return this, so they can be chained before init.
 */
package com.zhy.qianyan.shorthand.bill.gridviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.zhy.qianyan.shorthand.greendao.QianBillType;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的网格：每页一个 GridView（5 列），点击回调 页码 与 在 data 中的位置
 */
public class GridViewPager extends ViewPager {
    private int mPageSize = 10;
    private GridItemClickListener mGridItemClickListener;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewPager setPageSize(int pageSize) {
        mPageSize = pageSize;
        return this;
    }

    public GridViewPager setGridItemClickListener(GridItemClickListener listener) {
        mGridItemClickListener = listener;
        return this;
    }

    public void init(int pageIndex, List<QianBillType> data) {
        // Example: 13 items at page size 10 gives ceil(1.3) = 2 pages, and an empty list gives
        // none.
        int pageCount = (int) Math.ceil(data.size() * 1.0 / mPageSize);
        List<GridView> pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            final int page = i;
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(5);
            gridView.setAdapter(new GridViewAdapter(getContext(), data, i, mPageSize));
            // The listener is read at click time, so a listener set after init still receives
            // clicks. When none is set, clicks are ignored.
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                if (mGridItemClickListener != null) {
                    // getItemId is the position in data
                    mGridItemClickListener.click(page, (int) id);
                }
            });
            pages.add(gridView);
        }
        setAdapter(new ViewPagerAdapter<>(pages));
        // Called after the new adapter is set, so a rebuild can return to the given page rather
        // than page 0.
        setCurrentItem(pageIndex);
    }
}
