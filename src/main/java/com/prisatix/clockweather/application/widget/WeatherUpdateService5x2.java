/*
 * Keeps a 5x2 home-screen widget showing the clock, the date and the current weather for the saved
 * city, with the same lifecycle as the 4x3 service: onCreate builds one shared RemoteViews and
 * registers the button receiver, and onStartCommand registers the time receiver and redraws time
 * and weather. Weather here comes from a single POST request through RequestFactory, made only
 * when the network is up. A successful result fills the city, icon, temperature, description, a
 * background image and a sync time, then pushes the views through refurbishWidget. Failures and
 * timeouts only change the hint text, which is shown with the next push.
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
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.ShortCutActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.WeatherDataInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.threemobileweather.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeatherUpdateService5x2 extends Service {
	public static final String REFURBISH_BROADCAST_ACTION = "REFURBISH_BROADCAST_ACTION";
	public static final String CLEAR_HINT_ACTION = "CLEAR_HINT_ACTION";
	
	private static final int TIME_FORMAT_24 = 0;
	private static final int TIME_FORMAT_AM = 1;
	private static final int TIME_FORMAT_PM = 2;
	private RemoteViews remoteViews;
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("ABC启动service");
		
		// Built once and reused, so the click intents set below travel with every push.
		remoteViews = new RemoteViews(getApplication()
				.getPackageName(), R.layout.widget_layout_5x2);

		PendingIntent WeatherIconHotAreaPI = PendingIntent.getActivity(this, 0,
				new Intent(this,ShortCutActivity.class), 0);
		remoteViews.setOnClickPendingIntent(R.id.relativeWidget, WeatherIconHotAreaPI);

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
		// Listening for the 4x3 service's action means one weather-refresh broadcast refreshes
		// both widgets.
		updateIntent.addAction(WeatherUpdateService4x3.WEATHER_REFURBISH_BROADCAST_ACTION);
		updateIntent.addAction(CLEAR_HINT_ACTION);
		registerReceiver(btnClickBroad, updateIntent);
	}
	
	private BroadcastReceiver btnClickBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no saved city every action, clearing the hint included, only shows a toast and
			// stops.
			String cityName = (String) SettingManager.getInstance(WeatherUpdateService5x2.this).readSetting(
					"city_name", "");
			
			if (cityName==null||cityName.equals("")) {
				ToastUtil.showToast(context, getString(R.string.click_w_hind), Toast.LENGTH_LONG);
				return;
			}
			String action = intent.getAction();
			if (action.equals(REFURBISH_BROADCAST_ACTION)) {
				if (NetUtil.isNetConnected(WeatherUpdateService5x2.this)) {
					ToastUtil.showToast(context, getString(R.string.r_weather), Toast.LENGTH_LONG);
					updateWeather();
				}else {
					ToastUtil.showToast(WeatherUpdateService5x2.this, getString(R.string.please_check_the_network), Toast.LENGTH_LONG);
				}
			}else if (action.equals(WeatherUpdateService4x3.WEATHER_REFURBISH_BROADCAST_ACTION)) {
				updateWeather();
			}else if (action.equals(CLEAR_HINT_ACTION)) {
				// Nothing is pushed here, so the empty hint appears with the next push, such as
				// the next minute tick.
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
		// Example: at 09:30 under a 12-hour setting the time reads "09:30" with the label AM;
		// under 24-hour it reads "09:30" with an empty label.
		int timeFormat = getTimeFormat();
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
		
		String date = DateTimeUtil.getSystemDateTime("M月d日", systemTime);
		String week = DateTimeUtil.getSystemDateTime("E", systemTime);
		remoteViews.setTextViewText(R.id.txtDate, date + " " + week);
		
		// The whole view is pushed, so the last weather values and any hint go out again with each
		// tick.
		refurbishWidget();
	}
	
	private void updateWeather() {
		String cityName = (String) SettingManager.getInstance(this).readSetting(
				"city_name", "");
		// The id defaults to an empty string and is sent as is; only the name decides whether a
		// request is made.
		String cityId = (String) SettingManager.getInstance(this).readSetting("city_id", "");
		if (cityName==null||cityName.equals("")) {
			remoteViews.setTextViewText(R.id.txt_hind, getString(R.string.click_w_hind));
			refurbishWidget();
			return;
		}
		
		// When offline, the network hint is pushed at once and no request is made; when online,
		// the hint is cleared but stays on screen until a later push.
		if (NetUtil.isNetConnected(WeatherUpdateService5x2.this)) {
			remoteViews.setTextViewText(R.id.txt_hind, "");
			getWeatherDataRequest(RequestName.WEATHERDATA, WeatherDataInfo.class , cityName ,cityId );
		}else {
			remoteViews.setTextViewText(R.id.txt_hind, getString(R.string.please_check_the_network));
			refurbishWidget();
		}

	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getWeatherDataRequest(String action,
			Class<WeatherDataInfo> cls, final String cityName, String cityId) {
		ParamUp requestParams = new ParamUp();
		requestParams.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("city", cityName));		
			params.add(new BasicNameValuePair("cityid", cityId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		requestParams.postRequestParams = params;
		RequestFactory requestFactory = new RequestFactory(this);
		requestFactory.request(action, requestParams, cls);
		requestFactory.SetOnResultListener(new RequestFactory.OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				WeatherDataInfo dataFromNet = (WeatherDataInfo)resultData;
				
				// A null result or missing data writes the failure hint and returns -1; data with
				// a non-success status writes the same hint but returns 0. Neither branch pushes,
				// so the hint appears on the next push.
				if (dataFromNet != null && dataFromNet.data != null) {
					if (dataFromNet.status == RespondType.SUCCESS) {
						updateWeatherData(dataFromNet,cityName);
					}else {
						remoteViews.setTextViewText(R.id.txt_hind, getString(R.string.updated_fail));
					}
				}else {
					remoteViews.setTextViewText(R.id.txt_hind, getString(R.string.updated_fail));
					return -1;
				}
				
				return 0;
			}
		});
		// The timeout is 30000 ms; when it fires, only the hint text changes, and that too waits
		// for the next push.
		requestFactory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				remoteViews.setTextViewText(R.id.txt_hind, getString(R.string.updated_fail));
				return 0;
			}
		}, 30000);
	}
	
	private void updateWeatherData(WeatherDataInfo dataFromNet,String cityName){
		// Called only for a successful response; it is the one weather path that pushes the view
		// itself, at the end.
		remoteViews.setTextViewText(R.id.txt_hind, "");
		
		String weather = dataFromNet.data.w;
		// The same weather text is mapped twice: through WeatherActivity.setWeatherBgImg to a
		// background resource, and straight to an icon below.
		int bgresID = ClockWeatherApplication.getInstance().getWeatherBg(WeatherActivity.setWeatherBgImg(weather));
		remoteViews.setImageViewResource(R.id.relativeWidget_bg, bgresID);
		
		// The city label comes from the saved name, not from the response.
		remoteViews.setTextViewText(R.id.txt_city, cityName);
		
		int iconResId = ClockWeatherApplication.getInstance().getWeatherIcon(weather);
		remoteViews.setImageViewResource(R.id.img_weat, iconResId);
		
		// The temperature text is shown exactly as received, with no unit added.
		remoteViews.setTextViewText(R.id.txt_wendu, dataFromNet.data.ct);
		
		remoteViews.setTextViewText(R.id.txt_temp, ClockWeatherApplication.subWeatherData(weather));
		
		
		// Set only on success, so it shows when data last arrived and stays unchanged after
		// failures.
		String time = DateTimeUtil.getSystemDateTime("kk:mm")+"同步 ";
		remoteViews.setTextViewText(R.id.txt_update_time, time);
		
		refurbishWidget();
		
	}
	
	/**
	 * 刷新widget
	 */
	private void refurbishWidget() {
		ComponentName componentName = new ComponentName(getApplication(),
				WeatherWidget5x2.class);
		AppWidgetManager.getInstance(getApplication()).updateAppWidget(
				componentName, remoteViews);
	}
	
	/**
	 * 获取时间显示格式
	 */
	private int getTimeFormat() {
		String strTimeFormat = Settings.System.getString(
				getContentResolver(), Settings.System.TIME_12_24);
		// A missing setting counts as 24-hour, like "24"; anything else picks AM or PM from the
		// current half of the day.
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
		// Routes the weather request from MainActivity and the minute tick and clock, date and
		// timezone changes to mTimePickerBroadcast.
		IntentFilter updateIntent = new IntentFilter();
		updateIntent.addAction(MainActivity.UPDATE_WIDGET_WEATHER_ACTION);
		updateIntent.addAction(Intent.ACTION_TIME_TICK);
		updateIntent.addAction(Intent.ACTION_TIME_CHANGED);
		updateIntent.addAction(Intent.ACTION_DATE_CHANGED);
		updateIntent.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(mTimePickerBroadcast, updateIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered here; they were registered in onCreate and
		// onStartCommand.
		if (mTimePickerBroadcast != null) {
			unregisterReceiver(mTimePickerBroadcast);
		}
		if (btnClickBroad != null) {
			unregisterReceiver(btnClickBroad);
		}
	}


}
