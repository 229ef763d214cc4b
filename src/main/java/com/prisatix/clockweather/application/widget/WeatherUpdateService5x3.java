/*
 * Keeps a 5x3 home-screen widget showing the clock, the date and the chosen city's weather. It
 * does this through one cached RemoteViews that every update changes and then pushes with
 * refurbishWidget. onCreate builds that view, makes the widget area open ShortCutActivity, and
 * registers the receiver for the refresh, weather and clear-hint broadcasts. Each onStartCommand
 * registers the time and date receiver and runs one time update and one weather update. A weather
 * update reads the saved city name, looks the city up and starts two background tasks, and each
 * task pushes the widget once its result parses. Both receivers are unregistered in onDestroy.
 */
package com.prisatix.clockweather.application.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.ShortCutActivity;
import com.prisatix.clockweather.application.manage.WeatherDataRequest;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.db.CityDB;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.threemobileweather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WeatherUpdateService5x3 extends Service {
	/**
	 * Handled by btnClickBroad like REFURBISH_BROADCAST_ACTION, but it reloads weather at once,
	 * with no network check and no toast.
	 */
	public static final String WEATHER_REFURBISH_BROADCAST_ACTION = "weather_refurbish_broadcast_action";
	/** 5*3屏幕窗口刷新广播 */
	public static final String REFURBISH_BROADCAST_ACTION = "REFURBISH_BROADCAST_ACTION";
	private String NO = "无";
	public static final String CLEAR_HINT_ACTION = "CLEAR_HINT_ACTION";

	/**
	 * 时钟样式
	 */
	private RemoteViews remoteViews;
	/**
	 * getTimeFormat returns one of these three; the AM and PM values mean 12-hour time and also
	 * tell which half of the day it is.
	 */
	private static final int TIME_FORMAT_24 = 0;// 24时制
	private static final int TIME_FORMAT_AM = 1;// am
	private static final int TIME_FORMAT_PM = 2;// pm

	/**
	 * updateWeather looks up mCurCity just before both weather tasks start, and their background
	 * steps read its number.
	 */
	private CityDB mCityDB;// 数据库操作
	private City mCurCity;// 选择城市

	/** 注册更新天气按钮广播 */
	private BroadcastReceiver btnClickBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The saved city name is checked before the action is looked at, so with none saved
			// every action, CLEAR_HINT_ACTION included, only shows the hint toast.
			String cityName = (String) SettingManager.getInstance(
					WeatherUpdateService5x3.this).readSetting("city_name", "");
			if (cityName == null || cityName.equals("")) {
				ToastUtil.showToast(context, getString(R.string.click_w_hind),
						Toast.LENGTH_LONG);
				return;
			}
			String action = intent.getAction();
			if (action.equals(REFURBISH_BROADCAST_ACTION)) {
				// Only the widget button's action checks the network first; with no connection it
				// toasts and leaves the widget unchanged.
				if (NetUtil.isNetConnected(WeatherUpdateService5x3.this)) {
					ToastUtil.showToast(context,
							getString(R.string.r_weather), Toast.LENGTH_LONG);
					updateWeather();
				} else {
					ToastUtil.showToast(WeatherUpdateService5x3.this,
							getString(R.string.please_check_the_network),
							Toast.LENGTH_LONG);
				}
			} else if (action.equals(WEATHER_REFURBISH_BROADCAST_ACTION)) {
				updateWeather();
			} else if (action.equals(CLEAR_HINT_ACTION)) {
				// This changes only the cached views. The widget shows the cleared hint after the
				// next refurbishWidget call.
				remoteViews.setTextViewText(R.id.txt_hind, "");
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("ABC启动service");
		// Built once per service instance and changed by every later update, so values set
		// earlier, such as city and temperature, go out again with each push until overwritten.
		remoteViews = new RemoteViews(getApplication().getPackageName(),
				R.layout.widget_layout_5x3);
		// 设置天气图标的PendingIntent
		PendingIntent WeatherIconHotAreaPI = PendingIntent.getActivity(this, 0,
				new Intent(this, ShortCutActivity.class), 0);
		// 设置点击图标对应的PendingIntent
		remoteViews.setOnClickPendingIntent(R.id.relativeWidget,
				WeatherIconHotAreaPI);

		// 注册设置更新界面的按钮
		Intent intent = new Intent(REFURBISH_BROADCAST_ACTION);
		// The button fires a broadcast with this action, which reaches btnClickBroad registered
		// just below; both must use the same action string.
		PendingIntent btnIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.btn_resu, btnIntent);
		registerBtnBroad();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The time receiver is registered on each start, while the button receiver is registered
		// once in onCreate; the clock and weather are then drawn at once rather than waiting for
		// the first minute tick.
		registerReceiver();
		updateTime();
		updateWeather();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 监听按钮点击的action
	 */
	private void registerBtnBroad() {
		IntentFilter updateIntent = new IntentFilter();
		updateIntent.addAction(REFURBISH_BROADCAST_ACTION);
		updateIntent.addAction(WEATHER_REFURBISH_BROADCAST_ACTION);
		updateIntent.addAction(CLEAR_HINT_ACTION);
		registerReceiver(btnClickBroad, updateIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 更新时间
	 */
	private void updateTime() {
		int timeFormat = getTimeFormat();
		// Starts from the 12-hour pattern and switches only for 24-hour time: at 14:05 the 24-hour
		// case shows 14:05 with an empty AM/PM label, while 12-hour shows 02:05 with PM.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm");
		if (timeFormat == TIME_FORMAT_24) {
			df = new SimpleDateFormat("HH:mm");
			remoteViews.setTextViewText(R.id.txtAmPm, "");
		}
		long systemTime = System.currentTimeMillis();
		String timeStr = df.format(new Date(systemTime));
		remoteViews.setTextViewText(R.id.txtSystemTime, timeStr);
		if (timeFormat == TIME_FORMAT_AM) {
			remoteViews.setTextViewText(R.id.txtAmPm, "AM");
		} else if (timeFormat == TIME_FORMAT_PM) {
			remoteViews.setTextViewText(R.id.txtAmPm, "PM");
		}

		// 设置公历
		String date = DateTimeUtil.getSystemDateTime("M月d日", systemTime);
		String week = DateTimeUtil.getSystemDateTime("E", systemTime);
		// With the pattern M月d日, March 5 gives 3月5日, followed by a space and the locale's short
		// weekday name.
		remoteViews.setTextViewText(R.id.txtDate, date + " " + week);

		// Pushes the whole cached view, so the latest weather texts are sent again along with the
		// time.
		refurbishWidget();
	}

	/**
	 * 更新天气信息，实时天气信息和五天天气信息分两步获取
	 */
	private void updateWeather() {
		String cityName = (String) SettingManager.getInstance(this).readSetting(
				"city_name", "");
		// Without a saved city the hint is shown and pushed, and no lookup or network request
		// starts.
		if (cityName == null || cityName.equals("")) {
			remoteViews.setTextViewText(R.id.txt_hind,
					getString(R.string.click_w_hind));
			refurbishWidget();
			return;
		}

		// Clears any earlier hint; the cleared text reaches the screen only with a later push,
		// such as one from a task whose result parses.
		remoteViews.setTextViewText(R.id.txt_hind, "");
		mCityDB = ClockWeatherApplication.getInstance().getCityDB();
		mCurCity = mCityDB.getCity(cityName);
		// The two tasks run independently, set different views and each push on their own, so the
		// widget can show one result before the other, or only one of them.
		new AsynRealTimeWeatherInfo().execute();
		new AsynSixDayWeatherInfo().execute();
	}

	private void refurbishWidget() {
		// Every placed instance of WeatherWidget5x3 gets this same view.
		ComponentName componentName = new ComponentName(getApplication(),
				WeatherWidget5x3.class);
		AppWidgetManager.getInstance(getApplication()).updateAppWidget(
				componentName, remoteViews);
	}

	/**
	 * 歧义处理，天气“小雨转中雨”我们取“小雨”
	 */
	private String parseWeather(String climate) {
		// Keeps the text before the first 转, or returns the input unchanged when there is none; a
		// value starting with 转 yields an empty string.
		if (climate.contains("转")) {
			return climate.split("转")[0];
		} else {
			return climate;
		}
	}

	/**
	 * 获取系统12或24时制
	 */
	private int getTimeFormat() {
		// TIME_12_24 is null when never set. Null and "24" mean 24-hour; any other value means
		// 12-hour, with AM or PM taken from the current time.
		String strTimeFormat = Settings.System.getString(
				getContentResolver(),
				Settings.System.TIME_12_24);
		if (strTimeFormat == null || strTimeFormat.equals("24")) {
			return TIME_FORMAT_24;
		} else {
			if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM)
				return TIME_FORMAT_AM;
			else
				return TIME_FORMAT_PM;
		}
	}

	private void registerReceiver() {
		// ACTION_TIME_TICK is delivered only to receivers registered at runtime like this one; it
		// arrives once a minute and drives the clock.
		IntentFilter updateIntent = new IntentFilter();
		updateIntent.addAction(MainActivity.UPDATE_WIDGET_WEATHER_ACTION);
		updateIntent.addAction(Intent.ACTION_TIME_TICK);
		updateIntent.addAction(Intent.ACTION_TIME_CHANGED);
		updateIntent.addAction(Intent.ACTION_DATE_CHANGED);
		updateIntent.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mTimePickerBroadcast, updateIntent);
	}

	private BroadcastReceiver mTimePickerBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UPDATE_WIDGET_WEATHER_ACTION reloads weather; every other action in this receiver's
			// filter is a time, date or zone change and redraws the clock.
			if (intent.getAction().equals(MainActivity.UPDATE_WIDGET_WEATHER_ACTION))
				updateWeather();
			else
				updateTime();
		}

	};

	// ----------------------------------------------------------
	// --------------------应用退出服务监听--------------------------
	// ----------------------------------------------------------

	@Override
	public void onDestroy() {
		// Both receivers are unregistered here and nowhere else.
		super.onDestroy();
		if (mTimePickerBroadcast != null) {
			unregisterReceiver(mTimePickerBroadcast);
		}
		if (btnClickBroad != null) {
			unregisterReceiver(btnClickBroad);
		}
	}

	// ----------------------------------------------------------
	// --------------------刷新实时温度和风向--------------------------
	// ----------------------------------------------------------
	/**
	 * 异步获取实时天气信息结果 串
	 */
	class AsynRealTimeWeatherInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread; the selected city's number is put into the request path.
			String url = "http://www.weather.com.cn/data/sk/"
					+ mCurCity.getNumber() + ".html";
			String weatherResult = WeatherDataRequest.connServerForResult(
					WeatherUpdateService5x3.this, url);
			return weatherResult;
		}
		/** 把实时天气的城市和温度交给插件 */
		@Override
		protected void onPostExecute(String result) {
			// Expects a weatherinfo object holding city and temp; a temp of 23 makes the label
			// read 23℃. Any exception while parsing is caught, and the widget is then not pushed.
			try {
				JSONObject info = new JSONObject(result).getJSONObject("weatherinfo");
				remoteViews.setTextViewText(R.id.txt_city, info.getString("city"));
				remoteViews.setTextViewText(R.id.txt_wendu, info.getString("temp") + "℃");
				refurbishWidget();
			} catch (Exception e) {
			}
		}
	}

	// ----------------------------------------------------------
	// --------------------获取六天天气信息--------------------------
	// ----------------------------------------------------------
	/**
	 * 异步获取六天天气信息结果串
	 */
	class AsynSixDayWeatherInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String url = "http://m.weather.com.cn/data/"
					+ mCurCity.getNumber() + ".html";
			String weatherResult = WeatherDataRequest.connServerForResult(
					WeatherUpdateService5x3.this, url);
			return weatherResult;
		}
		/** 把今天的天气文字和图标交给插件 */
		@Override
		protected void onPostExecute(String result) {
			try {
				// Today's weather1 text is shortened by parseWeather, and that one string feeds
				// both the label and the icon lookup; any exception skips the push.
				String weather = parseWeather(new JSONObject(result).getJSONObject("weatherinfo").getString("weather1"));
				remoteViews.setTextViewText(R.id.txt_temp, weather);
				remoteViews.setImageViewResource(R.id.img_weat, ClockWeatherApplication.getInstance().getWeatherIcon(weather));
				refurbishWidget();
			} catch (Exception e) {
			}
		}
	}
}
