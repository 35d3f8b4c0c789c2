/*
 * Holds extension helpers for converting money between a Long in hundredths and a decimal string,
 * zero-padding day and month numbers, hiding the soft keyboard, and mapping weather codes to
 * drawables.
 */
package com.zhy.qianyan.shorthand.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import com.zhy.qianyan.shorthand.R

/**
 * Inserts a decimal point two digits from the right, padding short values: 5 gives "0.05", 42
 * gives "0.42", 1234 gives "12.34".
 */
fun Long.toRMB(): String {
    val item = this.toString()
    return when (item.length) {
        1 -> {
            "0.0$item"
        }
        2 -> {
            "0.$item"
        }
        else -> {
            "${item.substring(0, item.length - 2)}.${item.substring(item.length - 2)}"
        }
    }
}

/**
 * Parses a decimal string into hundredths: "12" gives 1200, "12.3" gives 1200 + 30 = 1230, "12.34"
 * gives 1234, and "12." gives 1200. An empty string gives 0.
 */
fun String.toRMB(): Long {
    if (this.isEmpty()) return 0
    val index = indexOf(".")
    if (index == -1) return this.toInt() * 100L
    return if (index != this.length - 1) {
        val rmb1 = this.substring(0, index).toInt() * 100L
        val c = this.substring(index + 1)
        val rmb2 = if (c.length == 1) {
            c.toInt() * 10L
        } else {
            c.toInt().toLong()
        }
        rmb1 + rmb2
    } else {
        this.substring(0, index).toInt() * 100L
    }
}

/**
 * Pads single digits for dates, e.g. 7 gives "07".
 */
fun Int.getMonthOrDayStr(): String = if (this < 10) "0$this" else "$this"

/**
 * Focus is cleared first, then the keyboard is hidden using this view's window token.
 */
fun View.hideSoftInput() {
    this.clearFocus()
    val immManager = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    immManager.hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * Codes 1 to 22 map to the drawable with the same number; any other value falls back to weather_0.
 */
@DrawableRes
fun Int.getWeather(): Int {
    return when (this) {
        1 -> R.mipmap.weather_1
        2 -> R.mipmap.weather_2
        3 -> R.mipmap.weather_3
        4 -> R.mipmap.weather_4
        5 -> R.mipmap.weather_5
        6 -> R.mipmap.weather_6
        7 -> R.mipmap.weather_7
        8 -> R.mipmap.weather_8
        9 -> R.mipmap.weather_9
        10 -> R.mipmap.weather_10
        11 -> R.mipmap.weather_11
        12 -> R.mipmap.weather_12
        13 -> R.mipmap.weather_13
        14 -> R.mipmap.weather_14
        15 -> R.mipmap.weather_15
        16 -> R.mipmap.weather_16
        17 -> R.mipmap.weather_17
        18 -> R.mipmap.weather_18
        19 -> R.mipmap.weather_19
        20 -> R.mipmap.weather_20
        21 -> R.mipmap.weather_21
        22 -> R.mipmap.weather_22
        else -> R.mipmap.weather_0
    }
}
