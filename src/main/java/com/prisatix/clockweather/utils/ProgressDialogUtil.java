/*
 * Keeps at most one ProgressDialog in a static field. showDialog closes any current dialog before
 * creating the next one, and dismissDialog clears the field even if dismissing throws, so the next
 * show starts fresh.
 */
package com.prisatix.clockweather.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度框
 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void showDialog(Context context, String msg) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
