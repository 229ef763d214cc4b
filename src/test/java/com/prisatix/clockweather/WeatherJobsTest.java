package com.prisatix.clockweather;

import static com.prisatix.clockweather.StandIn.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.application.activity.weather.citymanage.CityManageActivity;
import com.prisatix.clockweather.application.activity.weather.citymanage.HotCityActivity;
import com.prisatix.clockweather.application.activity.weather.recommend.RecommendActivity;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaLeiZhenYu;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaXiaXue;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaXiaYu;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.inf.WeatherAnimaInterface;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.view.FiveWeatherRelative;
import com.prisatix.threemobileweather.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Weather tab, city management, adding a city, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
	/**
	 * Set in setUp; tb is the weather table of the database opened freshly for this test.
	 */
	ClockWeatherApplication app;
	TBWeather tb;

	/** DBHelper keeps one open database per process: each test's app is to get its own */
	static void newDb() throws Exception {
		// Nulls the private static mInstance so the next DBHelper.get builds a new helper for this
		// test's application.
		Field f = DBHelper.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		app = ClockWeatherApplication.getInstance();
		// Queuing a countDown on AsyncTask's serial executor and awaiting it blocks until every
		// task queued earlier, the first-run one included, has run.
		CountDownLatch firstRun = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(firstRun::countDown);
		firstRun.await(); // the app's first-run 定位 row is written
		// The reset comes after the wait so the first-run write lands before the helper is
		// replaced.
		newDb();
		DBHelper h = DBHelper.get(app, "weather_tb");
		h.openDb();
		tb = (TBWeather) h.getTable("weather_tb");
		if (tb.selectAllWeather() == null) { // settings kept from an earlier test's app: make the row as on first run
			// initCityManager is private, so reflection calls it to insert the row.
			Method m = ClockWeatherApplication.class.getDeclaredMethod("initCityManager");
			m.setAccessible(true);
			m.invoke(app);
		}
		// Waits until the table has rows and the city list is built.
		waitFor(() -> tb.selectAllWeather() != null && app.isCityListComplete());
		for (String c : new String[] { "北京", "上海", "广州" }) { // update times another test's app may have left
			SettingManager.getInstance(app).writeUpdateTime(c, 0);
		}
		// Ids 101010100, 101020100 and 101280101 are 北京, 上海 and 广州, served as 25 °C 晴, 18 °C 小雨
		// and 30 °C 雷阵雨.
		StandIn.put("weather/101010100.json", day("晴", "25°C"));
		StandIn.put("weather/101020100.json", day("小雨", "18°C"));
		StandIn.put("weather/101280101.json", day("雷阵雨", "30°C"));
	}

	@After
	public void tearDown() throws Exception {
		newDb();
		System.clearProperty("baidu.location.city");
	}

	/**
	 * Builds one city's answer: weather w, temperature ct, a fixed humidity of 40% and pm of 75#良.
	 * It adds five days with highs 20 to 24 °C, lows 10 to 14 °C, weather w each day and dates
	 * 6月1日 to 6月5日.
	 */
	static String day(String w, String ct) {
		StringBuilder five = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			five.append(i == 0 ? "" : ",").append("{\"ht\":\"2" + i + "°C\",\"lt\":\"1" + i + "°C\",\"w\":\"周" + (i + 1)
					+ "\",\"wl\":\"3级\",\"wt\":\"" + w + "\",\"d\":\"6月" + (i + 1) + "日\"}");
		}
		return "{\"ct\":\"" + ct + "\",\"w\":\"" + w + "\",\"h\":\"40%\",\"wd\":\"北风\",\"wl\":\"3级\",\"pm\":\"75#良\","
				+ "\"sr\":\"05:50\",\"sd\":\"19:30\",\"ut\":\"08:00发布\",\"five_day_w\":[" + five + "]}";
	}

	/**
	 * Advances only the looper's virtual clock, with no real sleep.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the pager's page whose temperature reads ct, once loaded */
	static View page(ViewPager vp, String ct) {
		// The one-element array lets the lambda keep the page it finds.
		View[] p = new View[1];
		waitFor(() -> {
			for (int i = 0; i < vp.getChildCount(); i++) {
				// A page matches when txt1 equals ct and its weather block is shown, so a page
				// still loading is skipped; when several match, the last child wins.
				if (text(vp.getChildAt(i), R.id.txt1).equals(ct) && vp.getChildAt(i).findViewById(R.id.weather_item_linear_weather).isShown()) {
					p[0] = vp.getChildAt(i);
				}
			}
			return p[0] != null;
		});
		return p[0];
	}

	static void swipeLeft(View v) {
		// Sends a down event, five moves and an up over 60 ms of event time, from 80% to 10% of
		// the width at mid-height, then idles 600 ms so the pager settles.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, x0 = v.getWidth() * 0.8f, x1 = v.getWidth() * 0.1f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
		idle(600);
	}

	@Test
	public void weatherTabPagesLocationAndBackground() {
		System.setProperty("baidu.location.city", "广州市");
		tb.insertCityManage("北京", "101010100");
		tb.insertCityManage("上海", "101020100");
		ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class,
				new Intent().putExtra("isLocationJump", true)).setup();
		WeatherActivity a = c.get();
		ViewPager vp = a.findViewById(R.id.viewPager);
		// 定位 row filled by locating, its page fetched
		page(vp, "30°C");
		assertEquals("广州", tb.selectLocationCity());
		assertEquals("广州", WeatherActivity.cityName);
		// The asserts pin WeatherActivity.weather to 6 for 雷阵雨, 1 for 晴 and 4 for 小雨, as served in
		// setUp.
		assertEquals(6, WeatherActivity.weather);
		// There are three dots: the 定位 page plus 北京 and 上海.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.linearDot)).getChildCount());
		// Loading the location page also broadcasts the widget update action.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MainActivity.UPDATE_WIDGET_WEATHER_ACTION.equals(i.getAction())));

		// Waits for 北京's page to load before swiping to it.
		page(vp, "25°C");
		swipeLeft(vp);
		View bj = page(vp, "25°C");
		// One left swipe moves from page 0 to page 1, which is 北京.
		assertEquals(1, vp.getCurrentItem());
		assertEquals("北京", text(a.getWindow().getDecorView(), R.id.txt_tltleView_title));
		assertEquals("晴", text(bj, R.id.txt2));
		// txt4 shows the humidity with its label, and txt6 shows the part of pm after #.
		assertEquals("湿度 : 40%", text(bj, R.id.txt4));
		assertEquals("良", text(bj, R.id.txt6));
		ViewGroup five = bj.findViewById(R.id.weather_item_linear_fiveday);
		assertEquals(9, five.getChildCount()); // 5 cards, 4 lines
		assertTrue(five.getChildAt(8) instanceof FiveWeatherRelative);
		assertEquals(1, WeatherActivity.weather);

		swipeLeft(vp);
		page(vp, "18°C");
		assertEquals("上海", WeatherActivity.cityName);
		assertEquals(4, WeatherActivity.weather);
		c.pause().resume(); // rain animation draws again after its bitmaps are recycled
		idle(200);
		c.pause().stop().destroy();
	}

	@Test
	public void weatherCacheThreeHoursMorePanelAndTips() {
		TWeatherInfo bj = new TWeatherInfo();
		// With frist_weather at 1 the first-run tips show; the end of this test dismisses them.
		SettingManager.getInstance(app).writeSetting("frist_weather", 1);
		bj.currentcity = "北京";
		bj.cityid = "101010100";
		bj.dayWeather = "{\"status\":1,\"data\":" + day("阴", "20°C") + "}";
		tb.insertWeatherData(bj);
		// The update time is one minute short of 3 h ago, so the cached 20°C answer is used
		// instead of the server's 25°C.
		SettingManager.getInstance(app).writeUpdateTime("北京", System.currentTimeMillis() - 3 * 3600000L + 60000);
		ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class).setup();
		WeatherActivity a = c.get();
		ViewPager vp = a.findViewById(R.id.viewPager);
		page(vp, "20°C"); // younger than 3 h: from the cache
		vp.setCurrentItem(1); // refresh clears 北京's update time, so it is fetched again
		a.findViewById(R.id.txt_tltleView_right).performClick();
		assertTrue(WeatherActivity.isMoreLayoutVisible);
		// Refresh also closes the more panel, and the page then shows the server's 25°C.
		a.findViewById(R.id.ac_weather_more_refresh).performClick();
		assertFalse(a.findViewById(R.id.ac_weather_morelayout).isShown());
		page(vp, "25°C");

		vp.setCurrentItem(1);
		// Share starts a chooser whose EXTRA_INTENT is the send intent; its text is city, weather
		// and temperature joined by spaces.
		a.findViewById(R.id.ac_weather_more_share).performClick();
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("北京 晴 25°C", send.getStringExtra(Intent.EXTRA_TEXT));
		// The more panel's app entry opens RecommendActivity.
		a.findViewById(R.id.ac_weather_more_app).performClick();
		assertEquals(RecommendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		assertTrue(WeatherActivity.tips1.isShown());
		// Clicking tips1 and then tips2 dismisses both and stores frist_weather as 2.
		WeatherActivity.tips1.performClick();
		WeatherActivity.tips2.performClick();
		assertFalse(WeatherActivity.tips2.isShown());
		assertEquals(2, SettingManager.getInstance(app).readSetting("frist_weather", 1));
		// The main screen's static activeTab reads 0, the weather tab.
		assertEquals(0, MainActivity.activeTab);
		c.pause().stop().destroy();
	}

	/** 雪、雨、雷阵雨的动画回收后再画 */
	@Test
	public void animationsDrawAgainAfterRecycle() throws Exception {
		// All three animations share one 360 × 600 canvas.
		Bitmap b = Bitmap.createBitmap(360, 600, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		WeatherAnimaLeiZhenYu thunder = new WeatherAnimaLeiZhenYu(app, c, p, 360, 600);
		for (WeatherAnimaInterface anima : new WeatherAnimaInterface[] { new WeatherAnimaXiaXue(app, c, p, 360, 600),
				new WeatherAnimaXiaYu(app, c, p, 360, 600), thunder }) {
			// Each animation is drawn, has its bitmaps recycled and is drawn again, which must not
			// throw.
			anima.refurbishAnima();
			anima.recycleBitmap();
			anima.refurbishAnima();
		}
		// 雷阵雨重画时只有新的一组雨点, 不留拿着回收图的旧雨点
		Field drops = WeatherAnimaLeiZhenYu.class.getDeclaredField("snowflake_x1");
		drops.setAccessible(true);
		// snowflake_x1 is private, so reflection reads it; it must hold exactly 40 drops.
		assertEquals(40, ((List<?>) drops.get(thunder)).size());
	}

	@Test
	public void weatherTextToIcon() {
		// A compound text such as 大到暴雨 maps to the storm icon, and an unmatched one such as 冰粒
		// maps to w0.
		assertEquals(R.drawable.w_baoyu, app.getWeatherIcon("大到暴雨"));
		assertEquals(R.drawable.w0, app.getWeatherIcon("冰粒"));
	}

	@Test
	public void cityManageDeletePickAndLocate() {
		tb.insertCityManage("北京", "101010100");
		tb.insertCityManage("上海", "101020100");
		ActivityController<WeatherActivity> wc = Robolectric.buildActivity(WeatherActivity.class).setup();
		WeatherActivity wa = wc.get();
		// The title's left button starts city management for a result. The request intent is used
		// both to build that screen and to deliver its answer.
		wa.findViewById(R.id.txt_tltleView_left).performClick();
		Intent req = shadowOf(wa).getNextStartedActivityForResult().intent;
		// The weather screen is paused while city management is in front.
		wc.pause();
		CityManageActivity cm = Robolectric.buildActivity(CityManageActivity.class, req).setup().get();
		GridView g = cm.findViewById(R.id.gridView);
		waitFor(() -> g.getChildCount() == 4); // 定位, 北京, 上海, add

		cm.findViewById(R.id.txt_tltleView_right).performClick(); // edit mode
		idle(100);
		// Deleting the 定位 cell, index 0, is refused with a toast; deleting 上海, index 2, removes
		// its row.
		g.getChildAt(0).findViewById(R.id.imgDelete).performClick();
		assertEquals("亲,定位城市不能删除哦~", ShadowToast.getTextOfLatestToast());
		g.getChildAt(2).findViewById(R.id.imgDelete).performClick();
		waitFor(() -> g.getAdapter().getCount() == 3);
		assertFalse(tb.selectCityIsHave("上海"));

		// A second press leaves edit mode, so tapping a cell picks that city.
		cm.findViewById(R.id.txt_tltleView_right).performClick();
		idle(100);
		g.getChildAt(1).findViewById(R.id.relativeCity).performClick();
		// Picking answers with result code 101. Once that reaches the weather screen, it shows two
		// pages with 北京 current on page 1.
		assertEquals(101, shadowOf(cm).getResultCode());
		shadowOf(wa).receiveResult(req, 101, shadowOf(cm).getResultIntent());
		wc.resume();
		ViewPager vp = wa.findViewById(R.id.viewPager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		assertEquals("北京", WeatherActivity.cityName);
		wc.pause().stop().destroy();

		// With the location property set, tapping the 定位 cell locates, stores 广州 and finishes with
		// that name.
		System.setProperty("baidu.location.city", "广州市");
		CityManageActivity cl = Robolectric.buildActivity(CityManageActivity.class).setup().get();
		GridView gl = cl.findViewById(R.id.gridView);
		// There are three cells: 定位, 北京 and the add cell.
		waitFor(() -> gl.getChildCount() == 3);
		gl.getChildAt(0).findViewById(R.id.relativeCity).performClick();
		waitFor(cl::isFinishing);
		assertEquals("广州", shadowOf(cl).getResultIntent().getStringExtra("cityName"));
		assertEquals("广州", tb.selectLocationCity());
	}

	@Test
	public void cityManageLeftEarlyQuickDeletesAndRecycledRows() {
		// 读库还没完就离开城市管理
		StandIn.leaveBeforeTasksEnd(CityManageActivity.class);

		// Three cities plus 定位 and the add cell make five cells.
		tb.insertCityManage("北京", "101010100");
		tb.insertCityManage("上海", "101020100");
		tb.insertCityManage("广州", "101280101");
		CityManageActivity cm = Robolectric.buildActivity(CityManageActivity.class).setup().get();
		GridView g = cm.findViewById(R.id.gridView);
		waitFor(() -> g.getChildCount() == 5);
		cm.findViewById(R.id.txt_tltleView_right).performClick(); // edit mode
		idle(100);
		// 编辑时藏起来的“添加”格, 换给城市用时要露出来
		View add = g.getAdapter().getView(4, null, g);
		assertEquals(View.GONE, add.getVisibility());
		assertEquals(View.VISIBLE, g.getAdapter().getView(1, add, g).getVisibility());
		// 列表重画之前连删两个城市
		g.getChildAt(1).findViewById(R.id.imgDelete).performClick();
		// Both deletes act on the cities their cells showed, 北京 and then 上海, even though the grid
		// is not redrawn between them, so 广州 ends at index 1.
		g.getChildAt(2).findViewById(R.id.imgDelete).performClick();
		waitFor(() -> g.getAdapter().getCount() == 3);
		assertEquals("广州", ((TWeatherInfo) g.getAdapter().getItem(1)).currentcity);
		assertTrue(tb.selectCityIsHave("广州"));
	}

	@Test
	public void addCityFromHotGridAndSearchDuplicateRefused() {
		tb.insertCityManage("北京", "101010100");
		CityManageActivity cm = Robolectric.buildActivity(CityManageActivity.class).setup().get();
		GridView g = cm.findViewById(R.id.gridView);
		// The cells are 定位, 北京 and add, and the add cell starts HotCityActivity for a result.
		waitFor(() -> g.getChildCount() == 3);
		g.getChildAt(2).findViewById(R.id.relativeAdd).performClick();
		Intent req = shadowOf(cm).getNextStartedActivityForResult().intent;
		assertEquals(HotCityActivity.class.getName(), req.getComponent().getClassName());

		HotCityActivity hot = Robolectric.buildActivity(HotCityActivity.class, req).setup().get();
		GridView hg = hot.findViewById(R.id.activity_hotcity_gridview);
		waitFor(() -> hg.getAdapter() != null);
		// The hot grid has 21 cities, and position 1 is 上海.
		assertEquals(21, hg.getAdapter().getCount());
		hg.performItemClick(null, 1, 1); // 上海
		assertEquals(2, shadowOf(hot).getResultCode());
		Intent r = shadowOf(hot).getResultIntent();
		assertEquals("101020100", r.getStringExtra("cityid"));
		// Delivering the result to city management adds 上海, grows the grid to four cells and sets
		// WeatherActivity.isUpdate.
		shadowOf(cm).receiveResult(req, 2, r);
		waitFor(() -> g.getAdapter().getCount() == 4);
		assertTrue(tb.selectCityIsHave("上海"));
		assertTrue(WeatherActivity.isUpdate);

		HotCityActivity search = Robolectric.buildActivity(HotCityActivity.class, req).setup().get();
		((EditText) search.findViewById(R.id.search_edit)).setText("guangz");
		// Typing the pinyin guangz hides the default hot grid and leaves one match, 广州; picking it
		// also stores 101280101 as the city_id setting.
		ListView lv = search.findViewById(R.id.hotcity_search_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertFalse(search.findViewById(R.id.hotcity_default_linear).isShown());
		lv.performItemClick(null, 0, 0);
		assertEquals("广州", shadowOf(search).getResultIntent().getStringExtra("cityName"));
		assertEquals("101280101", SettingManager.getInstance(app).readSetting("city_id", ""));

		// Handing back 北京, which is already stored, is refused with a toast, and the grid stays at
		// four.
		shadowOf(cm).receiveResult(req, 2, new Intent().putExtra("cityName", "北京").putExtra("cityid", "101010100"));
		waitFor(() -> "抱歉,不能重复添加城市.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, g.getAdapter().getCount());
	}
}
