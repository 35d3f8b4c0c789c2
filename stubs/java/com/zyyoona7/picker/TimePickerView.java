package com.zyyoona7.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stands in for WheelPicker's TimePickerView (not served): an hour wheel (0..23, its range can be
 * narrowed) and a minute wheel (0..59), platform NumberPickers, with the members the app calls.
 */
public class TimePickerView extends LinearLayout {
    /** The hour wheel. */
    public static class HourWheelView extends NumberPicker {
        public HourWheelView(Context context) {
            super(context);
            setMinValue(0);
            setMaxValue(23);
        }

        public void setSelectedHour(int hour) {
            setValue(hour);
        }

        public void setSelectedHourRange(int min, int max) {
            setMinValue(min);
            setMaxValue(max);
        }
    }

    /** The minute wheel. */
    public static class MinuteWheelView extends NumberPicker {
        public MinuteWheelView(Context context) {
            super(context);
            setMinValue(0);
            setMaxValue(59);
        }

        public void setSelectedMinute(int minute) {
            setValue(minute);
        }
    }

    private final HourWheelView mHour;
    private final MinuteWheelView mMinute;

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mHour = new HourWheelView(context);
        mMinute = new MinuteWheelView(context);
        addView(mHour, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mMinute, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public HourWheelView getWheelHourView() { return mHour; }

    public MinuteWheelView getWheelMinuteView() { return mMinute; }

    public int getSelectedHour() { return mHour.getValue(); }

    public int getSelectedMinute() { return mMinute.getValue(); }

    /**
     * Does nothing here, as does setTypeface below; WheelPicker applies both to its wheels' text.
     */
    public void setRefractRatio(float ratio) { }

    public void setTypeface(Typeface typeface, boolean isBoldForSelectedItem) { }
}
