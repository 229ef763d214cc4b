package com.prisatix.clockweather.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prisatix.threemobileweather.R;

/**
 * 五天天气之间的竖线
 */
public class FiveDayWeatherLine extends View {

	public FiveDayWeatherLine(Context context) {
		super(context);
		setBackgroundResource(R.drawable.weather_fiveday_lin);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
