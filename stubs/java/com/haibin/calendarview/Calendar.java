package com.haibin.calendarview;

/**
 * Stands in for the day bean of the haibin CalendarView library (not served): year, month (1..12), day,
 * and toString() as yyyyMMdd, the key setSchemeDate's map uses.
 */
public class Calendar {
    private int year;
    private int month;
    private int day;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }

    @Override
    public String toString() {
        return year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
    }
}
