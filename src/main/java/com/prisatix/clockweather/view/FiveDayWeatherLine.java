/*
 * Vertical divider for the five-day row with a fixed background drawable. It carries its own
 * LinearLayout parameters, so it is meant to be added to a LinearLayout. The width is density
 * pixels, which is 1dp, and Math.max keeps it at least 1 pixel where density is below 1 (0.75
 * would otherwise truncate to 0).
 */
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
		// 宽1dp，高与五天布局相同
		setLayoutParams(new LinearLayout.LayoutParams(Math.max(1, (int) getResources()
				.getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
