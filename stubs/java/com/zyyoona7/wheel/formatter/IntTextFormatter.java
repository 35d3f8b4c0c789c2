package com.zyyoona7.wheel.formatter;

/** Stands in for WheelPicker's IntTextFormatter (not served): formats a wheel's int, e.g. "%d年". */
public class IntTextFormatter {
    private final String mFormat;

    public IntTextFormatter(String format) {
        mFormat = format;
    }

    public String formatText(int value) {
        return String.format(mFormat, value);
    }
}
