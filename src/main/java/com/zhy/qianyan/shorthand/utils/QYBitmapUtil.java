/*
 * Creates ARGB bitmaps, sizes views through ScreenUtils, and writes bitmaps to a file.
 */
package com.zhy.qianyan.shorthand.utils;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片与控件尺寸工具类
 */
public class QYBitmapUtil {

    /**
     * 内存不足时返回null
     */
    public static Bitmap createBitmap(int width, int height) {
        try {
            // ARGB_8888 uses 4 bytes per pixel; for example, 1080 x 1920 needs about 8.3 MB, which
            // is why OutOfMemoryError is caught.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static void setViewWidth(View view, int width) {
        ScreenUtils.setViewWidth(view, width);
    }

    public static void setViewHeight(View view, int height) {
        ScreenUtils.setViewHeight(view, height);
    }

    /**
     * Takes the height before the width.
     */
    public static void setViewLay(View view, int height, int width) {
        ScreenUtils.setViewHeight(view, height);
        ScreenUtils.setViewWidth(view, width);
    }

    public static void saveBitmapToSD(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a lowercase .png ending gives PNG; any other path is saved as JPEG at quality
            // 100.
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
