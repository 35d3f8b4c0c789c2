/*
 * Stateless color helpers: two-digit hex formatting, "#rrggbb" parsing to "r,g,b" text or color
 * ints, channel splitting, and ARGB blending by a fraction.
 */
package com.zhy.qianyan.shorthand.utils;

import android.graphics.Color;

public class ColorUtil {
    /**
     * Gives two lowercase hex digits for 0 to 255, e.g. 10 gives "0a" and 255 gives "ff". Values
     * needing more digits, including every negative number, give "00".
     */
    public static String toHexString(int input) {
        String result = Integer.toHexString(input);
        if (result.length() == 1) {
            return "0" + result;
        } else if (result.length() == 2) {
            return result;
        } else {
            return "00";
        }
    }

    /**
     * 将#00ff00格式的颜色值转换为"r,g,b"字符串
     *
     * @param color
     * @return
     */
    public static String hexToRgb(String color) {
        // Reads the six characters after the first, so "#00ff00" gives "0,255,0". Input shorter
        // than 7 gives "0,0,0", and non-hex digits make parseInt throw NumberFormatException.
        if (StringUtils.isEmpty(color) || color.length() < 7) {
            return "0,0,0";
        }
        String red = color.substring(1, 3);
        String green = color.substring(3, 5);
        String blue = color.substring(5, 7);

        int redInt = Integer.parseInt(red, 16);
        int greenInt = Integer.parseInt(green, 16);
        int blueInt = Integer.parseInt(blue, 16);
        return redInt + "," + greenInt + "," + blueInt;
    }

    /**
     * 将字符串的颜色值格式化（-> #00ff00 <-），并且给颜色赋值
     *
     * @param color
     * @return
     */
    public static int parseColor(String color){
        // Short input falls back to black before Color.parseColor is tried, so a color name such
        // as "red" also yields black.
        if (StringUtils.isEmpty(color) || color.length() < 7) {
            return Color.BLACK;
        }
        int result;
        try {
            result = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            result = Color.BLACK;
        }
        return result;
    }

    /**
     * Alpha is dropped: 0xFF336699 gives [51, 102, 153].
     */
    public static int[] RGBColor(int color) {
        return new int[]{(color & 0xff0000) >> 16, (color & 0x00ff00) >> 8, (color & 0x0000ff)};
    }

    /**
     * Blends each ARGB channel linearly, truncating toward zero; fraction 0 gives startValue and 1
     * gives endValue. e.g. 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
     */
    public static int eval(float fraction, int startValue, int endValue) {
         int startA = (startValue >> 24) & 0xFF;
         int startR = (startValue >> 16) & 0xFF;
         int startG = (startValue >> 8) & 0xFF;
         int startB = startValue & 0xFF;
         int endA = (endValue >> 24) & 0xFF;
         int endR = (endValue >> 16) & 0xFF;
         int endG = (endValue >> 8) & 0xFF;
         int endB = endValue & 0xFF;
         return (startA + (int) (fraction * (endA - startA))) << 24 | (startR + (int) (fraction * (endR - startR))) << 16
                 | (startG + (int) (fraction * (endG - startG))) << 8 | (startB + (int) (fraction * (endB - startB)));
     }

    /**
     * 将整型的颜色值分解为ARGB四个值
     *
     * @param value
     * @return
     */
    public static int[] getArgb(int value) {
        // The order is A, R, G, B. For example, 0x80FF4020 gives [128, 255, 64, 32].
        return new int[]{value >>> 24, (value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF};
    }

}
