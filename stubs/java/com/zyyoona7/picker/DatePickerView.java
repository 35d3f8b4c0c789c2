package com.zyyoona7.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zyyoona7.wheel.formatter.IntTextFormatter;

import com.zyyoona7.picker.listener.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Stands in for WheelPicker's DatePickerView (not served): a year wheel and a month wheel (platform
 * NumberPickers) with the members the app calls. The year wheel lists years from setYearRange, the
 * month wheel 1..12; selectedYear/selectedMonth read them. setDateRange/setSelectedDate (the full date
 * picker) show a day wheel too, and a listener hears every change.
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
    private final NumberPicker mDay;
    private OnDateSelectedListener mListener;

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
        mDay = new NumberPicker(context);
        mDay.setMinValue(1);
        mDay.setMaxValue(31);
        mDay.setVisibility(GONE);
        addView(mDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        NumberPicker.OnValueChangeListener change = (picker, oldVal, newVal) -> onChanged();
        mYear.setOnValueChangedListener(change);
        mMonth.setOnValueChangedListener(change);
        mDay.setOnValueChangedListener(change);
        // a year-only picker (as the year dialog's layout asks) hides the month wheel
        if (attrs != null && !attrs.getAttributeBooleanValue(null, "showMonth", true)) {
            mMonth.setVisibility(GONE);
        }
    }

    private void onChanged() {
        Calendar c = Calendar.getInstance();
        c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (mListener != null) {
            c.set(Calendar.DAY_OF_MONTH, mDay.getValue());
            mListener.onDateSelected(getSelectedYear(), getSelectedMonth(), getSelectedDay(), c.getTime());
        }
    }

    public void setDateRange(Date start, Date end) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        int from = c.get(Calendar.YEAR);
        c.setTime(end);
        mYear.setYearRange(from, c.get(Calendar.YEAR));
        mDay.setVisibility(VISIBLE);
    }

    public void setSelectedDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        mYear.setValue(c.get(Calendar.YEAR));
        mMonth.setValue(c.get(Calendar.MONTH) + 1);
        mDay.setVisibility(VISIBLE);
        onChanged();
        mDay.setValue(c.get(Calendar.DAY_OF_MONTH));
        onChanged();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public int getSelectedDay() { return mDay.getValue(); }

    public YearWheelView getWheelYearView() { return mYear; }

    public MonthWheelView getWheelMonthView() { return mMonth; }

    public int getSelectedYear() { return mYear.getValue(); }

    public int getSelectedMonth() { return mMonth.getValue(); }

    /**
     * Does nothing in this stub, as does setTypeface below; in WheelPicker both are passed on to
     * the wheels and change how they draw their text.
     */
    public void setRefractRatio(float ratio) { }

    public void setTypeface(Typeface typeface, boolean isBoldForSelectedItem) { }

    public void setYearTextFormatter(final IntTextFormatter formatter) {
        mYear.setFormatter(formatter::formatText);
    }

    public void setMonthTextFormatter(final IntTextFormatter formatter) {
        mMonth.setFormatter(formatter::formatText);
    }
}
