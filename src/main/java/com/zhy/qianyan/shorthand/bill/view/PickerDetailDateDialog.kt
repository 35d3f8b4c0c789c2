/*
 * Shows a bottom sheet with date and time wheels and reports the confirmed year, month, day, hour
 * and minute to OnDetailDatePickerSelectedListener. Both wheels start at the moment show() runs,
 * which is captured once in the calendar values below. The date wheel stops at today, and a date
 * listener keeps the hour wheel from going past the current hour while today is selected. Cancel
 * and confirm each log an analytics event before dismissing.
 */
package com.zhy.qianyan.shorthand.bill.view

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.utils.MobClickAgentUtil
import com.zyyoona7.picker.DatePickerView
import com.zyyoona7.picker.TimePickerView
import com.zyyoona7.picker.listener.OnDateSelectedListener
import java.util.Calendar
import java.util.Date

class PickerDetailDateDialog(
    private val context: Context,
    private val listenerDetail: OnDetailDatePickerSelectedListener
) {
    fun show() {
        val dialog = BottomSheetDialog(context, R.style.BottomDialogTheme)
        dialog.setContentView(R.layout.dialog_picker_detail_date)

        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        // This is shifted from the zero-based Calendar.MONTH to the 1 to 12 range, so it can be
        // compared with the month in onDateSelected and used as the confirm fallback.
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)

        // HOUR_OF_DAY runs from 0 to 23, the same scale as the hour wheel's range.
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)

        val timePickerView = dialog.findViewById<TimePickerView>(R.id.timePickerView)
        timePickerView?.run {
            wheelHourView.setSelectedHour(currentHour)
            wheelMinuteView.setSelectedMinute(currentMinute)
            setRefractRatio(0.9f)
            val tf = Typeface.defaultFromStyle(Typeface.BOLD)
            setTypeface(tf, true)
        }

        val datePickerView = dialog.findViewById<DatePickerView>(R.id.datePickerView)
        datePickerView?.apply {
            // 2011-01-01 00:00 (UTC+8)
            setDateRange(
                Date(1293811200000L),
                Date(System.currentTimeMillis())
            )
            // The range and the default both use the moment show() runs, so later days cannot be
            // picked. setSelectedDate runs before the listener is attached, so the hour range for
            // this initial selection (today) is narrowed here.
            setSelectedDate(Date(System.currentTimeMillis()))
            timePickerView?.wheelHourView?.setSelectedHourRange(0, currentHour)

            setOnDateSelectedListener(object : OnDateSelectedListener {
                override fun onDateSelected(year: Int, month: Int, day: Int, date: Date) {
                    // Picking today limits the hours to 0 through the hour when the sheet opened;
                    // for example, opening at 14:30 allows hours 0 to 14. Any other day opens up
                    // all 24 hours again.
                    if (year == currentYear && month == currentMonth && day == currentDay) {
                        timePickerView?.wheelHourView?.setSelectedHourRange(0, currentHour)
                    } else {
                        timePickerView?.wheelHourView?.setSelectedHourRange(0, 23)
                    }
                }
            })

            setRefractRatio(0.9f)
            val tf = Typeface.defaultFromStyle(Typeface.BOLD)
            setTypeface(tf, true)
        }

        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            MobClickAgentUtil.onEvent(context, "72", "时间选择-取消")
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener {

            MobClickAgentUtil.onEvent(context, "72", "时间选择-确认")

            // Each value falls back to the moment captured when show() ran if its picker view is
            // missing.
            val selectedYear = datePickerView?.selectedYear ?: currentYear
            val selectedMonth = datePickerView?.selectedMonth ?: currentMonth
            val selectedDay = datePickerView?.selectedDay ?: currentDay

            val selectedHour = timePickerView?.selectedHour ?: currentHour
            val selectedMinute = timePickerView?.selectedMinute ?: currentMinute

            // The listener receives the month in the 1 to 12 range and the hour in the 0 to 23
            // range.
            listenerDetail.onDetailDateSelected(
                selectedYear,
                selectedMonth,
                selectedDay,
                selectedHour,
                selectedMinute
            )

            dialog.dismiss()
        }

        dialog.show()
    }

    interface OnDetailDatePickerSelectedListener {
        fun onDetailDateSelected(year: Int, month: Int, day: Int, hour: Int, minute: Int)
    }
}
