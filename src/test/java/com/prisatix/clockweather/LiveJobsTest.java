/*
 * Drives the Live tab and the account screens under Robolectric, checking what each screen shows
 * and what it sends to the server. Tests seed data through call, which sends one request through
 * RequestFactory in the same ParamUp shape the screens use. They then build activities and follow
 * the intents those activities start, using next, openFirst and details. State is shared through
 * statics: setUp empties UserAccount before each test, WeatherActivity.cityName picks the city a
 * Live screen loads, and the counter n keeps generated account names apart.
 */
package com.prisatix.clockweather;

import static com.prisatix.clockweather.StandIn.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prisatix.clockweather.application.activity.live.LiveActivity;
import com.prisatix.clockweather.application.activity.live.LiveChoicePhotoActivity;
import com.prisatix.clockweather.application.activity.live.LiveDetialsActivity;
import com.prisatix.clockweather.application.activity.live.LivePtotoActivity;
import com.prisatix.clockweather.application.activity.live.SendLive2ServicerActivity;
import com.prisatix.clockweather.application.activity.live.user.LoginActivity;
import com.prisatix.clockweather.application.activity.live.user.RegisterActivity;
import com.prisatix.clockweather.application.activity.live.user.UserCenterActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.BaseInfo;
import com.prisatix.clockweather.bean.LiveDetailsInfo;
import com.prisatix.clockweather.bean.LivesListInfo;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.bean.UserLoginInfo;
import com.prisatix.clockweather.bean.UserRegisterInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.threemobileweather.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Live tab and the user account, through the app's screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	/**
	 * Bumped by account before each registration, so two accounts made in one run never share a
	 * name prefix.
	 */
	static int n;

	@Before
	public void setUp() {
		StandIn.data();
		// An empty uid is what post("", ...) and anonymous comments use, and resetting it here
		// keeps a login made by one test from carrying into the next.
		UserAccount.getInstance().setUid("");
		UserAccount.getInstance().setNick("");
		UserAccount.getInstance().setAvatar("");
	}

	@After
	public void tearDown() {
		// Only photoAndTextBecomePostOfCurrentCity sets these two properties; clearing them after
		// every test keeps its city and address out of the tests that follow.
		System.clearProperty("baidu.location.city");
		System.clearProperty("baidu.location.addr");
	}

	/** One request through the app's RequestFactory, as the screens send it. */
	static <T> T call(String action, Class<T> c, String... kv) throws Exception {
		ParamUp up = new ParamUp();
		up.requestType = 1;
		up.postRequestParams = new ArrayList<NameValuePair>();
		// kv holds alternating names and values, so it must have even length; "city", "杭州" becomes
		// one BasicNameValuePair.
		for (int i = 0; i < kv.length; i += 2) {
			up.postRequestParams.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		// A one-element array lets the listener store the reply, and r[0] stays null until the
		// listener has run.
		final Object[] r = new Object[1];
		RequestFactory<T> f = new RequestFactory<T>(RuntimeEnvironment.getApplication());
		f.request(action, up, c);
		// The listener is attached after request has been issued, and the reply is read only
		// through it.
		f.SetOnResultListener(new RequestFactory.OnResultListener() {
			public int OnResultHandle(Object o) { r[0] = o; return 0; }
		});
		// Ends once a non-null reply has been stored; a null reply never satisfies this condition.
		waitFor(() -> r[0] != null);
		// The cast checks the stored object against the class the caller asked for.
		return c.cast(r[0]);
	}

	/** 先开的请求超时, 取消的是它自己: 后开的请求照样有答复 */
	@Test
	public void timeoutCancelsOnlyItsOwnRequest() throws Exception {
		final Object[] answer = new Object[1];
		List<Runnable> held = new ArrayList<Runnable>();
		// While overridden, every AsyncTask execution is added to held instead of running, so
		// neither request can answer before the timeout has passed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		for (int i = 0; i < 2; i++) {
			ParamUp up = new ParamUp();
			up.requestType = 1;
			up.postRequestParams = new ArrayList<NameValuePair>();
			up.postRequestParams.add(new BasicNameValuePair("city", "绵阳"));
			RequestFactory<LivesListInfo> f = new RequestFactory<LivesListInfo>(RuntimeEnvironment.getApplication());
			f.request("live.action", up, LivesListInfo.class);
			if (i == 0) {
				// Only the first request gets a 30000 ms timeout; its handler returns 0 and
				// records nothing.
				f.SetOnTimeoutListener(() -> 0, 30000);
			} else {
				// The second request has no timeout and is the only one that can fill answer.
				f.SetOnResultListener(o -> {
					answer[0] = o;
					return 0;
				});
			}
		}
		// Restores the normal executor before the held tasks are run by hand.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Advancing the main looper 30 seconds reaches the first request's 30000 ms timeout while
		// both tasks are still unrun.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The held tasks run only now, so the second reply can arrive only if the timeout left
		// that request alive.
		held.forEach(Runnable::run);
		waitFor(() -> answer[0] != null);
	}

	static String photo() {
		// A blank 16x12 ARGB_8888 bitmap, encoded with BitmapUtil.Bitmap2String, fills the photo
		// field that postlive.action receives.
		return BitmapUtil.Bitmap2String(Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
	}

	static void post(String uid, String city, String content, String address) throws Exception {
		// Fails the test unless the server answers status 1; an empty uid posts without an
		// account.
		assertEquals(1, call("postlive.action", BaseInfo.class, "uid", uid, "city", city, "content", content, "photo", photo(), "address", address).status);
	}

	/** Registers a new account and logs it in as LoginActivity does; returns its uid. */
	static String account(String nick) throws Exception {
		// Name is "user", then the counter, then nanoTime modulo 100000; for example, n = 3 and a
		// nanoTime ending in 42017 give user342017.
		String acc = "user" + (++n) + System.nanoTime() % 100000;
		// The register reply is not checked, so the login below relies on the registration having
		// succeeded.
		call("userregister.action", UserRegisterInfo.class, "account", acc, "password", "secret123", "nick", nick, "sex", "男", "phonenumber", "", "email", "");
		UserLoginInfo l = call("userlogin.action", UserLoginInfo.class, "account", acc, "password", "secret123");
		// Filling UserAccount makes the screens built afterwards treat this uid as logged in.
		UserAccount.getInstance().setUid(l.data.uid);
		UserAccount.getInstance().setNick(l.data.nick);
		UserAccount.getInstance().setAvatar(l.data.avatarurl);
		return l.data.uid;
	}

	static <A extends Activity> A next(Activity from, Class<A> c) {
		// Returns null if from started nothing, which makes the next line fail with a
		// NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The activity is built with the captured intent, so its extras reach the new screen.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		// Also reads EditText fields, since EditText extends TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Returns null when no toast has been shown, which is why the waitFor checks put the
		// literal string first.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void gridShowsCityPostsAndAsksFirstPostForEmptyCity() throws Exception {
		// Two anonymous posts for one city; the grid is expected to list the later one first.
		post("", "杭州", "断桥", "浙江杭州");
		post("", "杭州", "西湖", "浙江省杭州市西湖区");
		// The Live screen is built for the city held in this static field.
		WeatherActivity.cityName = "杭州";
		// frist_live is set to 1 so that the first-visit tips appear; clicking through both of
		// them is expected to store 2.
		SettingManager.getInstance(RuntimeEnvironment.getApplication()).writeSetting("frist_live", 1);
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		final GridView grid = (GridView) live.findViewById(R.id.ac_live_gridView);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, live.findViewById(R.id.ac_live_refreshlayout).getVisibility());
		// The label keeps the text after 市: 浙江省杭州市西湖区 shows 西湖区.
		assertEquals("西湖区", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.live_item_tv)).getText().toString());
		// 地址以城市名结尾、没有“市”: 城市名后面什么也没有
		assertEquals("", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.live_item_tv)).getText().toString());
		// A city that has posts gets no empty-city dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// 首次进入的两页提示，点完后不再出现
		live.findViewById(R.id.activity_live_tips1).performClick();
		live.findViewById(R.id.activity_live_tips2).performClick();
		assertEquals(View.GONE, live.findViewById(R.id.activity_live_tips2).getVisibility());
		// Read with a default of 1, so a missing value fails the check as well.
		assertEquals(2, SettingManager.getInstance(live).readSetting("frist_live", 1));

		// No post exists for this city, so the screen is expected to offer a first upload instead
		// of a grid.
		WeatherActivity.cityName = "拉萨";
		LiveActivity empty = Robolectric.buildActivity(LiveActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，拉萨实景还没人上传哦，沙发等你来抢！", shadowOf(d).getMessage().toString());
		// With frist_live now at 2, the tips are expected to stay hidden on this visit.
		assertEquals(View.GONE, empty.findViewById(R.id.activity_live_tips1).getVisibility());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any work the button click posted to the main looper run before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LiveChoicePhotoActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the newest post of the city from the Live grid, as a tap on it does. */
	static Intent openFirst(String city) throws Exception {
		WeatherActivity.cityName = city;
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		final GridView grid = (GridView) live.findViewById(R.id.ac_live_gridView);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		// Position 0 and id 0 reach the grid's item listener the same way a tap on the first cell
		// does.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent i = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveDetialsActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Waits until the comment-count label reads num, e.g. "评论: 1", which shows that the post's
	 * details have arrived.
	 */
	static LiveDetialsActivity details(Intent i, final String num) throws Exception {
		final LiveDetialsActivity a = Robolectric.buildActivity(LiveDetialsActivity.class, i).setup().get();
		waitFor(() -> num.equals(text(a, R.id.live_details_tv_criticismnum)));
		return a;
	}

	@Test
	public void detailsShowPostAndItsComments() throws Exception {
		// Logging in before posting ties the post to 小明's uid, so the details screen shows that
		// nick.
		post(account("小明"), "南京", "下雨了", "江苏省南京市玄武区");
		Intent i = openFirst("南京");
		// A comment sent with an empty uid before the screen opens; it should be counted and shown
		// under the nick 匿名网友.
		call("postcriticism.action", BaseInfo.class, "id", i.getStringExtra("liveid"), "uid", "", "content", "好看");
		LiveDetialsActivity a = details(i, "评论: 1");
		assertEquals("小明", text(a, R.id.live_detail_usernick));
		assertEquals("下雨了", text(a, R.id.live_details_content));
		assertEquals("玄武区", text(a, R.id.live_detail_useraddress));
		assertTrue(text(a, R.id.live_details_tv_livetime).endsWith("来自时钟天气客户端"));
		LinearLayout list = (LinearLayout) a.findViewById(R.id.live_details_criticismlist_linear);
		assertEquals("匿名网友", ((TextView) list.getChildAt(0).findViewById(R.id.live_detail_criticism_item_nick)).getText().toString());
		assertEquals("好看", ((TextView) list.getChildAt(0).findViewById(R.id.live_detail_criticism_item_content)).getText().toString());
	}

	@Test
	public void postedCommentAppearsInList() throws Exception {
		post("", "苏州", "晴", "江苏省苏州市姑苏区");
		final LiveDetialsActivity a = details(openFirst("苏州"), "评论: 0");
		// With the box empty, the click only raises a toast and the count stays at 0.
		a.findViewById(R.id.criticism_send_btn).performClick();
		assertEquals("请输入内容!!!", toast());
		type(a, R.id.criticism_editText, "真不错");
		a.findViewById(R.id.criticism_send_btn).performClick();
		// The count moves from 0 to 1 once the comment has been accepted.
		waitFor(() -> "评论: 1".equals(text(a, R.id.live_details_tv_criticismnum)));
		assertEquals("评论成功", toast());
		// The input box is expected to be emptied after a successful send.
		assertEquals("", text(a, R.id.criticism_editText));
		LinearLayout list = (LinearLayout) a.findViewById(R.id.live_details_criticismlist_linear);
		assertEquals("真不错", ((TextView) list.getChildAt(0).findViewById(R.id.live_detail_criticism_item_content)).getText().toString());
	}

	@Test
	public void photoViewOpensOnPostPhotoAndZooms() throws Exception {
		post("", "厦门", "海", "福建省厦门市思明区");
		LiveDetialsActivity d = details(openFirst("厦门"), "评论: 0");
		d.findViewById(R.id.live_details_photo).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		// The photo screen receives the post's photo URL in the photourl extra.
		assertEquals(d.detailsInfo.photo, i.getStringExtra("photourl"));
		assertTrue(d.detailsInfo.photo.startsWith("http://weather.appserver.example/files/"));
		// Set before building the photo screen, after which the zoom hint toast is expected.
		LiveActivity.isToastShow = true;
		LivePtotoActivity p = Robolectric.buildActivity(LivePtotoActivity.class, i).setup().get();
		assertEquals("亲,点击图片可以进行缩放哦!", toast());
		final ImageView img = (ImageView) p.findViewById(R.id.live_photo_imageView);
		waitFor(() -> img.getDrawable() != null);
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)); // 第一下触摸装上缩放
		img.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// The scale right after the first touch; the double tap must push it above 1.5 times this
		// value.
		float fit = matrixScale(img);
		for (long down : new long[] { 1000, 1150 }) { // 双击
			// The two downs are 150 ms apart and each up follows 50 ms later, which keeps the pair
			// inside the double-tap window.
			img.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
			img.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		waitFor(() -> {
			// Each check advances the looper 20 ms so that the zoom can progress; for example, a
			// fit of 2.0 passes once the scale exceeds 3.0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return matrixScale(img) > fit * 1.5f;
		});
	}

	/**
	 * MSCALE_X equals the horizontal scale as long as the matrix has no rotation or skew.
	 */
	private static float matrixScale(ImageView img) {
		float[] values = new float[9];
		img.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void photoAndTextBecomePostOfCurrentCity() throws Exception {
		WeatherActivity.cityName = "绵阳";
		// The city and address that the send screen is later expected to show.
		System.setProperty("baidu.location.city", "绵阳");
		System.setProperty("baidu.location.addr", "四川省绵阳市涪城区临园路");
		// Seeds a cached weather row for 绵阳 whose dayWeather JSON supplies the weather text later
		// added to the post.
		DBHelper h = DBHelper.get(RuntimeEnvironment.getApplication(), "weather_tb");
		h.openDb();
		TWeatherInfo w = new TWeatherInfo();
		w.currentcity = "绵阳";
		w.dayWeather = "{\"status\":1,\"data\":{\"cc\":\"22\",\"ut\":\"12:00\",\"w\":\"多云\",\"ct\":\"18~25\",\"wd\":\"北风\",\"wl\":\"2级\"}}";
		((TBWeather) h.getTable("weather_tb")).insertWeatherData(w);
		LiveChoicePhotoActivity c = Robolectric.buildActivity(LiveChoicePhotoActivity.class).setup().get();
		// 相机：把照片写到应用指定的位置
		Intent cam = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The app named the file the camera should write to in EXTRA_OUTPUT.
		File f = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		// Writes a 64x48 JPEG at that path, as a camera would; RESULT_OK then comes back with null
		// data, so the app has to read the file itself.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		shadowOf(c).receiveResult(cam, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) c.findViewById(R.id.live_choice_imageView1)).getDrawable());
		// Waits until the cached 多云 appears in the shared Live content.
		waitFor(() -> com.prisatix.clockweather.bean.Live.getInstance().getContent().contains("多云"));
		c.findViewById(R.id.txt_tltleView_right).performClick();
		SendLive2ServicerActivity s = next(c, SendLive2ServicerActivity.class);
		assertEquals("四川省绵阳市涪城区临园路", text(s, R.id.live_send_address_tv));
		type(s, R.id.live_send_edittext, "出太阳了");
		// Adds the weather text to the typed text before sending.
		s.findViewById(R.id.live_send_btn_add_weather).performClick();
		s.findViewById(R.id.txt_tltleView_right).performClick();
		// The send screen finishes only after the post has been sent.
		waitFor(() -> s.isFinishing());
		assertEquals("发送成功", toast());
		assertTrue(LiveActivity.isHaveNewLive);
		LivesListInfo l = call("live.action", LivesListInfo.class, "city", "绵阳");
		assertEquals(1, l.data.get(0).livetype);
		assertEquals("四川省绵阳市涪城区临园路", l.data.get(0).address);
		String content = call("livedetails.action", LiveDetailsInfo.class, "id", l.data.get(0).id).content;
		// Built from the typed text, then cc, ut, w, ct, wd joined with wl (北风 and 2级 give 北风2级),
		// then the address after [ 我在这里 ].
		assertEquals("出太阳了  当前 : 22  12:00   多云   18~25   北风2级   [ 我在这里 ] 四川省绵阳市涪城区临园路", content);

		// 定位没有地址: 离开拍摄页时定位也停下
		System.clearProperty("baidu.location.addr");
		// Clears and removes the photo directory so that the next screen starts without one.
		for (File old : f.getParentFile().listFiles()) {
			old.delete();
		}
		f.getParentFile().delete(); // 照片目录还没有时, 相机的 file 地址原样交出去
		ActivityController<LiveChoicePhotoActivity> again = Robolectric.buildActivity(LiveChoicePhotoActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Pause, stop and destroy in that order, as leaving the screen does.
		again.pause().stop().destroy();
		// The client is private, so reflection reads it from the destroyed activity; the assertion
		// expects requestLocation to return 1.
		Field client = LiveChoicePhotoActivity.class.getDeclaredField("mLocationClient");
		client.setAccessible(true);
		assertEquals(1, ((LocationClient) client.get(again.get())).requestLocation());
	}

	@Test
	public void userCenterListsOwnPosts() throws Exception {
		UserCenterActivity out = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// Before any login, the button offers login or registration and the count is 0.
		assertEquals("登录/注册", text(out, R.id.usercenter_login_btn));
		assertEquals("0  张时景图片", text(out, R.id.usercenter_photonum));
		String uid = account("阿花");
		post(uid, "武汉", "一", "湖北省武汉市江汉区");
		post(uid, "武汉", "二", "湖北省武汉市武昌区");
		// An anonymous post in the same city, which must not be counted among the user's posts.
		post("", "武汉", "别人的", "湖北省武汉市洪山区");
		final UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitFor(() -> "2  张时景图片".equals(text(a, R.id.usercenter_photonum)));
		assertEquals("切换账号", text(a, R.id.usercenter_login_btn));
		LinearLayout list = (LinearLayout) a.findViewById(R.id.usercenter_linear_photo);
		assertEquals(2, list.getChildCount());
		// The newest of the user's two posts is listed first.
		assertEquals("湖北省武汉市武昌区", ((TextView) list.getChildAt(0).findViewById(R.id.user_livelist_item_address)).getText().toString());
		list.getChildAt(0).performClick();
		assertEquals(LiveDetialsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// 列表还没回来就离开个人中心
		StandIn.leaveBeforeTasksEnd(UserCenterActivity.class);
	}

	@Test
	public void loginWithRightAndWrongPassword() throws Exception {
		// The account is registered directly, so the test exercises only the login screen.
		call("userregister.action", UserRegisterInfo.class, "account", "livelogin01", "password", "pass1234", "nick", "登录者", "sex", "女", "phonenumber", "", "email", "");
		// Cleared first so that the check at the end shows it was the login that set the flag.
		UserCenterActivity.isAccountChange = false;
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.userlogin_editText_account, "livelogin01");
		type(a, R.id.userlogin_editText_password, "wrong");
		a.findViewById(R.id.userlogin_btn_login).performClick();
		waitFor(() -> "您的密码不正确,请重新输入!".equals(toast()));
		// A wrong password leaves the login screen open.
		assertFalse(a.isFinishing());
		type(a, R.id.userlogin_editText_password, "pass1234");
		a.findViewById(R.id.userlogin_btn_login).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("登录成功!", toast());
		assertEquals("登录者", UserAccount.getInstance().getNick());
		// The logged-in uid is also stored under the uid setting.
		assertEquals(UserAccount.getInstance().getUid(), SettingManager.getInstance(a).readSetting("uid", ""));
		assertTrue(UserCenterActivity.isAccountChange);
	}

	@Test
	public void registerTakenAccountAndShortPassword() throws Exception {
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.userregister_editText_account, "livereg01");
		type(a, R.id.userregister_editText_nick, "新来的");
		// Seven characters are rejected on the screen itself, with a toast and no progress dialog.
		type(a, R.id.userregister_editText_password, "1234567");
		type(a, R.id.userregister_editText_password_ok, "1234567");
		a.findViewById(R.id.userregister_btn_register).performClick();
		assertEquals("密码长度至少是8位字符", toast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		type(a, R.id.userregister_editText_password, "12345678");
		type(a, R.id.userregister_editText_password_ok, "12345678");
		// Eight characters pass the length rule, and the registration goes through.
		a.findViewById(R.id.userregister_btn_register).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("注册成功!", toast());
		final RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Types livereg01 into the account field and abcdefgh into both password fields.
		for (int id : new int[] { R.id.userregister_editText_account, R.id.userregister_editText_password, R.id.userregister_editText_password_ok }) {
			type(b, id, id == R.id.userregister_editText_account ? "livereg01" : "abcdefgh");
		}
		type(b, R.id.userregister_editText_nick, "又来了");
		b.findViewById(R.id.userregister_btn_register).performClick();
		waitFor(() -> "该账号已经被注册过了,请重新输入账号!".equals(toast()));
		// A taken account keeps the screen open.
		assertFalse(b.isFinishing());
	}

	@Test
	public void avatarChangeUploadsAndShowsNewAvatar() throws Exception {
		account("换头像");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// 打开相机又取消: 不去裁剪
		a.findViewById(R.id.usercenter_avator).performClick();
		// Cancelling the camera must not start a crop.
		ShadowDialog.getLatestDialog().findViewById(R.id.usercenter_dialog_btn_takephoto).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		a.findViewById(R.id.usercenter_avator).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.usercenter_dialog_btn_takephoto).performClick();
		// 相机写照片，裁剪程序交回 100x100 的图
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is asked to work on the same Uri the camera wrote to.
		assertEquals(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// The crop result carries a 100x100 bitmap in the data extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "更改头像成功".equals(toast()));
		String url = UserAccount.getInstance().getAvatar();
		assertTrue(url.startsWith("http://weather.appserver.example/files/"));
		// The new avatar URL is also stored under the avator setting.
		assertEquals(url, SettingManager.getInstance(a).readSetting("avator", ""));
		final ImageView img = (ImageView) a.findViewById(R.id.usercenter_avator);
		// 显示的是从新地址下载的那张图
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) img.getDrawable()).getBitmap()));
	}
}
