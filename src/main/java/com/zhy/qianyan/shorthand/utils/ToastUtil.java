/*
 * Shows a message in a centered toast built from the custom_center_toast layout, whose tvToast
 * view holds the text. The int overloads first turn a string resource id into text, and all four
 * public methods end in showToast with their duration.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.qianyan.shorthand.R;

/**
 * Toast统一管理类
 *
 */
public class ToastUtil {

	/**
	 * 短时间显示Toast
	 */
	public static void showShort(Context context, int message) {
		showToast(context, context.getResources().getText(message).toString(), 2000);
	}
	
	/**
	 * 短时间显示Toast
	 */
	public static void showShort(Context context, String message) {
		showToast(context, message, 2000);
	}

	/**
	 * 长时间显示Toast
	 */
	public static void showLong(Context context, int message) {
		showToast(context, context.getResources().getText(message).toString(), Toast.LENGTH_LONG);
	}

	/**
	 * 长时间显示Toast
	 */
	public static void showLong(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, String s, int duration) {

		// A null context shows nothing and returns quietly.
		if (context == null) {
			return;
		}

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so this view becomes the toast's whole content.
		View toastView = inflater.inflate(R.layout.custom_center_toast, null);
		TextView tvMessage = toastView.findViewById(R.id.tvToast);
		tvMessage.setText(s);
		toast.setView(toastView);
		toast.setDuration(duration);
		toast.show();
	}

}
