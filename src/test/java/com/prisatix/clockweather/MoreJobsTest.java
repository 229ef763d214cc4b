/*
 * Exercises the More screen, feedback, about, the update check, push messages and the WeChat
 * callback screen under Robolectric, with the TabHosting shadows registered for every test.
 * release stores release.json and apps.json through StandIn.put, so each test chooses whether an
 * update exists through the versioncode it passes. Settings such as onOff are written before the
 * screen or broadcast that reads them. Each test builds its own screens, and push idles the main
 * looper so that broadcast receivers have run before its checks.
 */
package com.prisatix.clockweather;

import static com.prisatix.clockweather.StandIn.waitFor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.WebPageActivity;
import com.prisatix.clockweather.application.activity.more.AboutActivity;
import com.prisatix.clockweather.application.activity.more.FeedBackActivity;
import com.prisatix.clockweather.application.activity.more.MoreActivity;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.threemobileweather.R;
import com.prisatix.threemobileweather.wxapi.WXEntryActivity;

/** 更多页、反馈、关于、版本更新、推送、微信回调 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHosting.RealTabHost.class, TabHosting.RealTabSpec.class, TabHosting.TabActivities.class })
public class MoreJobsTest {
	// The download URL that release advertises; the update test checks that the DownloadManager
	// request uses exactly this URL.
	static final String APK = "http://weather.appserver.example/files/clockweather.apk";
	final Application app = RuntimeEnvironment.getApplication();

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// With versioncode 2 the update check finds version 2.0, and with 1 it reports none; apps.json
	// is set to an empty list.
	static void release(int versioncode) {
		StandIn.put("release.json", "{\"version\":\"2.0\",\"versioncode\":" + versioncode + ",\"apksize\":\"3.2M\",\"summary\":\"修复问题\","
				+ "\"appname\":\"时钟天气\",\"downloadurl\":\"" + APK + "\",\"utype\":1}");
		StandIn.put("apps.json", "[]");
	}

	// A single-pointer event at (x, 5), with downTime 0 and eventTime set to now.
	static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
	}

	@Test
	public void cacheSizeClearAndSwitch() throws Exception {
		release(1);
		try (RandomAccessFile f = new RandomAccessFile(new File(app.getCacheDir(), "img.cache"), "rw")) {
			// 1572864 bytes is 1.5 × 1048576, so the cache size reads 1.50MB.
			f.setLength(1572864);
		}
		// Written before the screen is built, so the switch starts in the off state.
		SettingManager.getInstance(app).writeSetting("onOff", "0");
		final MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("1.50MB", text(a.getWindow().getDecorView(), R.id.more_bar_cache_size));
		a.findViewById(R.id.more_bar_clear).performClick();
		// Clearing finishes asynchronously, so the test waits until the label reads 0.00MB.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.more_bar_cache_size).equals("0.00MB"));
		assertEquals(0, app.getCacheDir().list().length);
		assertFalse(a.findViewById(R.id.more_bar_clear).isEnabled());

		View sb = a.findViewById(R.id.splitbutton);
		sb.draw(new Canvas(Bitmap.createBitmap(sb.getWidth(), sb.getHeight(), Bitmap.Config.ARGB_8888)));
		// Dragging from the left edge to the right edge turns the switch on and stores "1"; the
		// opposite drag below stores "0".
		touch(sb, MotionEvent.ACTION_DOWN, 5);
		touch(sb, MotionEvent.ACTION_UP, sb.getWidth() - 5);
		// The " " default makes a missing value fail both checks.
		assertEquals("1", SettingManager.getInstance(app).readSetting("onOff", " "));
		touch(sb, MotionEvent.ACTION_DOWN, sb.getWidth() - 5);
		touch(sb, MotionEvent.ACTION_UP, 5);
		assertEquals("0", SettingManager.getInstance(app).readSetting("onOff", " "));
	}

	@Test
	public void feedbackSentEmptyOrOfflineRefused() throws Exception {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		TextView feedback = (TextView) a.findViewById(R.id.edit_feedback);
		// Text made only of spaces counts as empty: the result is a toast and no dialog.
		feedback.setText("  ");
		a.findViewById(R.id.commit).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		feedback.setText("希望加上空气质量提醒");
		((TextView) a.findViewById(R.id.edit_contact_information)).setText("qq 12345");
		a.findViewById(R.id.commit).performClick();
		// The progress dialog shows while sending and is gone after the success toast.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "发送成功,谢谢您的反馈!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The sent text and contact details are expected in feedback.json in the directory that
		// StandIn.data() returns.
		String stored = new String(Files.readAllBytes(new File(StandIn.data(), "feedback.json").toPath()), StandardCharsets.UTF_8);
		assertTrue(stored.contains("希望加上空气质量提醒") && stored.contains("qq 12345"));

		// With no active network, the click is refused with the network toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.commit).performClick();
		assertEquals(app.getString(R.string.please_check_the_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersionName() {
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", text(a.getWindow().getDecorView(), R.id.txt_vCode));
		// 服务器没有关于信息: 显示存着的电话和网址
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.about_text_1).equals("0000-00000000/0"));
		assertEquals("http://www.weather.example", text(a.getWindow().getDecorView(), R.id.about_text_2));
	}

	@Test
	public void updateDialogDownloadsAndNoneSaysSo() throws Exception {
		release(2);
		final MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		final View root = a.getWindow().getDecorView();
		// The new-version label appears only after the update check has answered.
		waitFor(() -> root.findViewById(R.id.more_bar_update_newtext).getVisibility() == View.VISIBLE);
		assertEquals("发现新版本 2.0", text(root, R.id.more_bar_update_newtext));

		a.findViewById(R.id.more_bar_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok_update) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("版本:2.0", text(d.getWindow().getDecorView(), R.id.txt_dialg_vesion));
		assertEquals("大小:3.2M", text(d.getWindow().getDecorView(), R.id.txt_dialg_size));
		assertEquals("修复问题", text(d.getWindow().getDecorView(), R.id.txt_dialg_content));
		// Cleared so that the only key left after the click belongs to this download.
		MainActivity.downloadManagerId.clear();
		d.findViewById(R.id.ok_update).performClick();
		long id = MainActivity.downloadManagerId.keySet().iterator().next();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(APK, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// Cancel dismisses the dialog, which the check after the second update click relies on.
		d.findViewById(R.id.cancel).performClick();

		// With versioncode back at 1, the same click reports that the app is already current.
		release(1);
		a.findViewById(R.id.more_bar_update).performClick();
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isShowing());
	}

	static void push(Context c, String message, String title) {
		// Broadcasts the JPush received-message intent with the message and title, and idles the
		// main looper so the receivers finish before the function returns.
		c.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_TITLE, title));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void pushUpdateCheckAndNotices() throws Exception {
		release(2);
		Robolectric.buildActivity(MainActivity.class).setup();
		// With release at versioncode 2, the message 2# is expected to bring up the update dialog.
		push(app, "2#", null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok_update) != null);
		assertEquals("版本:2.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_dialg_vesion));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With onOff at 0, a 1# message posts no notification.
		SettingManager.getInstance(app).writeSetting("onOff", "0");
		push(app, "1#http://weather.appserver.example/files/news.html", "降温提醒");
		assertEquals(0, shadowOf(nm).size());

		SettingManager.getInstance(app).writeSetting("onOff", "1");
		// With onOff at 1, the same message posts one notification whose text is the title.
		push(app, "1#http://weather.appserver.example/files/news.html", "降温提醒");
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("您有一条新消息", all.get(0).tickerText.toString());
		assertEquals("降温提醒", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Firing the content intent opens WebPageActivity on the URL that follows 1# in the
		// message.
		all.get(0).contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), open.getComponent().getClassName());
		Activity w = Robolectric.buildActivity(WebPageActivity.class, open).setup().get();
		assertEquals("http://weather.appserver.example/files/news.html", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		// 没有上一页时, 返回键关掉消息页
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());
	}

	@Test
	public void weChatCallbackOpensAndFinishes() {
		// Only create runs, with no start or resume, and the screen is already finishing by then.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}
}
