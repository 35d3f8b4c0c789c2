package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

/**
 * Stands in for the haibin CalendarView widget (not served): a month grid (or, with
 * app:calendar_show_mode="only_week_view", the week of the selected day) of day cells. Days in the
 * scheme map get a mark (coloured background, description "有日记"), the selected day shows selected,
 * days past the range cannot be chosen. Paging a month selects its first day (today in the current
 * month) as the library's default mode does; listeners hear the month change, then the selection.
 */
public class CalendarView extends LinearLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final boolean mWeekOnly;
    private final java.util.Calendar mToday = java.util.Calendar.getInstance();
    private int mMinKey = 19000101, mMaxKey = 21001231;
    private int mYear, mMonth, mSelYear, mSelMonth, mSelDay;
    private int mSelections;
    private Map<String, Calendar> mSchemes = Collections.emptyMap();
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{context.getResources()
                .getIdentifier("calendar_show_mode", "attr", context.getPackageName())});
        mWeekOnly = a.getInt(0, 0) == 1;
        a.recycle();
        mYear = mSelYear = getCurYear();
        mMonth = mSelMonth = getCurMonth();
        mSelDay = getCurDay();
        render();
    }

    public int getCurYear() { return mToday.get(java.util.Calendar.YEAR); }

    public int getCurMonth() { return mToday.get(java.util.Calendar.MONTH) + 1; }

    public int getCurDay() { return mToday.get(java.util.Calendar.DAY_OF_MONTH); }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        mMinKey = key(minYear, minMonth, minDay);
        mMaxKey = key(maxYear, maxMonth, maxDay);
        render();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { mMonthChangeListener = listener; }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { mSelectListener = listener; }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes == null ? Collections.<String, Calendar>emptyMap() : schemes;
        render();
    }

    public void scrollToCalendar(int year, int month, int day) {
        int k = key(year, month, day);
        if (k < mMinKey || k > mMaxKey) return;
        boolean monthChanged = year != mYear || month != mMonth;
        mYear = year;
        mMonth = month;
        if (monthChanged && mMonthChangeListener != null) mMonthChangeListener.onMonthChange(year, month);
        select(year, month, day, false);
    }

    /**
     * Both paging calls ignore smoothScroll and always jump to the month at once, whereas the
     * library animates its pager when smoothScroll is true.
     */
    public void scrollToPre(boolean smoothScroll) { page(-1); }

    public void scrollToNext(boolean smoothScroll) { page(1); }

    private void page(int delta) {
        int y = mYear, m = mMonth + delta;
        if (m < 1) { m = 12; y--; }
        if (m > 12) { m = 1; y++; }
        if (key(y, m, daysIn(y, m)) < mMinKey || key(y, m, 1) > mMaxKey) return;
        mYear = y;
        mMonth = m;
        int before = mSelections;
        render();
        if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(y, m);
        // the listener may already have chosen a day of the new month
        if (before == mSelections) {
            int d = (y == getCurYear() && m == getCurMonth()) ? getCurDay() : 1;
            while (key(y, m, d) < mMinKey) d++;
            select(y, m, d, false);
        }
    }

    private void select(int year, int month, int day, boolean isClick) {
        mSelections++;
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
        render();
        if (mSelectListener != null) mSelectListener.onCalendarSelect(calendar(year, month, day), isClick);
    }

    private void render() {
        removeAllViews();
        java.util.Calendar c = java.util.Calendar.getInstance();
        int y = mWeekOnly ? mSelYear : mYear, m = mWeekOnly ? mSelMonth : mMonth;
        c.clear();
        c.set(y, m - 1, mWeekOnly ? mSelDay : 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        int rows = mWeekOnly ? 1 : 6;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int i = 0; i < 7; i++) {
                row.addView(cell(c, m), new LayoutParams(0, dp(36), 1f));
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (!mWeekOnly && c.get(java.util.Calendar.MONTH) + 1 != m) break;
        }
    }

    private TextView cell(java.util.Calendar c, int shownMonth) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        final int y = c.get(java.util.Calendar.YEAR), m = c.get(java.util.Calendar.MONTH) + 1,
                d = c.get(java.util.Calendar.DAY_OF_MONTH);
        if (!mWeekOnly && m != shownMonth) return tv;
        tv.setText(String.valueOf(d));
        final int k = key(y, m, d);
        boolean inRange = k >= mMinKey && k <= mMaxKey;
        tv.setTextColor(inRange ? Color.parseColor("#333333") : Color.parseColor("#CCCCCC"));
        if (mSchemes.containsKey(calendar(y, m, d).toString())) {
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(Color.parseColor("#FFE7A3"));
            tv.setBackground(mark);
            tv.setContentDescription("有日记");
        }
        tv.setSelected(y == mSelYear && m == mSelMonth && d == mSelDay);
        if (tv.isSelected()) tv.setTextColor(Color.parseColor("#FF6A6A"));
        tv.setOnClickListener(v -> {
            if (k < mMinKey || k > mMaxKey) {
                if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(calendar(y, m, d));
                return;
            }
            if (mWeekOnly && (y != mYear || m != mMonth)) {
                mYear = y;
                mMonth = m;
                if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(y, m);
            }
            select(y, m, d, true);
        });
        return tv;
    }

    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    private static int key(int y, int m, int d) { return y * 10000 + m * 100 + d; }

    private static int daysIn(int y, int m) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }
}
