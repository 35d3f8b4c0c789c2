package com.zyyoona7.picker.listener;

import java.util.Date;

/**
 * Stands in for WheelPicker's OnDateSelectedListener (not served): told the picked date (month 1..12).
 */
public interface OnDateSelectedListener {
    void onDateSelected(int year, int month, int day, Date date);
}
