/*
 * Checks the first-run path end to end. It covers the application's start-up side effects, the
 * splash's routing by stored city, picking a first city and passing the guide, the shortcut entry,
 * and the main tabs with the back key and a pushed update check. Every test begins in
 * freshInstall, which empties the weather table and the settings and reruns the application's
 * onCreate. settle runs on both sides of that step, because start-up work goes through AsyncTask's
 * serial queue and a city-list thread. Helpers open the weather table through DBHelper, build the
 * splash and shortcut activities, and send back keys to the main screen.
 */
package com.prisatix.clockweather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.ShortCutActivity;
import com.prisatix.clockweather.application.activity.WelcomeActivity;
import com.prisatix.clockweather.application.activity.weather.IntroduceActivity;
import com.prisatix.clockweather.application.activity.weather.SelectCtiyActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.threemobileweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** App start, splash, first-run city choice and guide, shortcut, tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.TabActivities.class })
public class StartJobsTest {
	// Set in freshInstall from the application's singleton getter and used by every test and
	// helper.
	private ClockWeatherApplication app;

	/**
	 * The app's settings and weather database are process-wide singletons that outlive one test, so
	 * each test starts as a fresh install: no settings, no rows, then the application's onCreate.
	 */
	@Before
	public void freshInstall() throws Exception {
		app = ClockWeatherApplication.getInstance();
		// Settles first so a task left over from an earlier start cannot write rows after they are
		// deleted.
		settle();
		// Deletes by city name, one call per stored row, so the table is empty before onCreate
		// adds its first-run row.
		for (TWeatherInfo w : rows()) {
			tb().deleteCityData(w.currentcity);
		}
		SettingManager.getInstance(app).deleteAll();
		// Clearing the recorded broadcasts lets j1 see only what this onCreate sends.
		shadowOf(app).clearBroadcastIntents();
		// onCreate is called by hand to replay a first launch on the emptied state; Robolectric
		// already created the application once for the sandbox.
		app.onCreate();
		settle();
	}

	@Test
	public void j1_appStart() throws Exception {
		SettingManager s = SettingManager.getInstance(app);
		// These defaults are whatever a first start stores, checked verbatim.
		assertEquals("0", s.readSetting("onOff", " "));
		assertEquals("0000-00000000/0", s.readSetting("aboutPhone", ""));
		assertEquals("http://www.weather.example", s.readSetting("aboutNetwork", ""));
		// A single row named 定位 with type 1 is the location slot that a first run creates.
		assertEquals(1, rows().size());
		assertEquals("定位", rows().get(0).currentcity);
		assertEquals(1, rows().get(0).type);
		// Later tests reach 北京 through letter B, so that section must exist.
		assertTrue(app.isCityListComplete() && app.getSections().contains("B"));
		// The first broadcast after clearing is the launcher's install-shortcut request, and its
		// inner intent targets ShortCutActivity.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("时钟天气", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShortCutActivity.class.getName(), target.getComponent().getClassName());
		// 同一版本再次启动：不再建快捷方式和定位行
		shadowOf(app).clearBroadcastIntents();
		app.onCreate();
		settle();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertEquals(1, rows().size());
	}

