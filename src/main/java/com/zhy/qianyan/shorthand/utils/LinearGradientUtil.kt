/*
 * Interpolates each RGB channel linearly between the start and end colours by a ratio. The result
 * is always fully opaque, and both input alphas are ignored.
 */
package com.zhy.qianyan.shorthand.utils

import android.graphics.Color

class LinearGradientUtil(private val startColor: Int, private val endColor: Int) {

    //ratio 小数0-1
    fun getColor(ratio: Float): Int {
        val sr = Color.red(startColor)
        val sb = Color.blue(startColor)
        val sg = Color.green(startColor)
        val er = Color.red(endColor)
        val eb = Color.blue(endColor)
        val alpha = 255
        // Adding 0.5 before truncating rounds to the nearest value, e.g. green 0 to 255 at ratio
        // 0.5 gives 127.5 + 0.5, so 128.
        val g = (sg + ((Color.green(endColor) - sg) * ratio + 0.5)).toInt()
        val b = (sb + ((eb - sb) * ratio + 0.5)).toInt()
        val red = (sr + ((er - sr) * ratio + 0.5)).toInt()
        return Color.argb(alpha, red, g, b)
    }

}
