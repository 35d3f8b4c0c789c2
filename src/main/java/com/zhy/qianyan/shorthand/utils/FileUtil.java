package com.zhy.qianyan.shorthand.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 文件是否存在，路径为空时返回false
     */
    public static boolean doesExisted(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 文件长度（字节），不存在时为0
     */
    public static long getFileLength(String path) {
        return new File(path).length();
    }

    /**
     * 复制文件到目标路径，成功返回true
     */
    public static boolean saveFile(File source, String targetPath) {
        try (java.io.InputStream in = new java.io.FileInputStream(source);
             java.io.OutputStream out = new java.io.FileOutputStream(targetPath)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通知相册刷新，新保存的图片可在相册中看到
     */
    public static void remindAlbumRefresh(android.content.Context context, String path) {
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                android.net.Uri.fromFile(new File(path))));
    }
}
