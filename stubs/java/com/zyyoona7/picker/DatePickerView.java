package com.zyyoona7.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zyyoona7.wheel.formatter.IntTextFormatter;

import java.util.Calendar;

/**
 * Stands in for WheelPicker's DatePickerView (not served): a year wheel and a month wheel (platform
 * NumberPickers) with the members the app calls. The year wheel lists years from setYearRange, the
 * month wheel 1..12; selectedYear/selectedMonth read them.
 */
public class DatePickerView extends LinearLayout {
    /** The year wheel. */
    public static class YearWheelView extends NumberPicker {
        public YearWheelView(Context context) {
            super(context);
        }

        public void setYearRange(int start, int end) {
            setMinValue(start);
            setMaxValue(end);
        }

        public void setSelectedYearRange(int start, int end) {
            setYearRange(start, end);
        }

        public void setSelectedYear(int year) {
            setValue(year);
        }
    }

    /** The month wheel. */
    public static class MonthWheelView extends NumberPicker {
        public MonthWheelView(Context context) {
            super(context);
            setMinValue(1);
            setMaxValue(12);
        }

        public void setSelectedMonth(int month) {
            setValue(month);
        }
    }

    private final YearWheelView mYear;
    private final MonthWheelView mMonth;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYear = new YearWheelView(context);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        mYear.setYearRange(year - 10, year);
        mYear.setValue(year);
        mMonth = new MonthWheelView(context);
        addView(mYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // a year-only picker (as the year dialog's layout asks) hides the month wheel
        if (attrs != null && !attrs.getAttributeBooleanValue(null, "showMonth", true)) {
            mMonth.setVisibility(GONE);
        }
    }

    public YearWheelView getWheelYearView() { return mYear; }

    public MonthWheelView getWheelMonthView() { return mMonth; }

    public int getSelectedYear() { return mYear.getValue(); }

    public int getSelectedMonth() { return mMonth.getValue(); }

    public void setRefractRatio(float ratio) { }

    public void setTypeface(Typeface typeface, boolean isBoldForSelectedItem) { }

    public void setYearTextFormatter(final IntTextFormatter formatter) {
        mYear.setFormatter(formatter::formatText);
    }

    public void setMonthTextFormatter(final IntTextFormatter formatter) {
        mMonth.setFormatter(formatter::formatText);
    }
}
