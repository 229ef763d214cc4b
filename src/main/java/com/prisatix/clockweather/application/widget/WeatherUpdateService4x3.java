/*
 * Keeps a 4x3 home-screen widget showing the clock, the date and the current weather for the saved
 * city. onCreate builds one shared RemoteViews, sets its click targets and registers the button
 * receiver. Each onStartCommand registers the time receiver and redraws both time and weather.
 * Time is redrawn right away on every minute tick or clock change. Weather comes from two
 * background tasks whose results are written into the same RemoteViews and pushed to the widget
 * through refurbishWidget, and a blank saved city name skips that work and shows a hint instead.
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

public class WeatherUpdateService4x3 extends Service {
	/**
	 * The refresh and clear-hint strings have the same values as the 5x2 service's constants, so a
	 * single broadcast of either reaches every running widget service.
	 */
	public static final String REFURBISH_BROADCAST_ACTION = "REFURBISH_BROADCAST_ACTION";
	public static final String CLEAR_HINT_ACTION = "CLEAR_HINT_ACTION";
	public static final String WEATHER_REFURBISH_BROADCAST_ACTION = "weather_refurbish_broadcast_action";
	
	private String NO = "无";
	private CityDB mCityDB;
	private City mCurCity;
	/**
	 * Codes returned by getTimeFormat: 24-hour clears the AM/PM label, and the other two fill it.
	 */
	private static final int TIME_FORMAT_24 = 0;
	private static final int TIME_FORMAT_AM = 1;
	private static final int TIME_FORMAT_PM = 2;
	/**
	 * Written by onCreate, both receivers and the tasks' onPostExecute, which all run on the main
	 * thread, so writes to it never interleave.
	 */
	private RemoteViews remoteViews;
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("ABC启动service");
		
		// This RemoteViews is built once and reused. Each setter adds to it, and refurbishWidget
		// sends all of it, so the click intents set here go out with every update.
		remoteViews = new RemoteViews(getApplication()
				.getPackageName(), R.layout.widget_layout_4x3);

		// A tap anywhere on the widget body opens ShortCutActivity.
		PendingIntent WeatherIconHotAreaPI = PendingIntent.getActivity(this, 0,
				new Intent(this,ShortCutActivity.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.relativeWidget, WeatherIconHotAreaPI);

		// The refresh button sends a broadcast that btnClickBroad, registered just below, handles
		// in this same service.
		Intent intent = new Intent(REFURBISH_BROADCAST_ACTION);
		PendingIntent btnIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(R.id.btn_resu, btnIntent);
		
		registerBtnBroad();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		registerReceiver();
		updateTime();
		updateWeather();
		
		return super.onStartCommand(intent, flags, startId);
		
	}

	private void registerBtnBroad(){
		IntentFilter updateIntent = new IntentFilter();
		updateIntent.addAction(REFURBISH_BROADCAST_ACTION);
		updateIntent.addAction(WEATHER_REFURBISH_BROADCAST_ACTION);
		updateIntent.addAction(CLEAR_HINT_ACTION);
		registerReceiver(btnClickBroad, updateIntent);
	}
	
	private BroadcastReceiver btnClickBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The city check comes first, so with no saved city every action, clearing the hint
			// included, only shows a toast.
			String cityName = (String) SettingManager.getInstance(WeatherUpdateService4x3.this).readSetting(
					"city_name", "");
			
			if (cityName==null||cityName.equals("")) {
				ToastUtil.showToast(context, getString(R.string.click_w_hind), Toast.LENGTH_LONG);
				return;
			}
			String action = intent.getAction();
			if (action.equals(REFURBISH_BROADCAST_ACTION)) {
				// Only the button path checks the network; WEATHER_REFURBISH_BROADCAST_ACTION
				// starts the tasks without a check.
				if (NetUtil.isNetConnected(WeatherUpdateService4x3.this)) {
					ToastUtil.showToast(context, getString(R.string.r_weather), Toast.LENGTH_LONG);
					updateWeather();
				}else {
					ToastUtil.showToast(WeatherUpdateService4x3.this, getString(R.string.please_check_the_network), Toast.LENGTH_LONG);
				}
			}else if (action.equals(WEATHER_REFURBISH_BROADCAST_ACTION)) {
				updateWeather();
			}else if (action.equals(CLEAR_HINT_ACTION)) {
				// No refurbishWidget call follows, so the cleared hint appears on the widget with
				// the next push, such as the next minute tick.
				remoteViews.setTextViewText(R.id.txt_hind, "");
			}
		}
	};
	
	private BroadcastReceiver mTimePickerBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action other than the weather request (the minute tick and clock, date or
			// timezone changes) redraws only the time.
			if (intent.getAction().equals(MainActivity.UPDATE_WIDGET_WEATHER_ACTION)) {
				updateWeather();
			}else {
				updateTime();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void updateTime() {
		int timeFormat = getTimeFormat();
		// The 12-hour pattern is the default and is replaced only when the device uses 24-hour
		// time.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm");
		if (timeFormat == TIME_FORMAT_24) {
			df = new SimpleDateFormat("HH:mm");
			remoteViews.setTextViewText(R.id.txtAmPm, "");
		}
		long systemTime = System.currentTimeMillis();
		String timeStr = df.format(new Date(systemTime));
		remoteViews.setTextViewText(R.id.txtSystemTime, timeStr);
		// Worked case: at 14:05 with a 12-hour setting, "hh:mm" gives "02:05" and getTimeFormat
		// returns PM, so the label reads PM; under 24-hour the text is "14:05" with an empty
		// label.
		if (timeFormat == TIME_FORMAT_AM) {
			remoteViews.setTextViewText(R.id.txtAmPm, "AM");
		} else if (timeFormat == TIME_FORMAT_PM) {
			remoteViews.setTextViewText(R.id.txtAmPm, "PM");
		}
		
		String date = DateTimeUtil.getSystemDateTime("M月d日", systemTime);
		String week = DateTimeUtil.getSystemDateTime("E", systemTime);
		remoteViews.setTextViewText(R.id.txtDate, date + " " + week);
		
		// The whole view is pushed, so the weather values already set go out again with each tick.
		refurbishWidget();
	}
	
	private void updateWeather() {
		String cityName = (String) SettingManager.getInstance(this).readSetting(
				"city_name", "");
		
		// With no saved city the hint is shown and pushed at once, and no request or database
		// lookup happens.
		if (cityName==null||cityName.equals("")) {
			remoteViews.setTextViewText(R.id.txt_hind, getString(R.string.click_w_hind));
			refurbishWidget();
			return;
		}else {
			remoteViews.setTextViewText(R.id.txt_hind, "");
		}
		mCityDB = ClockWeatherApplication.getInstance().getCityDB();
		// mCurCity is read on both tasks' background threads, so it must be set before they start.
		mCurCity = mCityDB.getCity(cityName);
		
		// The two requests run independently, and each pushes its own views, so the city and
		// temperature can show up before or after the weather text and icon.
		new AsynRealTimeWeatherInfo().execute();
		new AsynSixDayWeatherInfo().execute();
	}
	
	/**
	 * 刷新widget
	 */
	private void refurbishWidget() {
		ComponentName componentName = new ComponentName(getApplication(),
				WeatherWidget4x3.class);
		AppWidgetManager.getInstance(getApplication()).updateAppWidget(
				componentName, remoteViews);
	}
	
	private String parseWeather(String climate) {
		// Keeps only the text before the first "转" separator, for example "A转B" gives "A"; text
		// without it comes back unchanged.
		if (climate.contains("转")) {
			return climate.split("转")[0];
		}
		return climate;
	}
	
	/**
	 * 获取时间显示格式
	 */
	private int getTimeFormat() {
		String strTimeFormat = Settings.System.getString(
				getContentResolver(), Settings.System.TIME_12_24);
		// A missing setting counts as 24-hour, like the value "24"; any other value picks AM or PM
		// from the current half of the day.
		if (strTimeFormat == null || strTimeFormat.equals("24")) {
			return TIME_FORMAT_24;
		}else {
			Calendar calendar = Calendar.getInstance();
			if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
				return TIME_FORMAT_AM;
			}else {
				return TIME_FORMAT_PM;
			}
		}
	}
	
	/**
	 * 注册服务广播
	 */
	private void registerReceiver() {
		// Covers the weather request from MainActivity plus the minute tick and clock, date and
		// timezone changes, all routed to mTimePickerBroadcast.
		IntentFilter updateIntent = new IntentFilter();
		updateIntent.addAction(MainActivity.UPDATE_WIDGET_WEATHER_ACTION);
		updateIntent.addAction(Intent.ACTION_TIME_TICK);
		updateIntent.addAction(Intent.ACTION_TIME_CHANGED);
		updateIntent.addAction(Intent.ACTION_DATE_CHANGED);
		updateIntent.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mTimePickerBroadcast, updateIntent);
	}
	
	/**
	 * 获取实时天气
	 */
	class AsynRealTimeWeatherInfo extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			// The city's number from the database picks the resource; the response text is handed
			// to onPostExecute on the main thread.
			String url = "http://www.weather.com.cn/data/sk/"+mCurCity.getNumber()+".html";
			String weatherResult = WeatherDataRequest.connServerForResult(WeatherUpdateService4x3.this, url);
			return weatherResult;
			
		}
		/** 把实时天气的城市和温度交给插件 */
		@Override
		protected void onPostExecute(String result) {
			try {
				// Any exception, such as a missing or malformed response, is swallowed, and the
				// widget keeps its earlier city and temperature.
				JSONObject info = new JSONObject(result).getJSONObject("weatherinfo");
				remoteViews.setTextViewText(R.id.txt_city, info.getString("city"));
				remoteViews.setTextViewText(R.id.txt_wendu, info.getString("temp") + "℃");
				refurbishWidget();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 获取多日天气
	 */
	class AsynSixDayWeatherInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://m.weather.com.cn/data/" + mCurCity.getNumber() + ".html";
			String weatherResult = WeatherDataRequest.connServerForResult(WeatherUpdateService4x3.this, url);
			return weatherResult;
		}
		/** 把今天的天气文字和图标交给插件 */
		@Override
		protected void onPostExecute(String result) {
			try {
				// The "weather1" text is trimmed by parseWeather, and that same trimmed text picks
				// the icon; a failure leaves the earlier text and icon.
				String weather = parseWeather(new JSONObject(result).getJSONObject("weatherinfo").getString("weather1"));
				remoteViews.setTextViewText(R.id.txt_temp, weather);
				remoteViews.setImageViewResource(R.id.img_weat, ClockWeatherApplication.getInstance().getWeatherIcon(weather));
				refurbishWidget();
			} catch (Exception e) {
			}
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimePickerBroadcast != null) {
			// Both receivers are unregistered here; they were registered in onCreate and
			// onStartCommand.
			unregisterReceiver(mTimePickerBroadcast);
		}
		if (btnClickBroad != null) {
			unregisterReceiver(btnClickBroad);
		}
	}


}
