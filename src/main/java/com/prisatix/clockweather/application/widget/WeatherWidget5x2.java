/*
 * Widget provider for the 5x2 layout that draws nothing itself: each update request starts
 * WeatherUpdateService5x2, and disabling the last instance stops it.
 */
package com.prisatix.clockweather.application.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * 5*2桌面插件，界面由WeatherUpdateService5x2刷新
 */
public class WeatherWidget5x2 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Starting a service that is already running only delivers another start, so repeated
		// updates do not create a second instance.
		context.startService(new Intent(context, WeatherUpdateService5x2.class));
	}

	/** 最后一个插件被移除时停止服务 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		context.stopService(new Intent(context, WeatherUpdateService5x2.class));
	}
}
