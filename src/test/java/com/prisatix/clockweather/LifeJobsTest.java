/*
 * Robolectric tests for the life section. They cover a city's life indexes from JSON, the news web
 * page, the paged joke list with its ad, joke and ad details, and the failure panels. Data is
 * given to StandIn.put before each activity is built. waitFor holds the test until a condition on
 * the views is true, so background loading has time to update them.
 */
package com.prisatix.clockweather;

import static com.prisatix.clockweather.StandIn.waitFor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.prisatix.clockweather.application.activity.life.LifeActivity;
import com.prisatix.clockweather.application.activity.life.LifeWebPageActivity;
import com.prisatix.clockweather.application.activity.life.joke.DetailsActivity;
import com.prisatix.clockweather.application.activity.life.joke.JokeActivity;
import com.prisatix.clockweather.application.activity.life.joke.JokeListActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.threemobileweather.R;

/** 生活页：生活指数、网页、笑话 */
@RunWith(RobolectricTestRunner.class)
public class LifeJobsTest {
	/**
	 * Used as every joke's updatetime and the ad's createtime, so the details time can be checked
	 * by its date prefix.
	 */
	static final long NOON = 1699963200000L; // 2023-11-14 12:00 UTC

	/**
	 * Text of the TextView with the given id inside v.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 天气页存下的城市天气，并作为当前城市打开生活页 */
	static LifeActivity life(String city, String id, String weather) {
		// Writes a weather row for the city into the weather_tb table, then sets
		// WeatherActivity.cityName so that LifeActivity opens on that city. Calling this again for
		// the same city builds a new activity over the same stored data.
		DBHelper h = DBHelper.get(RuntimeEnvironment.getApplication(), "weather_tb");
		h.openDb();
		TWeatherInfo w = new TWeatherInfo();
		w.currentcity = city;
		w.cityid = id;
		w.weather = weather;
		((TBWeather) h.getTable("weather_tb")).insertWeatherData(w);
		WeatherActivity.cityName = city;
		return Robolectric.buildActivity(LifeActivity.class).setup().get();
	}

