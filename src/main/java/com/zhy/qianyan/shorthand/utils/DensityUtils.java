/*
 * Converts dp and sp to pixels using the display density or the font-scaled density and rounds the
 * result. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;

/**
 * dp、sp与px换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
