package com.prisatix.clockweather.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.prisatix.clockweather.view.life.JokeScrollView;
import com.prisatix.clockweather.view.life.game.GamePrizeView;
import com.prisatix.threemobileweather.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ViewsScratchTest {
	static void save(Bitmap b, String p) {
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(p)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { throw new RuntimeException(e); }
	}
	@Test public void five() {
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		com.prisatix.clockweather.bean.WeatherDataInfo info = new com.google.gson.Gson().fromJson(
			"{data:{five_day_w:[{ht:'25°C',lt:'15°C',w:'星期一',wl:'3级',wt:'小雨转多云',d:'6月1日'},{ht:'20°C',lt:'10°C',w:'星期二',wl:'2级',wt:'晴',d:'6月2日'}]}}",
			com.prisatix.clockweather.bean.WeatherDataInfo.class);
		LinearLayout strip = new LinearLayout(b);
		b.setContentView(strip);
		strip.setBackgroundColor(0xff3366aa);
		for (int i = 0; i < 2; i++) {
			FiveWeatherRelative r = new FiveWeatherRelative(b);
			r.setFiveWeatherData(i, info);
			strip.addView(r);
			if (i == 0) strip.addView(new FiveDayWeatherLine(b));
		}
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		strip.draw(new Canvas(shot));
		save(shot, "/tmp/views-five.png");
	}
	@Test public void pintu() {
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		com.prisatix.clockweather.application.activity.life.game.BitmapRes.loadBitmap(b, true);
		b.setContentView(R.layout.activity_game);
		b.getLayoutInflater().inflate(R.layout.activity_game_prize, null);
		b.getLayoutInflater().inflate(R.layout.wangdenanren, null);
		b.getLayoutInflater().inflate(R.layout.activity_detail, null);
		shadowOf(Looper.getMainLooper()).idle();
		com.prisatix.clockweather.view.life.game.pintu.PintuTimeView tv = (com.prisatix.clockweather.view.life.game.pintu.PintuTimeView) b.findViewById(R.id.pintu_view_time);
		tv.setNumber("01:05");
		View d = b.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(d.getWidth(), 400, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(shot));
		save(shot, "/tmp/views-game.png");
	}
	@Test public void all() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.activity_login);
		CommonTitleView t = (CommonTitleView) a.findViewById(R.id.titleRelativeView);
		t.setTitleContent("登录");
		assertEquals(View.GONE, t.findViewById(R.id.txt_tltleView_left).getVisibility());
		t.initBackButton(a);
		TextView left = (TextView) t.findViewById(R.id.txt_tltleView_left);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals("登录", ((TextView) t.findViewById(R.id.txt_tltleView_title)).getText().toString());
		View d = a.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shot = Bitmap.createBitmap(d.getWidth(), 300, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(shot));
		save(shot, "/tmp/views-title.png");
		left.performClick();
		assertTrue(a.isFinishing());

		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(b);
		b.setContentView(root);
		b.getLayoutInflater().inflate(R.layout.loading_data, root);
		b.getLayoutInflater().inflate(R.layout.load_data_fail, root);
		assertTrue(b.findViewById(R.id.loading_data_linear) instanceof LoadingDataLinearLayout);
		LoadDataFailLinearLayout f = (LoadDataFailLinearLayout) b.findViewById(R.id.load_data_fail_linear);
		f.setButtonVisibility(true);
		assertEquals(View.VISIBLE, f.findViewById(R.id.load_data_fail_btn).getVisibility());
		System.out.println(((TextView) f.findViewById(R.id.load_data_fail_tv)).getText() + " / " + ((Button) f.findViewById(R.id.load_data_fail_btn)).getText());

		LinearLayout strip = new LinearLayout(b);
		strip.addView(new FiveDayWeatherLine(b));
		root.addView(strip);

		GamePrizeView g = new GamePrizeView(b, null);
		root.addView(g, new FrameLayout.LayoutParams(400, 400));
		g.initAll();
		final List<String> got = new ArrayList<String>();
		g.setonRotateListener(new GamePrizeView.RotateListener() {
			public void showEndRotate(String c) { got.add(c); }
		});
		g.start();
		g.setDirection(50, 8, false);
		g.rotateEnable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(g.isRotateEnabled());
		g.setAwards(1);
		g.setRoating(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(g.isRotateEnabled());
		assertEquals("[100元]", got.toString());
		Bitmap bm = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		g.layout(0, 0, 400, 400);
		g.draw(new Canvas(bm));
		save(bm, "/tmp/views-wheel.png");
		CircleImageView c = new CircleImageView(b);
		c.setImageResource(R.drawable.icon);
		c.layout(0, 0, 50, 50);
		c.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));

		JokeScrollView s = new JokeScrollView(b);
		View child = new View(b);
		child.setMinimumHeight(2000);
		s.addView(child, new FrameLayout.LayoutParams(100, 2000));
		final int[] n = new int[1];
		s.setOnBorderListener(new JokeScrollView.OnBorderListener() {
			public void onTop() {}
			public void onBottom() { n[0]++; }
		});
		s.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		s.layout(0, 0, 100, 500);
		s.scrollTo(0, 1500);
		s.scrollTo(0, 1500);
		assertEquals(1, n[0]);
		s.scrollTo(0, 1000);
		s.scrollTo(0, 1600);
		assertEquals(2, n[0]);
	}
}