	@Test
	public void lifeTabShowsIndexesAndDialog() throws Exception {
		// Two indexes for city id 101210101; the id passed to life() matches this file name.
		StandIn.put("lifeindex/101210101.json", "[{\"t\":\"穿衣指数\",\"zs\":\"较舒适\",\"d\":\"建议穿薄外套。\"},"
				+ "{\"t\":\"紫外线指数\",\"zs\":\"弱\",\"d\":\"无需防护。\"}]");
		LifeActivity a = life("杭州", "101210101", "小雨转阴");
		final View row1 = a.findViewById(R.id.life_index_item1), row2 = a.findViewById(R.id.life_index_item2);
		waitFor(() -> "穿衣指数".equals(text(row1, R.id.life_index_item_t2))); // the rows start visible: wait for the answer
		assertEquals(View.VISIBLE, row2.getVisibility());
		assertEquals("杭州", text(a.findViewById(R.id.titleRelativeView), R.id.txt_tltleView_title));
		// For this weather the first slot holds the umbrella entry (雨伞/带伞) ahead of the two
		// fetched indexes. The three items therefore fill both slots of row1 and the first slot of
		// row2, while row2's second slot and row3 are hidden.
		assertEquals("雨伞", text(row1, R.id.life_index_item_t1));
		assertEquals("带伞", text(row1, R.id.life_index_item_z1));
		assertEquals("穿衣指数", text(row1, R.id.life_index_item_t2));
		assertEquals(View.GONE, row2.findViewById(R.id.life_index_item_l2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.life_index_item3).getVisibility());

		// Row2's first slot is the second fetched index. Its dialog title joins the name and the
		// level with four spaces.
		row2.findViewById(R.id.life_index_item_l1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("紫外线指数    弱", text(d.getWindow().getDecorView(), R.id.life_index_dialog_title));
		assertEquals("无需防护。", text(d.getWindow().getDecorView(), R.id.life_index_dialog_des));

		// 生活页重建之后, 指数框开在新的页上
		LifeActivity b = life("杭州", "101210101", "小雨转阴");
		final View again = b.findViewById(R.id.life_index_item2);
		waitFor(() -> "紫外线指数".equals(text(again, R.id.life_index_item_t1)));
		again.findViewById(R.id.life_index_item_l1).performClick();
		// The dialog's base context must be the rebuilt activity b, so the click handler must not
		// keep using the first activity.
		assertSame(b, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	/** 服务器没有该城市的指数时只显示四个入口 */
	@Test
	public void lifeIndexFailureShowsOnlyEntries() throws Exception {
		// No JSON is put for 101020100, so the index load fails. Once the scroll view appears, the
		// index rows stay hidden and the entry tiles are shown.
		final LifeActivity b = life("上海", "101020100", "多云");
		final View scroll = b.findViewById(R.id.ac_life_myScrollview);
		waitFor(() -> scroll.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, b.findViewById(R.id.life_index_item1).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.life_yule_4).getVisibility());
	}

	@Test
	public void newsTileOpensWebPage() {
		LifeActivity a = life("广州", "101280101", "晴");
		a.findViewById(R.id.life_yule_1).performClick();
		// The tile click only records an Intent, and the web page activity is built from that
		// started intent.
		Activity w = Robolectric.buildActivity(LifeWebPageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("新闻资讯", text(w.findViewById(R.id.titleRelativeView), R.id.txt_tltleView_title));
		assertEquals("http://3g.163.com/touch/news/?from=index.sitemap", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		// 没有上一页时, 返回键关掉网页
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Down and up together form a full back press; with no page history, it finishes the
		// activity.
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());
	}

	/**
	 * Builds n jokes with ids j0 to j(n-1), titles 笑话0 to 笑话(n-1) and HTML content <p>内容i</p>,
	 * plus one ad; n = 0 gives an empty array.
	 */
	static void putJokes(int n) {
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			s.append(i == 0 ? "" : ",").append("{\"id\":\"j").append(i).append("\",\"title\":\"笑话").append(i)
					.append("\",\"logo\":\"\",\"updatetime\":").append(NOON).append(",\"content\":\"<p>内容").append(i).append("</p>\"}");
		}
		StandIn.put("jokes.json", s.append("]").toString());
		StandIn.put("jokead.json", "{\"title\":\"广告\",\"logo\":\"\",\"createtime\":" + NOON + ",\"content\":\"<p>广告详情</p>\"}");
	}

	/**
	 * The ad header is child 0, followed by one row per joke, so a page of rows gives rows + 1
	 * children.
	 */
	static LinearLayout jokeList(int rows) throws InterruptedException {
		final LinearLayout l = (LinearLayout) Robolectric.buildActivity(JokeListActivity.class).setup().get()
				.findViewById(R.id.wangdenanren_linrar);
		waitFor(() -> l.getChildCount() == rows + 1 && text(l, R.id.textView_header_title).equals("广告"));
		return l;
	}

	@Test
	public void jokeListShowsAdAnd20JokesThenNext20AtBottom() throws Exception {
		// 45 jokes fill two pages of 20 and leave 5.
		putJokes(45);
		LinearLayout l = jokeList(20);
		assertEquals("笑话0", text(l.getChildAt(1), R.id.textView_item_title));
		assertEquals("笑话19", text(l.getChildAt(20), R.id.textView_item_title));
		// Idling the main looper lets layout run, so heights are known before scrolling.
		shadowOf(getMainLooper()).idle();
		View scroll = l.getRootView().findViewById(R.id.jokeScrollView);
		// Scrolling by the list's height reaches the bottom and loads the next 20, giving 1 + 40
		// children with 笑话39 last.
		scroll.scrollTo(0, l.getHeight());
		assertEquals(41, l.getChildCount());
		assertEquals("笑话39", text(l.getChildAt(40), R.id.textView_item_title));
	}

	@Test
	public void jokeDetailsAndAdDetails() throws Exception {
		putJokes(3);
		LinearLayout l = jokeList(3);
		Activity list = (Activity) l.getContext();
		// Child 2 is 笑话1, because child 0 is the ad and child 1 is 笑话0.
		l.getChildAt(2).performClick();
		final Activity joke = Robolectric.buildActivity(DetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> text(joke.getWindow().getDecorView(), R.id.textView_detail_title).equals("笑话1"));
		// The shown content has no HTML tags, and trim drops the surrounding whitespace.
		assertEquals("内容1", text(joke.getWindow().getDecorView(), R.id.textView_detail_content).trim());
		assertTrue(text(joke.getWindow().getDecorView(), R.id.textView_detail_time).startsWith("2023-11-14 "));

		// Child 0 is the ad header, which opens the same details activity with the ad's text.
		l.getChildAt(0).performClick();
		final Activity ad = Robolectric.buildActivity(DetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> text(ad.getWindow().getDecorView(), R.id.textView_detail_title).equals("广告"));
		assertEquals("广告详情", text(ad.getWindow().getDecorView(), R.id.textView_detail_content).trim());

		// JokeActivity 的按钮打开笑话列表
		JokeActivity j = Robolectric.buildActivity(JokeActivity.class).setup().get();
		j.findViewById(R.id.joke_btn_2).performClick();
		assertEquals(JokeListActivity.class.getName(), shadowOf(j).getNextStartedActivity().getComponent().getClassName());
	}

	/** 没有笑话或找不到笑话：失败提示不带按钮；离线：提示检查网络并带设置按钮 */
	@Test
	public void jokeFailPanels() throws Exception {
		// An empty joke array counts as a load failure, and its panel is shown without the button.
		putJokes(0);
		Activity a = Robolectric.buildActivity(JokeListActivity.class).setup().get();
		final View fail = a.findViewById(R.id.load_data_fail_linear);
		waitFor(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.load_data_fail_btn).getVisibility());
		assertEquals("数据加载失败", text(fail, R.id.load_data_fail_tv));

		// An unknown joke id shows the failure panel and hides the content scroll view.
		Intent i = new Intent().putExtra("id", 1).putExtra("jokeid", "nope");
		Activity d = Robolectric.buildActivity(DetailsActivity.class, i).setup().get();
		final View dFail = d.findViewById(R.id.load_data_fail_linear);
		waitFor(() -> dFail.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.ac_jokedetail_myscrollview).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetUtil reports offline. The panel and its button are checked
		// right after setup without waiting, so the offline case is decided during start-up.
		shadowOf(cm).setActiveNetworkInfo(null);
		a = Robolectric.buildActivity(JokeListActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_data_fail_btn).getVisibility());
		assertEquals("网络不可用，请检查网络", text(a.getWindow().getDecorView(), R.id.load_data_fail_tv));
	}
}