	@Test
	public void j2_splashRoutesByStoredCity() {
		// With only the 定位 row stored, the splash sends the user to city choice in mode type 0.
		Intent next = splash();
		assertEquals(SelectCtiyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		// Once a managed city exists, the same splash routes to the main screen.
		tb().insertCityManage("北京", "101010100");
		assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void j3_firstPickLeadsThroughGuide_type1ReturnsPick() {
		// In mode type 0 a click saves the city and goes on to the guide.
		SelectCtiyActivity a = Robolectric.buildActivity(SelectCtiyActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.citys_list);
		ViewGroup letters = (ViewGroup) a.findViewById(R.id.citys_bladeview);
		// The letter bar has one child per section, so the index of B in the sections is also its
		// child index.
		assertEquals(app.getSections().size(), letters.getChildCount());
		letters.getChildAt(app.getSections().indexOf("B")).performClick();
		int pos = list.getSelectedItemPosition();
		// Tapping a letter selects the row the indexer maps to that letter, which is the first
		// city of the section.
		assertEquals((int) app.getIndexer().get("B"), pos);
		// Scans forward within B for 北京, which need not be the first city there.
		while (!((City) list.getItemAtPosition(pos)).getCity().equals("北京")) {
			pos++;
		}
		shadowOf(list).performItemClick(pos);
		// Row 0 stays the 定位 row, so the picked city lands at index 1 with its id and is also
		// stored in the city_id and city_name settings.
		assertEquals("北京", rows().get(1).currentcity);
		assertEquals("101010100", rows().get(1).cityid);
		assertEquals("101010100", SettingManager.getInstance(app).readSetting("city_id", ""));
		assertEquals("北京", SettingManager.getInstance(app).readSetting("city_name", ""));
		// The choice screen finishes itself after it starts the guide.
		assertTrue(a.isFinishing());

		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.introduce_viewPager);
		View dots = intro.findViewById(R.id.introduce_linearDot);
		// The guide has four pages with one dot each; on the last page, index 3, the dot row is
		// hidden.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) dots).getChildCount());
		pager.setCurrentItem(3);
		// Idles so the pager's page change is handled before the dot row is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, dots.getVisibility());
		intro.findViewById(R.id.button1).performClick();
		Intent main = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("isLocationJump", false));

		// Mode type 1 picks and returns: it answers with result code 2, the city name and the id,
		// and adds no row, so the count stays 2.
		SelectCtiyActivity b = Robolectric.buildActivity(SelectCtiyActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		((EditText) b.findViewById(R.id.search_edit)).setText("上海");
		// Idling lets the typed text's filtering fill search_list before row 0 is clicked.
		shadowOf(getMainLooper()).idle();
		shadowOf((ListView) b.findViewById(R.id.search_list)).performItemClick(0);
		assertEquals(2, shadowOf(b).getResultCode());
		assertEquals("上海", shadowOf(b).getResultIntent().getStringExtra("cityName"));
		assertEquals("101020100", shadowOf(b).getResultIntent().getStringExtra("cityid"));
		assertEquals(2, rows().size());
	}

	@Test
	public void j4_shortcutBringsLiveActivityElseSplash() {
		// While a SelectCtiyActivity is alive, the shortcut reorders it to the front instead of
		// going through the splash.
		SelectCtiyActivity live = Robolectric.buildActivity(SelectCtiyActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		Intent next = shortcut();
		assertEquals(SelectCtiyActivity.class.getName(), next.getComponent().getClassName());
		// The flags equal REORDER_TO_FRONT exactly, with no other bit set.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		live.finish();
		// After the live activity finishes, the shortcut falls back to the splash.
		assertEquals(WelcomeActivity.class.getName(), shortcut().getComponent().getClassName());
	}

	@Test
	public void j5_tabsBackKeyAndPushedUpdateCheck() throws Exception {
		// Stub answers for the update check and the app list are written before MainActivity
		// starts, because the server reads its files on each request.
		StandIn.put("release.json", "{\"version\":\"2.0\",\"versioncode\":2,\"apksize\":\"1M\",\"summary\":\"新版\","
				+ "\"appname\":\"时钟天气\",\"downloadurl\":\"http://weather.appserver.example/files/a.apk\",\"utype\":1}");
		StandIn.put("apps.json", "[]");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// There are five tabs, and the first shows WeatherActivity through the TabHosting shadows.
		assertEquals(5, ((TabHost) m.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		assertTrue(m.getLocalActivityManager().getCurrentActivity() instanceof WeatherActivity);
		// The title's right button opens the more panel. The back presses that follow close it,
		// then step from tips1 to tips2 and dismiss tips2, which stores frist_weather as 2.
		m.getLocalActivityManager().getCurrentActivity().findViewById(R.id.txt_tltleView_right).performClick();
		assertTrue(WeatherActivity.isMoreLayoutVisible);
		back(m);
		assertFalse(WeatherActivity.isMoreLayoutVisible);
		assertEquals(View.VISIBLE, WeatherActivity.tips1.getVisibility());
		back(m);
		assertEquals(View.VISIBLE, WeatherActivity.tips2.getVisibility());
		back(m);
		assertEquals(View.GONE, WeatherActivity.tips2.getVisibility());
		assertEquals(2, SettingManager.getInstance(app).readSetting("frist_weather", 1));

		// With ispushversion true, a type-2 message makes the main screen clear the flag and run
		// the update check; the loop then waits up to 100 × 50 ms for a new dialog.
		SettingManager.getInstance(app).writeSetting("ispushversion", true);
		// The dialog from before the broadcast is kept so that a newer one can be told apart.
		Dialog before = ShadowDialog.getLatestDialog();
		m.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_TYPE, 2));
		shadowOf(getMainLooper()).idle();
		assertEquals(false, SettingManager.getInstance(app).readSetting("ispushversion", true));
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The first back press shows the exit toast. The 1.1 s wait makes the next press count as
		// a first press again, so only the quick third press finishes the screen.
		back(m);
		assertEquals("再按一次退出程序!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100);
		back(m);
		assertFalse(m.isFinishing());
		back(m);
		assertTrue(m.isFinishing());
	}

	@Test
	public void citySectionsAndWeatherTextRules() {
		// Sections must be sorted. Each section's start, in both positions and the indexer, equals
		// the number of cities in all earlier sections, and every city sits under its first pinyin
		// letter. The sums must cover the whole city list.
		List<String> sections = app.getSections();
		List<String> sorted = new ArrayList<String>(sections);
		Collections.sort(sorted);
		assertEquals(sorted, sections);
		int start = 0;
		for (int i = 0; i < sections.size(); i++) {
			assertEquals(start, (int) app.getPositions().get(i));
			assertEquals(start, (int) app.getIndexer().get(sections.get(i)));
			for (City c : app.getMap().get(sections.get(i))) {
				assertEquals(sections.get(i), c.getFirstPY());
			}
			start += app.getMap().get(sections.get(i)).size();
		}
		assertEquals(app.getCityList().size(), start);

		// subWeatherData keeps one weather word: the part before 转, the stronger side of 到, the
		// part before 间, or the part before a comma; null and blank input give an empty string.
		assertEquals("小雨", ClockWeatherApplication.subWeatherData("小雨转多云"));
		assertEquals("中雨", ClockWeatherApplication.subWeatherData("小到中雨转晴"));
		assertEquals("多云", ClockWeatherApplication.subWeatherData("多云间晴"));
		assertEquals("晴", ClockWeatherApplication.subWeatherData("晴，北风3级"));
		assertEquals("", ClockWeatherApplication.subWeatherData(null));
		assertEquals("", ClockWeatherApplication.subWeatherData("  "));
	}

	private Intent splash() {
		// The splash waits about 1.5 s: at 1.4 s nothing has started, and 100 ms later it has
		// started the next screen and is finishing.
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(w).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(w.isFinishing());
		return shadowOf(w).getNextStartedActivity();
	}

	private void back(MainActivity m) {
		// Sends a lone ACTION_UP back key, with no matching down event.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private Intent shortcut() {
		// Only create is run, because the shortcut activity decides and finishes inside onCreate.
		ShortCutActivity s = Robolectric.buildActivity(ShortCutActivity.class).create().get();
		assertTrue(s.isFinishing());
		return shadowOf(s).getNextStartedActivity();
	}

	private TBWeather tb() {
		// Gets the weather database through DBHelper's shared instance and opens it before the
		// table is taken.
		DBHelper helper = DBHelper.get(app, "weather_tb");
		helper.openDb();
		return (TBWeather) helper.getTable("weather_tb");
	}

	private List<TWeatherInfo> rows() {
		List<TWeatherInfo> rows = tb().selectAllWeather();
		// An empty table can come back as null, which callers receive as an empty list.
		return rows == null ? new ArrayList<TWeatherInfo>() : rows;
	}

	/** Waits for the start-up database task (AsyncTask's serial queue) and the city-list thread. */
	private void settle() throws Exception {
		// An empty task on AsyncTask's default serial executor completes only after every task
		// queued before it, so get blocks until the start-up database task is done.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute().get();
		// Waits up to 100 × 50 ms until positions has one entry per section, and at least one,
		// which means the city-list thread has finished.
		for (int i = 0; i < 100 && app.getPositions().size() < Math.max(1, app.getSections().size()); i++) {
			Thread.sleep(50);
		}
		// Then runs whatever those background steps posted to the main looper.
		shadowOf(getMainLooper()).idle();
	}
}
