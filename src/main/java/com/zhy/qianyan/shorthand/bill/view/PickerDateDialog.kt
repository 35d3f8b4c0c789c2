/*
 * Shows a bottom sheet with year and month wheels and reports the confirmed pair to
 * OnDatePickerSelectedListener. The wheels open on the current month, and the years run from 2011
 * to the current year. Releasing a touch on either wheel and tapping confirm are logged as
 * analytics events, while cancel just dismisses.
 */
package com.zhy.qianyan.shorthand.bill.view

import android.content.Context
import android.graphics.Typeface
import android.view.MotionEvent
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zyyoona7.picker.DatePickerView
import com.zyyoona7.wheel.formatter.IntTextFormatter
import java.util.Calendar

class PickerDateDialog(private val context: Context, private val listener: OnDatePickerSelectedListener) {
    fun show() {
        val dialog = BottomSheetDialog(context, R.style.BottomDialogTheme)
        dialog.setContentView(R.layout.dialog_picker_date)

        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so this value needs +1 before it is used as a month from 1
        // to 12; for example, March gives 2, which is shown and reported as 3.
        val currentMonth = calendar.get(Calendar.MONTH)

        val datePickerView = dialog.findViewById<DatePickerView>(R.id.datePickerView)
        datePickerView?.run {
            wheelYearView.setYearRange(2011, currentYear)
            wheelYearView.setSelectedYearRange(2011, currentYear)
            wheelYearView.setSelectedYear(currentYear)
            wheelYearView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    MobClickAgentUtil.onEvent(this@PickerDateDialog.context, "70", "日期筛选-选择年份")
                }
                // Returning false lets the wheel still handle the touch, so the logging does not
                // stop scrolling.
                false
            }

            wheelMonthView.setSelectedMonth(currentMonth+1)

            wheelMonthView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    MobClickAgentUtil.onEvent(this@PickerDateDialog.context, "70", "日期筛选-选择月份")
                }
                false
            }

            setRefractRatio(0.9f)
            val tf = Typeface.defaultFromStyle(Typeface.BOLD)
            setTypeface(tf, true)
            setYearTextFormatter(IntTextFormatter("%d年"))
            setMonthTextFormatter(IntTextFormatter("%d月"))
        }

        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener {
            // If the picker view is missing, the values fall back to the current year and month,
            // with the month already shifted to the 1 to 12 range.
            val selectedYear = datePickerView?.selectedYear ?: currentYear
            val selectedMonth = datePickerView?.selectedMonth ?: (currentMonth + 1)

            // The listener is called before the confirm event is logged and before the sheet is
            // dismissed.
            listener.onDateSelected(selectedYear, selectedMonth)
            MobClickAgentUtil.onEvent(context, "70", "日期筛选-点击确定")

            dialog.dismiss()
        }

        dialog.show()
    }

    interface OnDatePickerSelectedListener {
        fun onDateSelected(year: Int, month: Int)
    }
}
