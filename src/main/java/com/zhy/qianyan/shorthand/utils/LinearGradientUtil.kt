package com.zhy.qianyan.shorthand.utils

import android.graphics.Color

class LinearGradientUtil(private val startColor: Int, private val endColor: Int) {

    //radio 小数0-1
    fun getColor(radio: Float): Int {
        val sr = Color.red(startColor)
        val sb = Color.blue(startColor)
        val sg = Color.green(startColor)
        val er = Color.red(endColor)
        val eb = Color.blue(endColor)
        val r = 255
        val g = (sg + ((Color.green(endColor) - sg) * radio + 0.5)).toInt()
        val b = (sb + ((eb - sb) * radio + 0.5)).toInt()
        val red = (sr + ((er - sr) * radio + 0.5)).toInt()
        return Color.argb(r, red, g, b)
    }

}
