/*
 * Small file helpers: existence and length checks, a stream copy, and telling the gallery about a
 * saved image. remindAlbumRefresh registers a fresh MyBroadcastReceiver for its own action, then
 * broadcasts that action with the file's URI and name.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.zhy.qianyan.shorthand.receiver.MyBroadcastReceiver;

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
        // File.length returns 0 for a missing file, so a missing file and an empty file look the
        // same.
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
            // Copies in 4 KB chunks until read returns -1; for example, a 10000-byte file may take
            // three writes of 4096, 4096 and 1808 bytes.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            // On failure, a partly written target is left in place and false is returned.
            return false;
        }
    }

    /**
     * 通知相册刷新，新保存的图片可在相册中看到
     */
    public static void remindAlbumRefresh(android.content.Context context, String path) {
        // MyBroadcastReceiver scans the file, says so and unregisters itself, so it is registered for each refresh
        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter(MyBroadcastReceiver.REFRESH_ALBUM);
        // RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the two-argument
        // registerReceiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // the file already sits in the album folder: the scan the receiver asks for adds it (no second copy)
        android.content.Intent updateAlbum = new android.content.Intent(MyBroadcastReceiver.REFRESH_ALBUM);
        updateAlbum.putExtra("Uri", android.net.Uri.fromFile(new File(path)).toString());
        updateAlbum.putExtra("fileName", new File(path).getName());
        // Sent after registering, so the receiver that was just added is in place to get it.
        context.sendBroadcast(updateAlbum);
    }
}
