/*
 * Inflates one day's cell and fills it from the index-th entry of the five-day list. It shows the
 * weekday, date, weather icon and short weather text (both looked up from the weather code through
 * ClockWeatherApplication), temperatures and wind. Views are looked up by id on each call rather
 * than cached.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.bean.WeatherDataInfo;
import com.prisatix.threemobileweather.R;

/**
 * 五天天气中的一天（布局 item_five_relative）
 */
public class FiveWeatherRelative extends RelativeLayout {

	public FiveWeatherRelative(Context context) {
		super(context);
		init(context);
	}

	public FiveWeatherRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_five_relative, this);
	}

	/**
	 * 显示第index天的天气
	 */
	public void setFiveWeatherData(int index, WeatherDataInfo info) {
		// index must lie within five_day_w, otherwise get throws. Temperatures are joined as ht
		// then lt, so 25 and 18 show "25/18".
		WeatherDataInfo.FiveDayWeather weather = info.data.five_day_w.get(index);
		((TextView) findViewById(R.id.text1)).setText(weather.w);// 星期
		((TextView) findViewById(R.id.txtDate)).setText(weather.d);// 日期
		((ImageView) findViewById(R.id.imgWeather)).setImageResource(ClockWeatherApplication
				.getInstance().getWeatherIcon(weather.wt));
		((TextView) findViewById(R.id.txtWeather)).setText(ClockWeatherApplication
				.subWeatherData(weather.wt));
		((TextView) findViewById(R.id.txtTemperature)).setText(weather.ht + "/" + weather.lt);
		((TextView) findViewById(R.id.txtWind)).setText(weather.wl);// 风力
	}
}
