/*
 * Converts between the current time, yyyyMMdd integers, Date objects and display strings, and
 * turns yyyy-MM-dd HH:mm:ss timestamps into relative or short labels. Each call builds its own
 * SimpleDateFormat with the default locale, so no formatter state is shared between calls or
 * threads. The yyyyMMdd integer is the common key: getDate, getCalendar, getWeek and the diary
 * helpers convert into and out of it. Where a string is parsed, failures are caught and replaced
 * by a fallback, usually the raw input, the current date or a fixed label, instead of being
 * thrown.
 */
package com.zhy.qianyan.shorthand.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object CalendarUtil {

    fun getYear(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.YEAR)
    }

    fun getMonth(): Int {
        val c = Calendar.getInstance()
        // Calendar.MONTH counts from 0 for January, so 1 is added to give 1–12.
        return c.get(Calendar.MONTH) + 1
    }

    fun getDay(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Encodes today as the number yyyyMMdd, so later days compare as larger integers; getDate(Int)
     * reads the same encoding back.
     */
    fun getNowDate(): Int {
        val dateStrFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return dateStrFormat.format(Date()).toInt()
    }

    fun getNowDateTime(): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    }

    fun getCalendar(date: Int): Calendar {
        val date1 = getDate(date)
        val calendar = Calendar.getInstance()
        calendar.time = date1
        return calendar
    }

    /**
     * On ParseException this logs and returns the current moment, so bad input silently means
     * today. Default lenient parsing rolls out-of-range fields over instead of failing, e.g. month
     * 13 becomes January of the next year.
     */
    fun getDate(date: Int): Date {
        val dateStrFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return try {
            dateStrFormat.parse("$date")
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    fun getDate(date: Date): Int {
        return SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date).toInt()
    }

    fun getDate2(date: Date): String {
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateStrFormat.format(date)
    }

    /**
     * Goes through getDate(Int), so an unparsable number renders as today's date in the Chinese
     * year-month-day form.
     */
    fun getDate3(date: Int): String {
        val d = getDate(date)
        val dateStrFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        return dateStrFormat.format(d)
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 indexes the
     * array, which starts at Sunday.
     */
    fun getWeek(date: Int): String {
        val d = getCalendar(date)
        var day = d.get(Calendar.DAY_OF_WEEK) - 1
        if (day < 0) day = 0
        return arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[day]
    }

    /**
     * Builds a relative label for a past timestamp: under a day it gives whole hours or minutes
     * ago, from 24 hours on the full date, otherwise 刚刚. A parse failure returns the input
     * unchanged.
     */
    fun getTimeSpan(time: String): String {
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return try {
            // Now is formatted and reparsed so it loses its milliseconds, matching the second
            // precision of the input.
            val now = dateStrFormat.parse(dateStrFormat.format(Date()))!!
            val inputTime = dateStrFormat.parse(time)!!
            val diff = now.time - inputTime.time
            // Splits diff into whole days, leftover hours and leftover minutes; e.g. 90 minutes
            // (5,400,000 ms) gives days 0, hours 1, minutes 90 - 60 = 30, so the label is 1小时前 and
            // the minutes are dropped.
            val days = diff / (1000 * 60 * 60 * 24)
            val hours = diff / (1000 * 60 * 60) - 24 * days
            val minutes = diff / (1000 * 60) - 24 * days * 60 - 60 * hours
            val sb = StringBuffer()
            if (days > 0) {
                sb.append(SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(inputTime))
            } else if (hours > 0) {
                sb.append(hours).append("小时前")
            } else if (minutes > 0) {
                sb.append(minutes).append("分钟前")
            } else {
                // Reached under one minute, and also for future times, where diff is negative.
                sb.append("刚刚")
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            time
        }
    }

    /**
     * days counts full 24-hour periods elapsed, not calendar days, so a time 20 hours ago still
     * shows as HH:mm, and 1 means 24 to 48 hours ago.
     */
    fun getTimeSpan2(time: String): String {
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return try {
            val now = dateStrFormat.parse(dateStrFormat.format(Date()))!!
            val inputTime = dateStrFormat.parse(time)!!
            val diff = now.time - inputTime.time
            val days = diff / (1000 * 60 * 60 * 24)
            val hours = diff / (1000 * 60 * 60) - 24 * days
            val minutes = diff / (1000 * 60) - 24 * days * 60 - 60 * hours
            val sb = StringBuffer()
            when {
                days == 0L -> sb.append(
                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(inputTime)
                )
                days == 1L -> sb.append("昨天")
                // Covers 2 to 7 elapsed days, naming the weekday through a yyyyMMdd round trip via
                // getDate(Date) and getWeek.
                days <= 7L -> sb.append(getWeek(getDate(inputTime)))
                else -> sb.append(
                        SimpleDateFormat("MM-dd", Locale.getDefault()).format(inputTime)
                )
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            time
        }
    }

    /**
     * Within 24 hours this shows only the time, otherwise month, day and time, adding the year
     * when it differs from the current one.
     */
    fun getGiftReceiverTime(time: String): String {
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return try {
            val now = dateStrFormat.parse(dateStrFormat.format(Date()))!!
            val inputTime = dateStrFormat.parse(time)!!
            val diff = now.time - inputTime.time
            val days = diff / (1000 * 60 * 60 * 24)
            val hours = diff / (1000 * 60 * 60) - 24 * days
            val minutes = diff / (1000 * 60) - 24 * days * 60 - 60 * hours
            val sb = StringBuffer()
            when {
                days == 0L -> sb.append(
                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(inputTime)
                )
                // Date.year is the deprecated year-minus-1900 field; comparing it on both dates is
                // enough to test for the same calendar year.
                inputTime.year == now.year -> sb.append(
                        SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(inputTime)
                )
                else -> sb.append(
                        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(inputTime)
                )
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            time
        }
    }

    /**
     * Buckets elapsed time into activity labels; parse failures and anything 30 days or older give
     * 30天内活跃.
     */
    fun getUserActiveTime(time: String): String {
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return try {
            val now = dateStrFormat.parse(dateStrFormat.format(Date()))!!
            val inputTime = dateStrFormat.parse(time)!!
            val diff = now.time - inputTime.time
            when {
                diff < 30 * 60 * 1000 -> "刚刚活跃"
                // Exactly 60 minutes falls here, since this range is inclusive and the next one
                // starts one millisecond later.
                diff in (30 * 60 * 1000)..(60 * 60 * 1000) -> "1小时内活跃"
                diff in (60 * 60 * 1000 + 1) until (24 * 60 * 60 * 1000) -> {
                    // Takes the floor of the hours, e.g. 12,600,000 ms (3.5 h) gives 3小时内活跃.
                    val hour = kotlin.math.floor(diff / (60 * 60 * 1000.0)).toInt()
                    "${hour}小时内活跃"
                }
                // The 30-day bound uses a Long literal because 2,592,000,000 ms exceeds Int range;
                // the one-day product 86,400,000 still fits in Int.
                diff >= 24 * 60 * 60 * 1000 && diff < 30L * 24 * 60 * 60 * 1000 -> {
                    val day = kotlin.math.floor(diff / (24 * 60 * 60 * 1000.0)).toInt()
                    "${day}天内活跃"
                }
                else -> "30天内活跃"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "30天内活跃"
        }
    }

    /**
     * Null gives an empty string and an unparsable string is returned as is. The output keeps
     * year, month and time but drops the day, which getDiaryDay supplies.
     */
    fun getDiaryTime(time: String?): String {
        time ?: return ""
        var res = time
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            val date = dateStrFormat.parse(time)
            res = StringBuffer().append(
                    SimpleDateFormat(
                            "yyyy年MM月 HH:mm", Locale.getDefault()
                    ).format(date)
            ).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    fun getDiaryDay(time: String?): String {
        time ?: return ""
        var res = time
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            val date = dateStrFormat.parse(time)
            res = StringBuffer().append(
                SimpleDateFormat("dd", Locale.getDefault()).format(date)
            ).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * Converts through a yyyyMMdd integer so getWeek can reparse it into a Calendar.
     */
    fun getDiaryWeek(time: String?): String {
        time ?: return ""
        var res = time
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            val date = dateStrFormat.parse(time)
            res = getWeek(
                SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date).toInt()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * The yyyy-MM-dd pattern truncates both dates to midnight, so yesterday's date gives one day
     * of ms and true. Today's date gives 0 and false, as do later dates and unparsable input.
     */
    fun getIntervalTime(time: String): Boolean {
        val dateStrFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return try {
            val now = dateStrFormat.parse(dateStrFormat.format(Date()))!!
            val inputTime = dateStrFormat.parse(time)!!
            val diff = now.time - inputTime.time
            diff >= 1 * 24 * 60 * 60 * 1000
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

}
