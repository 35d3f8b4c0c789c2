/*
 * Binds bill records into list rows, and shows a caption with a day's spending total only on the
 * first row of each day. The caller passes in preformatted totals keyed by the bill's
 * year-month-day string through setTotal. convert then labels the caption as today, yesterday or
 * month-and-day, and hides it when the previous data item falls on the same day. The caption
 * appears once per day only when same-day bills sit next to each other in data.
 */
package com.zhy.qianyan.shorthand.bill.adapter

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bill.BillTypeManager
import com.zhy.qianyan.shorthand.databinding.ItemBillListBinding
import com.zhy.qianyan.shorthand.greendao.QianBill
import com.zhy.qianyan.shorthand.utils.toRMB

/**
 * 类功能:账单列表adapter,同一天的账单只在第一条上显示当日支出合计
 */
class BillListAdapter : BaseQuickAdapter<QianBill, BaseDataBindingHolder<ItemBillListBinding>>(R.layout.item_bill_list) {

    private var mDailyTotalMap: HashMap<String, String> = HashMap<String, String>()

    /**
     * Only swaps the map reference; rows already bound keep their old caption until they are bound
     * again.
     */
    fun setTotal(map: HashMap<String, String>) {
        mDailyTotalMap = map
    }

    override fun convert(holder: BaseDataBindingHolder<ItemBillListBinding>, item: QianBill) {
        val amount = mDailyTotalMap[item.bill_time_year_month_day]
        holder.setText(R.id.tvTotal,when {
            TimeUtils.isToday(item.bill_time) ->
            {
                "今日支出  ¥$amount"
            }
            // Formats the moment 24 hours before now as yyyy-MM-dd, so bill_time_year_month_day
            // must use that same pattern to match.
            item.bill_time_year_month_day == TimeUtils.millis2String(System.currentTimeMillis() - 24 * 60 * 60 * 1000, TimeUtils.getSafeDateFormat("yyyy-MM-dd")) ->
            {
                "昨日支出  ¥$amount"
            }
            else -> {
                // Drops the first five characters (the year and its dash) of yyyy-MM-dd, so MM-dd
                // becomes MM月dd日 with the 日 suffix appended.
                item.bill_time_year_month_day.substring(5).replace("-", "月") + "日支出  ¥$amount"
            }
        })
        // Subtracts the header count to turn the adapter position into a data index; the first
        // bill always shows its caption.
        if (holder.adapterPosition - headerLayoutCount == 0) {
            holder.setVisible(R.id.tvTotal, true)
        } else {
            if (data[holder.adapterPosition - 1 - headerLayoutCount].bill_time_year_month_day == item.bill_time_year_month_day) {
                holder.setGone(R.id.tvTotal, true)
            } else {
                holder.setVisible(R.id.tvTotal, true)
            }
        }
        holder.dataBinding?.let {
            it.bill = item
            it.billType = BillTypeManager.INSTANCE.queryBillTypeByTypeId(item.bill_type)
            it.executePendingBindings()
        }
        // An empty note shows a placeholder, and a note longer than 15 characters is cut to 15
        // plus an ellipsis.
        holder.setText(R.id.tvContent,  if (item.content.isEmpty()) "无备注" else if (item.content.length > 15) item.content.substring(0, 15) + "..." else item.content)
        // A pay_type of 0 gets a minus sign, and any other value gets a plus.
        holder.setText(R.id.tvAmount,  "${if (item.pay_type == 0) "-" else "+"}${item.amount.toRMB()}")
        if (item.bill_state != 0) {
            holder.setVisible(R.id.ivCloud, true)
        } else {
            holder.setGone(R.id.ivCloud, true)
        }
    }


}
