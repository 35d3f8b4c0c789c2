/*
 * Shows a bottom-sheet year wheel and hands the chosen year to the listener on confirm. The wheel
 * spans 2011 to the current calendar year and starts on the current year. Cancel closes the dialog
 * without a callback.
 */
package com.zhy.qianyan.shorthand.bill.view

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zhy.qianyan.shorthand.R
import com.zyyoona7.picker.DatePickerView
import com.zyyoona7.wheel.formatter.IntTextFormatter
import java.util.Calendar

/**
 * 年份选择
 */
class PickerYearDialog (private val context: Context, private val listener: OnYearPickerSelectedListener) {
    interface OnYearPickerSelectedListener {
        fun onYearSelected(year: Int)
    }

    fun show() {
        val dialog = BottomSheetDialog(context, R.style.BottomDialogTheme)
        dialog.setContentView(R.layout.dialog_picker_year)
        // This is read on each show, so it sets both the upper bound and the default. The wheel
        // holds currentYear - 2010 entries.
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        val datePickerView = dialog.findViewById<DatePickerView>(R.id.datePickerView)
        if (datePickerView != null) {
            datePickerView.wheelYearView.apply {
                setYearRange(2011, currentYear)
                setSelectedYearRange(2011, currentYear)
                setSelectedYear(currentYear) // 当前年
            }
            datePickerView.apply {
                setRefractRatio(0.9f) // 弧度
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), true) // 字体样式
                // A year N is drawn as N年.
                setYearTextFormatter(IntTextFormatter("%d年")) // TextFormatter
            }
        }

        // listener
        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener {
            // If the layout has no picker, confirm still reports the current year.
            val year = if (datePickerView != null) datePickerView.selectedYear else currentYear
            listener.onYearSelected(year)
            dialog.dismiss()
        }
        dialog.show()
    }
}
