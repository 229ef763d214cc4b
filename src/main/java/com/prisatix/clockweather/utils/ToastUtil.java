/*
 * Shows a toast from any thread. On the main thread it is shown at once; on any other thread the
 * call is posted to a Handler on the main looper, because toasts need a Looper thread.
 */
package com.prisatix.clockweather.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(final Context context, final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
