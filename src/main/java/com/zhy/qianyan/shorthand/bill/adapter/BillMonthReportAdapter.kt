/*
 * Renders one row per bill category in a monthly report, showing its icon, name, bill count and
 * total amount. The icon comes from iconUrl through GlideImageLoader when that is non-empty, and
 * otherwise from the local iconRes resource. The divider line is hidden on the last row.
 */
package com.zhy.qianyan.shorthand.bill.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bill.bean.BillMonthReportBean
import com.zhy.qianyan.shorthand.utils.image.GlideImageLoader
import com.zhy.qianyan.shorthand.utils.toRMB

/**
 * 类功能:报表adapter
 */
class BillMonthReportAdapter : BaseQuickAdapter<BillMonthReportBean, BaseViewHolder>(R.layout.item_bill_month_report) {

    override fun convert(holder: BaseViewHolder, item: BillMonthReportBean) {
        if (item.iconUrl.isNotEmpty()) {
            GlideImageLoader.create(holder.getView<ImageView>(R.id.ivIcon)).loadImage(item.iconUrl)
        } else {
            holder.setImageResource(R.id.ivIcon, item.iconRes)
        }

        holder.setText(R.id.tvType, item.name)
        // The count is shown with a 笔 suffix, so a size of 3 reads 3笔.
        holder.setText(R.id.tvCount, "${item.size}笔")
        holder.setText(R.id.tvAmount, item.amount.toRMB())

        // Hides the divider only on the row whose layout position equals the last data index.
        holder.setGone(R.id.line, holder.layoutPosition == data.lastIndex)
    }
}
