/*
 * Shows a bottom-sheet grid of bill types and reports one choice to the listener. The selection is
 * kept in two places: the isSelected flags on the objects in the passed list, and two locals that
 * the click handlers capture. A grid tap moves the flag to the tapped item. Confirm sends the
 * remembered type, reset sends null, and closing the dialog clears every flag again.
 */
package com.zhy.qianyan.shorthand.bill.view

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.bill.gridviewpager.GridViewPager
import com.zhy.qianyan.shorthand.greendao.QianBillType
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import android.widget.TextView

/**
 * 类目
 */
class PickerTypeDialog(private val context: Context, private val listener: OnTypePickerSelectedListener) {
    interface OnTypePickerSelectedListener {
        fun onTypeSelected(billType: QianBillType?)
    }

    fun show(data: List<QianBillType>) {
        // -1 means nothing has been picked yet, so the first tap has no earlier flag to clear.
        var lastCheckedPosition = -1
        var selectType: QianBillType? = null
        // Clears flags left on the caller's objects, so the grid opens with nothing marked.
        data.forEach { it.isSelected = false }

        val dialog = BottomSheetDialog(context, R.style.BottomDialogTheme)
        dialog.setContentView(R.layout.dialog_picker_type)
        val pager = dialog.findViewById<GridViewPager>(R.id.viewPager)
        pager?.setPageSize(10)
                ?.setGridItemClickListener { pageIndex, position ->
                    // 取消上一个选中
                    if (lastCheckedPosition != -1) {
                        data[lastCheckedPosition].isSelected = false
                    }

                    // The position is used as an index into the whole data list, not just the
                    // current page.
                    lastCheckedPosition = position

                    // 选中当前的
                    val billType = data[position]
                    billType.isSelected = true
                    selectType = billType

                    MobClickAgentUtil.onEvent(context, "70", "类目筛选-选择类目")
                    // Calls init again with the tapped page index and the list whose flags just
                    // changed.
                    pager.init(pageIndex, data)
                }
                ?.init(0, data)

        // listener
        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener {
            // If nothing was tapped, confirm only logs the event and closes, without calling the
            // listener.
            selectType?.let { listener.onTypeSelected(it) }
            MobClickAgentUtil.onEvent(context, "70", "类目筛选-点击确定")
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tvReset)?.setOnClickListener {
            // Reports null, which confirm never does.
            listener.onTypeSelected(null)
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            // Runs however the dialog closes, so the caller's objects keep no flag after it is
            // gone.
            data.forEach { it.isSelected = false }
        }

        dialog.show()
    }
}
