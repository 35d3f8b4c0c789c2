/*
 * Footer for load-more lists in the BaseRecyclerViewAdapter library: it inflates view_load_more
 * and hands the base class one child view per load state, which the base class shows or hides as
 * the state changes.
 */
package com.zhy.qianyan.shorthand.view

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R

/**
 * 列表的加载更多视图
 */
class ListLoadMoreView : BaseLoadMoreView() {
    /**
     * Inflated against the parent so the layout's params apply inside the list.
     */
    override fun getRootView(parent: ViewGroup): View = parent.getItemView(R.layout.view_load_more)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreLoading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreComplete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreEnd)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.loadMoreFail)
}
