/*
 * Fetches the weather for one city, caches it in the weather table and fills that city's weather
 * views. The constructor starts the request at once through RequestFactory. Its result and timeout
 * callbacks both end in saveWeatherData, which stores a successful JSON response, broadcasts a
 * widget update and then calls setContent. setContent reads only weatherViewInfo.weatherInfo, so
 * after a failure or timeout it shows whatever that field already holds, or the error state if
 * that data is missing or incomplete. It also reloads the static city lists of WeatherActivity and
 * WeatherAdapter from the table.
 */
package com.prisatix.clockweather.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.application.activity.weather.adapter.WeatherAdapter;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.WeatherDataInfo;
import com.prisatix.clockweather.bean.WeatherViewInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.clockweather.utils.LogUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.view.FiveDayWeatherLine;
import com.prisatix.clockweather.view.FiveWeatherRelative;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsynWeatherManager {

	public AsynWeatherManager(WeatherViewInfo infos) {

		this.getWeatherData(infos.context, RequestName.WEATHERDATA,
				infos.cityId, infos.cityName, infos);
	}

	/**
	 * 请求天气数据
	 */
	private void getWeatherData(Context context, String action,
			final String cityid, final String city_name,
			final WeatherViewInfo weatherViewInfo) {
		ParamUp param = new ParamUp();
		param.requestType = 1;

		// The city name and id travel as name-value pairs in param.postRequestParams.
		List<NameValuePair> postRequestParams = new ArrayList<NameValuePair>();
		try {
			postRequestParams.add(new BasicNameValuePair("city", city_name));
			postRequestParams.add(new BasicNameValuePair("cityid", cityid));

		} catch (Exception e) {
			e.printStackTrace();
		}
		param.postRequestParams = postRequestParams;

		final RequestFactory<WeatherDataInfo> factory = new RequestFactory<WeatherDataInfo>(
				context);
		// The listeners are set after the request starts, and each is read only when the response
		// or the timeout arrives. The timeout delay was already taken from RequestFactory's
		// default, which is also 30000 ms.
		factory.request(action, param, WeatherDataInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				int ret = 0;

				// A null result and a status other than RespondType.SUCCESS both pass null to
				// saveWeatherData, which then only redraws from existing data.
				WeatherDataInfo weatherInfo = (WeatherDataInfo) resultData;
				if (weatherInfo == null) {
					saveWeatherData(weatherViewInfo, null);
					ret = -1;
				} else {
					if (weatherInfo.status == RespondType.SUCCESS) {
						// The raw JSON text is passed on rather than the parsed object, because
						// saveWeatherData parses it again and stores the text itself in the table.
						saveWeatherData(weatherViewInfo, factory.jsonResult);
					} else {
						saveWeatherData(weatherViewInfo, null);
					}
					ret = 0;
				}
				return ret;
			}
		});
		// A timeout saves nothing and redraws from the existing weatherInfo.
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				// 请求超时处理
				saveWeatherData(weatherViewInfo, null);
				return 0;
			}
		}, 30000);
	}

	/**
	 * 保存天气数据，并刷新UI
	 * 
	 * @param weatherViewInfo
	 * @param result
	 */
	private void saveWeatherData(WeatherViewInfo weatherViewInfo, String result) {
		// Null or empty text skips the database and leaves weatherInfo unchanged.
		if (result != null && !result.equals("")) {
			WeatherDataInfo info = JsonUtil.parseJStr2Object(
					WeatherDataInfo.class, result);
			if (info != null) {
				// 缓存天气数据
				DBHelper dbHelper = DBHelper.get(weatherViewInfo.context, TBWeather.TB_NAME);
				dbHelper.openDb();
				TBWeather tb_weather = (TBWeather) dbHelper.getTable(TBWeather.TB_NAME);

				TWeatherInfo tWeather = new TWeatherInfo();
				try {
					// The located city is always stored under id "1", so all location results
					// share one id; other cities keep their own id.
					if (weatherViewInfo.type == TWeatherInfo.TYPE_LOCATION) {
						tWeather.id = "1";
					} else {
						tWeather.id = weatherViewInfo.id;
					}
					tWeather.dayWeather = result;
					tWeather.type = weatherViewInfo.type;
					// With no data section, the w0 icon is used and weather, temperature and time
					// stay unset.
					if (info.data == null) {
						tWeather.img = R.drawable.w0;
					} else {
						tWeather.img = ClockWeatherApplication.getInstance()
								.getWeatherIcon(info.data.w);
						tWeather.weather = info.data.w;
						tWeather.temp = info.data.ct;
						tWeather.time = DateTimeUtil.getSystemDateTime("kk:mm")
								+ "更新";
					}
					tWeather.currentcity = weatherViewInfo.cityName;
					tWeather.cityid = weatherViewInfo.cityId;
					// The update time is keyed by city name, not by city id.
					SettingManager
							.getInstance(weatherViewInfo.context)
							.writeUpdateTime(weatherViewInfo.cityName,
									System.currentTimeMillis());
				} catch (Exception e) {
					// An exception here is only logged; the partly filled row is still inserted
					// below.
					LogUtil.e("Error -->" + e.toString());
				}
				tb_weather.insertWeatherData(tWeather);
				dbHelper.closeDb();
				// 天气已保存，通知桌面插件更新
				weatherViewInfo.context.sendBroadcast(new Intent(MainActivity.UPDATE_WIDGET_WEATHER_ACTION));
			}
			// Set even when parsing gave null, so setContent then shows the error state.
			weatherViewInfo.weatherInfo = info;
			this.setContent(weatherViewInfo);
		} else {
			this.setContent(weatherViewInfo);
		}
	}

	/** 设置天气数据 */
	protected void setContent(WeatherViewInfo weatherViewInfo) {
		// 隐藏加载布局
		weatherViewInfo.load_linear.setVisibility(View.GONE);

		// Fewer than three forecast days counts as incomplete: the error state is shown without
		// its button, and nothing else is filled.
		if (weatherViewInfo.weatherInfo == null
				|| weatherViewInfo.weatherInfo.data == null
				|| weatherViewInfo.weatherInfo.data.five_day_w == null
				|| weatherViewInfo.weatherInfo.data.five_day_w.size() < 3) {

			weatherViewInfo.state.setVisibility(View.VISIBLE);
			weatherViewInfo.state.setButtonVisibility(false);
			return;
		}

		weatherViewInfo.state.setVisibility(View.GONE);
		weatherViewInfo.linearDot.setVisibility(View.VISIBLE);
		weatherViewInfo.weather_linear.setVisibility(View.VISIBLE);

		DBHelper dbHelper = DBHelper.get(weatherViewInfo.context, TBWeather.TB_NAME);
		dbHelper.openDb();

		TBWeather tb_weather = (TBWeather) dbHelper.getTable(TBWeather.TB_NAME);
		// Both static lists get a fresh read of all saved cities, so the activity and the adapter
		// see the row just stored.
		WeatherActivity.dataList = tb_weather.selectAllWeather();

		WeatherAdapter.listDBWeatherInfo = tb_weather.selectAllWeather();
		dbHelper.closeDb();

		WeatherDataInfo weatherInfo = weatherViewInfo.weatherInfo;
		/** 刷新的是当前显示城市时更改背景图片 */
		if (weatherViewInfo.cityName.equals(WeatherActivity.cityName)) {

			// The background follows the saved weather of the item at WeatherActivity.currentItem,
			// read from the list just refreshed.
			String name = WeatherActivity.dataList
					.get(WeatherActivity.currentItem).weather;
			WeatherActivity.setWeatherBgImg(name);
		}

		/**
		 * 当前温度，下雨下雪等信息
		 */
		weatherViewInfo.txt1.setText(weatherInfo.data.ct);// 温度
		weatherViewInfo.txt2.setText(weatherInfo.data.w);// 气象
		weatherViewInfo.txt3.setText(weatherInfo.data.wd + "  "
				+ weatherInfo.data.wl);// 风向风力
		String sd = weatherInfo.data.h;
		// Blank humidity hides the field instead of showing a bare label.
		if (sd == null || sd.trim().equals("")) {
			weatherViewInfo.txt4.setVisibility(View.INVISIBLE);
		} else {
			weatherViewInfo.txt4.setText("湿度 : " + sd);
		}
		weatherViewInfo.txt5.setText(weatherInfo.data.ut);

		String weather_pm = weatherInfo.data.pm;
		if (weather_pm == null || weather_pm.trim().equals("")) {
			weatherViewInfo.img_pm.setVisibility(View.INVISIBLE);
			weatherViewInfo.txt6.setVisibility(View.INVISIBLE);
			weatherViewInfo.txt7.setVisibility(View.INVISIBLE);
		} else {
			// The pm text is split at '#'. The first part goes to txt7 and the second to txt6; for
			// example, "75#良" shows 75 and 良 with the l2 icon. Without '#', both parts stay empty,
			// so both fields and the icon are hidden.
			String pmString[] = { "", "" };
			if (weather_pm.contains("#")) {
				// Limit -1 keeps a trailing empty part, so "75#" still yields two elements and
				// pmString[1] exists.
				pmString = weather_pm.split("#", -1);
			}
			int resId = -1;
			if (!pmString[1].equals("")) {
				weatherViewInfo.txt6.setText(pmString[1]);

				// The level icon is chosen by keyword: 优 gives l1, 良 gives l2, and anything else
				// gives l3.
				if (pmString[1].contains("优")) {
					resId = R.drawable.weather_pm_l1;
				} else if (pmString[1].contains("良")) {
					resId = R.drawable.weather_pm_l2;
				} else {
					resId = R.drawable.weather_pm_l3;
				}
			} else {
				weatherViewInfo.txt6.setVisibility(View.INVISIBLE);
				weatherViewInfo.img_pm.setVisibility(View.INVISIBLE);
			}
			if (!pmString[0].equals("")) {
				weatherViewInfo.txt7.setText(pmString[0]);

				// The icon is drawn under the first part only when the level part was present and
				// set resId.
				if (resId != -1) {
					Drawable drawable = weatherViewInfo.context
							.getResources().getDrawable(resId);
					// 这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					weatherViewInfo.txt7.setCompoundDrawables(null, null, null,
							drawable);
				}
			} else {
				weatherViewInfo.txt7.setVisibility(View.INVISIBLE);
				weatherViewInfo.img_pm.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * 日出日落数据
		 */
		weatherViewInfo.txt8.setText(weatherInfo.data.sr);// 日出
		weatherViewInfo.txt9.setText(weatherInfo.data.sd);// 日落

		// 清理五天天气布局
		weatherViewInfo.fiveDay.removeAllViews();
		// 五天天气数据
		int size = weatherViewInfo.weatherInfo.data.five_day_w.size();
		// A divider goes between day cells but not after the last, so n days add 2n-1 views; for
		// example, 5 days give 9.
		for (int i = 0; i < size; i++) {

			FiveWeatherRelative fiveWeatherRelative = new FiveWeatherRelative(
					weatherViewInfo.context);
			fiveWeatherRelative.setFiveWeatherData(i, weatherViewInfo.weatherInfo);

			weatherViewInfo.fiveDay.addView(fiveWeatherRelative);
			if (i != size - 1) {

				FiveDayWeatherLine fiveDayWeatherLine = new FiveDayWeatherLine(
						weatherViewInfo.context);
				weatherViewInfo.fiveDay.addView(fiveDayWeatherLine);
			}
		}

		// Scrolls back to the top so a refreshed page starts at its first row.
		weatherViewInfo.scrollView.scrollTo(0, 0);
	}

}
