/*
 * Handles a pushed custom message. Type 2 is passed on as an app broadcast for MainActivity; any
 * other type becomes a system notification that opens WebPageActivity with the message value,
 * unless notifications are turned off. MessageUtil splits the message into type and value.
 */
package com.prisatix.clockweather.application.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.WebPageActivity;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.threemobileweather.R;

/**
 * 接收推送的自定义消息（"类型#值"）：类型2通知MainActivity检查更新，其它类型在通知栏显示，点击打开消息的网页
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (MessageUtil.getPushType(message) == 2) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_TYPE, 2);
			// Sent as an ordinary broadcast, so only a receiver registered for this action gets
			// it.
			context.sendBroadcast(msgIntent);
		} else if (!"0".equals(SettingManager.getInstance(context).readSetting("onOff", " "))) {
			// 更多页的消息通知开关没关
			NotificationFactory.showSystemNotification(context, WebPageActivity.class,
					context.getString(R.string.receiving_message), R.drawable.icon,
					context.getString(R.string.app_name), intent.getStringExtra(JPushInterface.EXTRA_TITLE),
					MessageUtil.getPushValue(message));
		}
	}
}
