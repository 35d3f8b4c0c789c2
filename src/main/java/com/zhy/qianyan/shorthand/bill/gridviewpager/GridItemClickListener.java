/*
 * Callback for a tap on a grid cell, given its page and position within that page.
 */
package com.zhy.qianyan.shorthand.bill.gridviewpager;

public interface GridItemClickListener {
    /**
     *  gridView的item点击事件回调
     *  itemPos item的position
     * */
     void click(int pagePos, int itemPos);
}
