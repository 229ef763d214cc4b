/*
 * Groups one city page's identity, its loaded weather data and references to its views. Every
 * field is public and stays unset until the code using it fills it in.
 */
package com.prisatix.clockweather.bean;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;

/**
 * 一个城市天气页的控件和请求数据
 */
public class WeatherViewInfo {
	public Context context;
	public String id;
	public String cityId;
	public String cityName;
	public int type; // 0: 普通城市, 1: 定位
	public WeatherDataInfo weatherInfo;
	public PagerAdapter weatherAdapter;
	public LoadingDataLinearLayout load_linear;
	public LoadDataFailLinearLayout state;
	public LinearLayout weather_linear;
	public LinearLayout linearDot;
	public LinearLayout fiveDay;
	public HorizontalScrollView scrollView;
	public ImageView img_pm;
	/**
	 * Nine text views whose meanings are fixed by the code that fills them.
	 */
	public TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9;
}
