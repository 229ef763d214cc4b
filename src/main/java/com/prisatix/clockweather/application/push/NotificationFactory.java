/*
 * Posts status-bar notifications in two styles through the legacy Notification constructor, each
 * playing the default sound and closing when tapped. showSystemNotification builds a standard
 * entry whose click opens a given activity with a "data" extra. showMyNotification fills a custom
 * RemoteViews layout from a MyNotificationData, which callers get from getMyNotificationData
 * because it is an inner class.
 */
package com.prisatix.clockweather.application.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.threemobileweather.R;

public class NotificationFactory {

	/**
	 * Holds the notification built by the latest showSystemNotification call; each call replaces
	 * it.
	 */
	public static Notification notification;
	/**
	 * Next id for showMyNotification, incremented after each post so entries stack instead of
	 * replacing one another.
	 */
	public static int notifyID = 1;

	/**
	 * @param context
	 *            上下文
	 * @param clickJumpActivity
	 *            点击后跳转的Activity
	 * @param topHindText
	 *            顶部显示的信息
	 * @param icon
	 *            通知栏图标
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param data
	 *            要传递的参数
	 */
	public static void showSystemNotification(Context context,
			Class<?> clickJumpActivity, String topHindText, int icon,
			String title, String content, String data) {
			
		if (context != null) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int notificationIcon = icon;
			CharSequence notificationTitle = topHindText;// 通知栏标题
			long when = System.currentTimeMillis();
			// The cast keeps the low 32 bits of the millisecond time. It serves as both request
			// code and notification id, so calls in different milliseconds get separate entries
			// and separate PendingIntents instead of FLAG_UPDATE_CURRENT rewriting an earlier
			// one's extra.
			int intTime = (int) when;

			notification = new Notification(notificationIcon, notificationTitle,
					when);
			notification.defaults = Notification.DEFAULT_SOUND;// 设置默认警示音
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消失

			// 加入我们设定的意图
			Intent intent = new Intent(context, clickJumpActivity);
			intent.putExtra("data", data);

			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					intTime, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, content,
					pendingIntent);

			// show the notification
			if (notification != null) {
				mNotificationManager.notify(intTime, notification);
			}
		}

	}

	public static MyNotificationData getMyNotificationData() {
		// MyNotificationData is a non-static inner class, so creating one needs an enclosing
		// NotificationFactory instance.
		NotificationFactory factory = new NotificationFactory();
		MyNotificationData myNotificationData = factory.new MyNotificationData();
		return myNotificationData;
	}

	public static void showMyNotification(Context context,
			MyNotificationData myNotificationData) {
		try {
			long when = System.currentTimeMillis();
			// Any exception in this block, such as from a null myNotificationData, is caught and
			// ignored, and no notification is posted.
			Notification notification = new Notification(
					myNotificationData.topHindImg,
					myNotificationData.topHindTxt, when); // 定义状态栏的图标
			notification.defaults = Notification.DEFAULT_SOUND;// 设置默认警示音
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消失
			notification.contentView = new RemoteViews(context
					.getPackageName(), R.layout.notification);
			notification.contentView.setImageViewResource(R.id.img,
					myNotificationData.notifyImage);// 发送不同的图片
			notification.contentView.setTextViewText(R.id.text1,
					myNotificationData.notifyText1);
			notification.contentView.setTextViewText(R.id.text2,
					myNotificationData.notifyText2);
			notification.contentView.setTextViewText(R.id.text3,
					myNotificationData.notifyText3);
			notification.contentView.setTextViewText(R.id.text4,
					myNotificationData.notifyText4);

			Intent intent = new Intent(context, MainActivity.class);
			// Request code 100 with no flags, so every custom notification gets the same
			// PendingIntent to MainActivity; clicks act only on the view with id linear.
			PendingIntent pIntent = PendingIntent.getActivity(context, 100,
					intent, 0);
			notification.contentView.setOnClickPendingIntent(R.id.linear,
					pIntent);

			NotificationManager nManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(notifyID++, notification);
		} catch (Exception e) {

		}
	}

	/**
	 * Fields are set by the caller: topHindImg and topHindTxt become the status-bar icon and
	 * ticker, notifyImage and notifyText1 to notifyText4 fill the custom layout.
	 */
	public class MyNotificationData {
		public int topHindImg;
		public String topHindTxt;
		public int notifyImage;
		public String notifyText1;
		public String notifyText2;
		public String notifyText3;
		public String notifyText4;
	}

}
