/*
 * Checks the whole life of one widget for each of the three widget sizes. Creating the widget must
 * start that size's update service, which draws the clock, the date and a prompt while no city is
 * saved. A weather-update broadcast after saving a city must fill in temperature, city,
 * description and icon, and the size's refresh broadcast must redraw with newer data and show a
 * toast. check holds that flow, and the tests only pass what differs per size. Host makes updates
 * sent by component name land on the created widget, put sets the weather, and waitText polls
 * until a redraw arrives.
 */
package com.prisatix.clockweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.prisatix.clockweather.application.widget.WeatherUpdateService4x3;
import com.prisatix.clockweather.application.widget.WeatherUpdateService5x2;
import com.prisatix.clockweather.application.widget.WeatherUpdateService5x3;
import com.prisatix.clockweather.application.widget.WeatherWidget4x3;
import com.prisatix.clockweather.application.widget.WeatherWidget5x2;
import com.prisatix.clockweather.application.widget.WeatherWidget5x3;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.threemobileweather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** 桌面插件：时钟日期、所选城市的天气、刷新、未选城市的提示 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.Host.class)
public class WidgetJobsTest {

	/** 桌面的一份：按组件推送的界面送到该组件的每个插件上 */
	@Implements(AppWidgetManager.class)
	public static class Host extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The views are stored under every id getAppWidgetIds gives for the provider, so
			// getViewFor finds what the service pushed by component name for the widget made in
			// check.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Builds one record for city id 101010100 with ct as the current temperature and w as both the
	 * current description and the first forecast day's weather; everything else stays fixed
	 * between calls.
	 */
	static void put(String ct, String w) {
		StandIn.put("weather/101010100.json", "{\"city\":\"北京\",\"ct\":\"" + ct + "\",\"w\":\"" + w
				+ "\",\"h\":\"40%\",\"wd\":\"北风\",\"wl\":\"3级\",\"ut\":\"08:00\",\"five_day_w\":[{\"ht\":\"20°C\",\"lt\":\"10°C\","
				+ "\"w\":\"周一\",\"wl\":\"3级\",\"wt\":\"" + w + "\",\"d\":\"5月1日\"}]}");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls at most 200 times, sleeping 50 ms and idling the main looper each time, so a redraw
	 * that lands up to about 10 s after the broadcast still passes; the final assertEquals reports
	 * the last text seen.
	 */
	static void waitText(ShadowAppWidgetManager m, int widget, int id, String want) throws Exception {
		for (int i = 0; i < 200 && !want.equals(text(m.getViewFor(widget), id)); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(want, text(m.getViewFor(widget), id));
	}

	void check(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service, String refresh,
			int tempId, String temp, int weatherId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The city is cleared first so the first draw is the no-city state, which the prompt check
		// below relies on.
		SettingManager.getInstance(app).writeSetting("city_name", "");
		ShadowAppWidgetManager m = shadowOf(AppWidgetManager.getInstance(app));
		int widget = m.createWidget(provider, layout);
		// getNextStartedService gives null when the provider started nothing, so the next line
		// then fails with a NullPointerException rather than a clean assertion.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		Date before = new Date();
		// onCreate and then onStartCommand run with flags 0 and start id 1, using the intent the
		// provider sent.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		shadowOf(getMainLooper()).idle();
		View v = m.getViewFor(widget);
		// 跨分钟时取前后任一
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm"), date = new SimpleDateFormat("M月d日 E", Locale.CHINA);
		// With before at 09:59 and the check at 10:00 the pattern becomes "09:59|10:00", so either
		// minute matches.
		assertTrue(text(v, R.id.txtSystemTime).matches(clock.format(before) + "|" + clock.format(new Date())));
		assertTrue(text(v, R.id.txtDate).matches(date.format(before) + "|" + date.format(new Date())));
		assertEquals(app.getString(R.string.click_w_hind), text(v, R.id.txt_hind));

		// Data and city are saved before the broadcast because the update reads both when it runs.
		put("26°C", "晴");
		SettingManager.getInstance(app).writeSetting("city_name", "北京");
		SettingManager.getInstance(app).writeSetting("city_id", "101010100");
		app.sendBroadcast(new Intent("com.action.update_weather"));
		// The size's pattern gets the number put in, e.g. "N°C" becomes "26°C" for 5x2 and "N℃"
		// becomes "26℃" for the others.
		waitText(m, widget, tempId, temp.replace("N", "26"));
		assertEquals("北京", text(m.getViewFor(widget), R.id.txt_city));
		assertEquals("晴", text(m.getViewFor(widget), weatherId));
		// The icon is checked by the drawable resource it was created from, since the ImageView
		// holds no text.
		assertEquals(R.drawable.w_qing, shadowOf(((ImageView) m.getViewFor(widget).findViewById(R.id.img_weat)).getDrawable()).getCreatedFromResId());

		put("18°C", "小雨转中雨");
		// Only the weather changes here; the city saved above stays, so the refresh reuses it.
		app.sendBroadcast(new Intent(refresh));
		waitText(m, widget, tempId, temp.replace("N", "18"));
		// For the description "小雨转中雨" only the part before "转" is expected on the widget.
		assertEquals("小雨", text(m.getViewFor(widget), weatherId));
		assertEquals(app.getString(R.string.r_weather), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widget4x3() throws Exception {
		// 4x3 and 5x3 expect the one-character "℃" and 5x2 expects "°C"; the other arguments
		// differ only by size.
		check(WeatherWidget4x3.class, R.layout.widget_layout_4x3, WeatherUpdateService4x3.class,
				WeatherUpdateService4x3.REFURBISH_BROADCAST_ACTION, R.id.txt_wendu, "N℃", R.id.txt_temp);
	}

	@Test
	public void widget5x2() throws Exception {
		check(WeatherWidget5x2.class, R.layout.widget_layout_5x2, WeatherUpdateService5x2.class,
				WeatherUpdateService5x2.REFURBISH_BROADCAST_ACTION, R.id.txt_wendu, "N°C", R.id.txt_temp);
	}

	@Test
	public void widget5x3() throws Exception {
		check(WeatherWidget5x3.class, R.layout.widget_layout_5x3, WeatherUpdateService5x3.class,
				WeatherUpdateService5x3.REFURBISH_BROADCAST_ACTION, R.id.txt_wendu, "N℃", R.id.txt_temp);
	}
}
