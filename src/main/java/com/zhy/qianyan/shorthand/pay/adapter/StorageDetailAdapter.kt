/*
 * Binds each StorageDetailBean.Result to one row of item_storage_detail by setting three text
 * views from the item's fields, and LoadMoreModule lets the list add further pages.
 */
package com.zhy.qianyan.shorthand.pay.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bean.StorageDetailBean

class StorageDetailAdapter :
    BaseQuickAdapter<StorageDetailBean.Result, BaseViewHolder>(R.layout.item_storage_detail),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: StorageDetailBean.Result) {
        val tvDate = holder.getView<TextView>(R.id.tvDate)
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvSource = holder.getView<TextView>(R.id.tvSource)
        tvDate.text = item.create_time
        // The time column shows updExpireTime, not another part of create_time.
        tvTime.text = item.updExpireTime
        tvSource.text = item.source
    }
}
