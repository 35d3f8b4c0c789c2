/*
 * For a broadcast with a "Uri" string extra, as sent by BitmapUtils.refreshAlbum, asks the media
 * scanner to scan that Uri and shows a long toast.
 */
package com.zhy.qianyan.shorthand.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class MyBroadcastReceiver extends BroadcastReceiver {

    public static String REFRESH_ALBUM = "REFRESH_ALBUM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri imageUri = Uri.parse(intent.getStringExtra("Uri"));
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
        Toast.makeText(context, "已保存至相册", Toast.LENGTH_LONG).show();
        // Unregisters after one broadcast, so the receiver must have been registered dynamically
        // on this context.
        context.unregisterReceiver(this);
    }
}
