/*
 * Drives the app as a user would on a first start. The launcher intent opens the splash, a loop
 * waits for the application's city list, and each later screen is built from the intent the
 * previous one started, so every step hands its Activity on through launch. The optional city path
 * walks the city list, the guide pager and its final button, then reads the tabbed screen's
 * current child activity. On the last screen, print walks the view tree for visible text, and the
 * decor view is drawn into a bitmap that is saved as a PNG.
 */
package com.prisatix.clockweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.bean.City;
import com.prisatix.stubs.server.StandInServer;
import com.prisatix.threemobileweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (the host's part): starts the stand-in server on stubs/server/data and
 * the app in Robolectric through its manifest's launcher entry, runs the splash, prints the visible
 * texts of the screen it lands on and saves a PNG of it. With -Dcity=NAME it picks that city on the
 * city list (the location stand-in answers the same city), passes the guide and shows the Weather
 * tab. Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.TabActivities.class })
public class Start {
	@Test
	public void start() throws Exception {
		// Starts the server on the project's stubs/server/data folder instead of StandIn's
		// temporary one, so the screens show what the files there answer.
		StandInServer.start(new File("stubs/server/data"));
		Context app = RuntimeEnvironment.getApplication();
		Activity a = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Polls up to 300 times at 100 ms, about 30 s, for the application to report its city list
		// complete; if it never does, the run goes on regardless.
		for (int t = 0; t < 300 && !ClockWeatherApplication.getInstance().isCityListComplete(); t++) {
			idle(100);
		}
		// Advances the looper a further 1.5 s so the splash's delayed start of the next screen
		// fires.
		idle(1500);
		// Robolectric only records started intents; launch builds that next screen for real.
		a = launch(shadowOf(a).getNextStartedActivity());
		String city = System.getProperty("city");
		if (city != null && !city.isEmpty()) {
			System.setProperty("baidu.location.city", city); // 手机所在城市（定位替身）
			ListView list = (ListView) a.findViewById(R.id.citys_list);
			int i = 0;
			// Linear search from position 0 that throws once i reaches the list count, so a name
			// missing from the database ends the run instead of reading past the end.
			while (!((City) list.getItemAtPosition(i)).getCity().equals(city)) {
				if (++i == list.getCount()) {
					throw new IllegalArgumentException("city.db has no city " + city);
				}
			}
			// Scrolls the row into view and lets the looper run before the click is performed.
			list.setSelection(i);
			idle(0);
			shadowOf(list).performItemClick(i);
			a = launch(shadowOf(a).getNextStartedActivity());
			((ViewPager) a.findViewById(R.id.introduce_viewPager)).setCurrentItem(3);
			idle(0);
			// Index 3 is the last of the guide's four pages, where button1 starts the tabbed main
			// screen.
			a.findViewById(R.id.button1).performClick();
			a = launch(shadowOf(a).getNextStartedActivity());
			// The current tab's activity comes from TabHosting's LocalActivityManager shadow,
			// which runs each tab activity through Robolectric.
			Activity weather = ((TabActivity) a).getLocalActivityManager().getCurrentActivity();
			// Waits up to 150 × 100 ms for txt1, the temperature text, to be visible and
			// non-empty.
			for (int t = 0; t < 150 && !shown(weather.findViewById(R.id.txt1)); t++) {
				idle(100);
			}
		}
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName());
		print(root);
		// The bitmap takes the decor view's laid-out size; with the NATIVE graphics mode the draw
		// produces real pixels.
		Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		File f = new File("target/start.png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the quality value 100 has no effect.
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("PNG: " + f.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		// Resolves the started component's class by name; the unchecked cast assumes it names an
		// Activity.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		idle(0);
		return a;
	}

	private static void idle(long ms) throws InterruptedException {
		// Sleeps the real clock at most 100 ms so background threads can progress, then advances
		// the looper's virtual clock by the full ms; idle(0) only runs what is due now.
		Thread.sleep(Math.min(ms, 100));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean shown(View v) {
		// The view counts as shown only if it exists, is visible up its tree and holds text; the
		// cast assumes the id is a TextView.
		return v != null && v.isShown() && ((TextView) v).length() > 0;
	}

	private static void print(View v) {
		// Hidden views and views wholly off-screen are skipped together with their children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field prints its hint instead, so input boxes still show what they ask for.
			CharSequence s = t.length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				System.out.println(s);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
