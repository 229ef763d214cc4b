package com.prisatix.clockweather;

import static com.prisatix.clockweather.StandIn.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.qushi.QuShiActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.application.activity.weather.recommend.RecommendActivity;
import com.prisatix.clockweather.bean.QushiData;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.threemobileweather.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 趋势页, 精品推荐、下载与安装 */
@RunWith(RobolectricTestRunner.class)
public class TrendJobsTest {

	/**
	 * Reads a TextView's text under root; the cast assumes the id is a TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void trendShowsStoredFiveDaysOrNoData() throws Exception {
		StringBuilder days = new StringBuilder();
		// Builds six days with i from 1 to 6: highs 21 to 26 °C, lows 11 to 16 °C, weekday 周i,
		// wind i级 and date 5月i日. Day 2 is 小雨转中雨 and every other day is 晴.
		for (int i = 1; i <= 6; i++) {
			days.append(i > 1 ? "," : "").append("{\"ht\":\"2" + i + "°C\",\"lt\":\"1" + i + "°C\",\"w\":\"周" + i
					+ "\",\"wl\":\"" + i + "级\",\"wt\":\"" + (i == 2 ? "小雨转中雨" : "晴") + "\",\"d\":\"5月" + i + "日\"}");
		}
		TWeatherInfo row = new TWeatherInfo();
		row.currentcity = "趋势城";
		// The forecast is wrapped as status 1 with a data object, which is the shape the screen
		// reads from dayWeather.
		row.dayWeather = "{\"status\":1,\"data\":{\"w\":\"晴\",\"five_day_w\":[" + days + "]}}";
		DBHelper helper = DBHelper.get(RuntimeEnvironment.getApplication(), "weather_tb");
		helper.openDb();
		((TBWeather) helper.getTable("weather_tb")).insertWeatherData(row);
		helper.closeDb();

		// QuShiActivity reads the city from this static field, so it is set before the activity is
		// built.
		WeatherActivity.cityName = "趋势城";
		final QuShiActivity a = Robolectric.buildActivity(QuShiActivity.class).setup().get();
		// Waits for the content layout to become visible, which happens once the background read
		// has been handled.
		waitFor(() -> a.findViewById(R.id.qushi_linearlayout).getVisibility() == View.VISIBLE);
		// qushiDatas is private, so reflection reads the graph's list, which keeps all six days.
		Field f = a.mTrendGraphView.getClass().getDeclaredField("qushiDatas");
		f.setAccessible(true);
		List<QushiData> graph = (List<QushiData>) f.get(a.mTrendGraphView);
		assertEquals(6, graph.size());
		assertTrue(a.mTrendGraphView.getWidth() > 0 && a.mTrendGraphView.getHeight() > 0);
		// 六天的预报: 图只画五列, 不越界
		a.mTrendGraphView.draw(new Canvas(Bitmap.createBitmap(a.mTrendGraphView.getWidth(), a.mTrendGraphView.getHeight(), Bitmap.Config.ARGB_8888)));
		// Drawing on a bitmap of the view's own size must not throw with six days given. The first
		// five days keep their parsed numbers: day i+1 has ht 21+i and lt 11+i.
		for (int i = 0; i < 5; i++) {
			assertEquals(21 + i, graph.get(i).ht);
			assertEquals(11 + i, graph.get(i).lt);
		}
		assertEquals("周5", text(a.getWindow().getDecorView(), R.id.qushi_week5));
		// Day 2's text 小雨转中雨 shows as 小雨.
		assertEquals("小雨", text(a.getWindow().getDecorView(), R.id.qushi_wether2));
		assertEquals("5月3日", text(a.getWindow().getDecorView(), R.id.qushi_date3));
		assertEquals("4级", text(a.getWindow().getDecorView(), R.id.qushi_wind4));

		// 没有存过天气的城市：显示“无数据”
		WeatherActivity.cityName = "无数据城";
		// No row exists for 无数据城, so the no-data text shows and the content layout is made
		// invisible, not gone.
		final QuShiActivity b = Robolectric.buildActivity(QuShiActivity.class).setup().get();
		waitFor(() -> b.findViewById(R.id.qushi_text_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, b.findViewById(R.id.qushi_linearlayout).getVisibility());
	}

	@Test
	public void recommendListDownloadAndInstall() throws Exception {
		// The apk URL is kept so it can be compared with the download request.
		String apk = "http://weather.appserver.example/files/jia.apk";
		// Two apps are served, and 乙's package is then marked as installed.
		StandIn.put("apps.json", "[{\"appname\":\"甲应用\",\"icon\":\"\",\"downcount\":\"12\",\"packagename\":\"com.example.jia\","
				+ "\"downloadurl\":\"" + apk + "\",\"mapid\":\"7\",\"size\":\"2M\",\"summary\":\"甲的简介\"},"
				+ "{\"appname\":\"乙应用\",\"icon\":\"\",\"downcount\":\"3\",\"packagename\":\"com.example.yi\","
				+ "\"downloadurl\":\"http://weather.appserver.example/files/yi.apk\",\"mapid\":\"8\",\"size\":\"1M\",\"summary\":\"乙\"}]");
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.yi";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = "com.example.yi";
		// Robolectric's package manager now reports com.example.yi as installed.
		shadowOf(app.getPackageManager()).installPackage(installed);

		// 推荐还没回来就离开
		StandIn.leaveBeforeTasksEnd(RecommendActivity.class);

		// A fresh screen must still load the list after an earlier one left while its request was
		// unanswered.
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.recommend_listview_main);
		waitFor(() -> list.getAdapter() != null);
		// Only 甲 remains, because the installed 乙 is left out.
		assertEquals(1, list.getAdapter().getCount());
		// The row view is built directly from the adapter rather than taken from the laid-out
		// list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("甲应用", text(row, R.id.tv_life_item_1));

		row.performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's summary is filled in later, so the test waits until it reads 甲的简介.
		waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.activity_life_downloadapk_content).equals("甲的简介"));
		dialog.findViewById(R.id.activity_life_downloadapk_download).performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The click enqueued one download, and its id is the first key in MainActivity's static
		// map.
		long id = MainActivity.downloadManagerId.keySet().iterator().next();
		// The shadow request's URI must be the apk URL that apps.json served.
		assertEquals(apk, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

		// Simulates the system's completion broadcast for that id. The receiver then starts a view
		// intent with the apk MIME type for a file ending in /jia.apk.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/jia.apk"));
	}
}
