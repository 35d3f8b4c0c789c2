/*
 * Turns a custom push payload into a local reminder notification. processCustomPushMessage parses
 * the JSON, and only an opt of 1 leads to showRemindWriteDiaryNotification. That method re-parses
 * the same string for title and content, checks the user's reminder setting, and posts a
 * notification that opens MainActivity. On Android O and later it first registers a channel and
 * uses the platform builder; earlier versions use NotificationCompat with a high priority. Both
 * branches post under one fixed id, so a new reminder replaces one still shown.
 */
package com.zhy.qianyan.shorthand.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.main.activity.MainActivity;
import com.zhy.qianyan.shorthand.utils.SPUtils;
import com.zhy.qianyan.shorthand.utils.StringUtils;

import org.json.JSONObject;

public class NotificationManager {

    /**
     * Posting again under this id replaces the notification already shown.
     */
    public static final int NOTIFY_ID_REMIND_WRITE_DIARY = 1001;

    /**
     * Value of the "opt" field that selects the write-diary reminder.
     */
    public static final int CUSTOM_MESSAGE_WRITE_DIARY = 1;


    public static void processCustomPushMessage(Context context, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A missing opt reads as -1 and is ignored. Malformed JSON throws, is swallowed, and
            // shows nothing.
            int opt = jsonObject.optInt("opt", -1);
            if (opt == CUSTOM_MESSAGE_WRITE_DIARY) {
                showRemindWriteDiaryNotification(context, message);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 显示提醒写日记的通知
     * message：包含 opt、title、content 字段的JSON
     */
    private static void showRemindWriteDiaryNotification(Context context, String message) {
        // The setting defaults to false, so reminders stay off until the preference is stored as
        // true.
        if (SPUtils.getBoolean(context, "remind_write_diary", false) == false) {
            return;
        }
        if (StringUtils.isEmpty(message)) return;
        String title = "";
        String content = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            // getString throws when a key is absent. The exception is swallowed, the empty
            // defaults remain, and the check below then returns without posting.
            title = jsonObject.getString("title");
            content = jsonObject.getString("content");
        } catch (Exception ignore) {
        }
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(content)) return;
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reminders and
        // updates it in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Android O 也就是8.0以上的通知设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "channel_01";
            String name = "qianyanshorthand_app_01";
            NotificationChannel notificationChannel = new NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_LOW); // 设置通知的重要程度
            // The importance is raised to high before createNotificationChannel, so the channel is
            // registered with high importance instead of the low value passed to the constructor.
            notificationChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH); //设置可以提醒
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(context, "channel_01")
                    .setCategory(Notification.CATEGORY_MESSAGE).setSmallIcon(R.mipmap.logo)
                    .setContentTitle(title).setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setChannelId(id)
                    .build();
            manager.notify(NOTIFY_ID_REMIND_WRITE_DIARY, notification);
        } else {
            // Before O there are no channels, so this builder takes only the context and sets
            // priority directly.
            Notification notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content)
                    .setSmallIcon(R.mipmap.logo)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .build();
            manager.notify(NOTIFY_ID_REMIND_WRITE_DIARY, notification);
        }
    }
}
