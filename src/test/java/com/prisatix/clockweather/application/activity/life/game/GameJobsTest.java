/*
 * Drives the puzzle game and its side screens in Robolectric, with the server reached over HTTP.
 * start opens activities and records their controllers, so tearDown can destroy whatever a test
 * left open, newest first. solve reads the game's recorded moves by reflection and plays them back
 * in reverse to win a level. dialogText and dialogClick work on the latest dialog. waitFor polls
 * while moving the looper clock on, so timers, the wheel and network callbacks get time to finish.
 * post seeds accounts and scores straight on the server before a screen opens.
 */
package com.prisatix.clockweather.application.activity.life.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.prisatix.clockweather.StandIn;
import com.prisatix.clockweather.application.activity.live.user.LoginActivity;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.view.life.MyImageView;
import com.prisatix.clockweather.view.life.game.pintu.PintuStateView;
import com.prisatix.threemobileweather.R;

/** 拼图游戏、上传成绩、排行榜、抽奖、游戏评论、广告条 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * Kept in start order; tearDown and draw take from the end, so draw depends on the prize
	 * screen being the last one started.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		StandIn.data();
		// An empty uid makes every test begin logged out; prizeDraw sets its own uid to skip the
		// login.
		UserAccount.getInstance().setUid("");
	}

	@After
	public void tearDown() {
		// Reverse order destroys screens opened on top before the ones beneath them.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).pause().stop().destroy();
		}
	}

	@Test
	public void levelsShuffleMoveAndWin() throws Exception {
		Game g = start(Game.class, null);
		assertEquals(4, rows(g));
		assertEquals(3, cols(g));
		assertEquals("0", number(g, R.id.pintu_view_step));
		int[] b = blank(g);
		// A row next to the blank in the same column: the row above, or the row below when the
		// blank is in row 0, e.g. blank at (0,2) gives r = 1.
		int r = b[0] > 0 ? b[0] - 1 : b[0] + 1;
		// In a 4-row board this row is always at least two rows away from the blank, e.g. blank
		// row 1 clicks row 3 and blank row 2 clicks row 0.
		cell(g, b[0] >= 2 ? 0 : 3, b[1]).performClick(); // 不挨着空格: 不动
		assertArrayEquals(b, blank(g));
		int moved = cell(g, r, b[1]).getIndex();
		cell(g, r, b[1]).performClick();
		assertArrayEquals(new int[] { r, b[1] }, blank(g));
		assertEquals(View.INVISIBLE, cell(g, r, b[1]).getVisibility());
		// The tile that sat at row r is now where the blank was; the blank, id 100, moved to r and
		// is invisible.
		assertEquals(moved, cell(g, b[0], b[1]).getIndex());
		assertEquals("1", number(g, R.id.pintu_view_step));

		solve(g);
		assertEquals("恭喜过关", dialogText(R.id.gamedialog_title));
		dialogClick(R.id.gamedialog_btn1);
		assertEquals("2", number(g, R.id.pintu_view_levle));
		assertEquals(4, rows(g));
		solve(g);
		dialogClick(R.id.gamedialog_btn1);
		assertEquals("3", number(g, R.id.pintu_view_levle));
		assertEquals(5, rows(g));
		assertEquals(4, cols(g));
		int home = 0;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 4; j++) {
				// A tile is home when its index equals row*10+column, e.g. 23 at (2,3); the blank,
				// id 100, is skipped, leaving 19 tiles on the 5×4 board.
				if (cell(g, i, j).getIndex() == i * 10 + j && cell(g, i, j).getId() != 100) {
					home++;
				}
			}
		}
		// home < 19 means at least one tile started out of place.
		assertTrue("第3关开局已打乱", home < 19);
		// 离开游戏, 计时的线程跟着结束
		Field f = Game.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread timer = (Thread) f.get(g);
		// Taken off started so tearDown won't destroy the same controller a second time.
		started.remove(started.size() - 1).pause().stop().destroy();
		// Waits up to 3 s for the timer to end after the game is destroyed.
		timer.join(3000);
		assertFalse(timer.isAlive());
	}

	// 过第3关去抽奖要先登录; 之后上传成绩的登录不再带抽奖的 code
	@Test
	public void scoreUploadLogsInFirstThenReachesRanking() throws Exception {
		// Registers the account the login below uses; the nick is URL-encoded because the form
		// body is sent as is.
		post("userregister.action", "account=pintu&password=pw&nick=" + URLEncoder.encode("拼图王", "UTF-8") + "&sex=0&phonenumber=1&email=a@b.c");
		Game g = start(Game.class, null);
		for (int level = 1; level <= 2; level++) {
			solve(g);
			dialogClick(R.id.gamedialog_btn1);
		}
		solve(g);
		assertTrue(dialogText(R.id.gamedialog_msg).contains("抽奖"));
		dialogClick(R.id.gamedialog_btn1);
		dialogClick(R.id.gamedialog_btn1); // 未登录: 去登录
		Intent prizeLogin = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), prizeLogin.getComponent().getClassName());
		assertEquals(74575, prizeLogin.getIntExtra("code", -1));
		// The prize login is cancelled, so the game goes on with no user and the next login
		// request comes from the score upload.
		shadowOf(g).receiveResult(prizeLogin, Activity.RESULT_CANCELED, null);
		idle();

		dialogClick(R.id.gamedialog_btn2); // 提交数据
		dialogClick(R.id.gamedialog_btn1); // 未登录: 去登录
		// Copied because the game reuses one Intent for its jumps, so later jumps can't change
		// what LoginActivity is started with.
		Intent login = new Intent(shadowOf(g).getNextStartedActivityForResult().intent);
		// Empties the queue of started activities so next() below only sees what opens after the
		// login.
		while (shadowOf(g).getNextStartedActivity() != null) {
			// 丢掉登录之前开过的界面
		}
		LoginActivity la = start(LoginActivity.class, login);
		((EditText) la.findViewById(R.id.userlogin_editText_account)).setText("pintu");
		((EditText) la.findViewById(R.id.userlogin_editText_password)).setText("pw");
		la.findViewById(R.id.userlogin_btn_login).performClick();
		waitFor(la::isFinishing);
		assertNull("登录后不该再开抽奖", shadowOf(la).getNextStartedActivity());
		shadowOf(g).receiveResult(login, Activity.RESULT_CANCELED, null);
		idle();

		dialogClick(R.id.gamedialog_btn2);
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		g.findViewById(R.id.game_btn_ranking).performClick();
		// next() skips any intent the game opened for another screen and returns the one for the
		// ranking.
		GameRankingActivity rank = start(GameRankingActivity.class, next(g, GameRankingActivity.class));
		LinearLayout rows = (LinearLayout) rank.findViewById(R.id.game_ranking_linear);
		waitFor(() -> rows.getChildCount() > 1);
		boolean found = false;
		// Child 0 is the header, so rows start at 1; level "3" is the last level passed before
		// uploading.
		for (int i = 1; i < rows.getChildCount(); i++) {
			found |= text(rows.getChildAt(i), R.id.game_ranking_item_nick).equals("拼图王")
					&& text(rows.getChildAt(i), R.id.game_ranking_item_gamelevel).equals("3");
		}
		assertTrue(found);
	}

	// 每页 29 名加表头, 最多 3 页
	@Test
	public void rankingPages() throws Exception {
		for (int i = 0; i < 35; i++) {
			// Every player gets level 6 with times 1000 to 1034, so only time orders them and p0
			// ranks first.
			post("postgamedata.action", "uid=p" + i + "&gamelevel=6&gametime=" + (1000 + i) + "&gamestep=9");
		}
		GameRankingActivity a = start(GameRankingActivity.class, null);
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.game_ranking_linear);
		waitFor(() -> rows.getChildCount() > 1);
		assertEquals(31, rows.getChildCount());
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.game_ranking_item_img_rank).getVisibility());
		assertEquals("4", text(rows.getChildAt(4), R.id.game_ranking_item_rank));
		View last = a.findViewById(R.id.game_ranking_linear_lastpager), next = a.findViewById(R.id.game_ranking_linear_nextpager);
		assertFalse(last.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		// At 29 names per page, page 2 starts at rank 30 and holds the other 6 of 35, so it is
		// shorter and has no next page.
		waitFor(() -> "30".equals(text(rows.getChildAt(1), R.id.game_ranking_item_rank)));
		assertTrue(rows.getChildCount() < 31);
		assertTrue(last.isEnabled());
		assertFalse(next.isEnabled());
	}

	// 奖来自服务器的奖池; 结果的确定之后回到游戏, 下一关接着玩
	@Test
	public void prizeDraw() throws Exception {
		StandIn.put("prizes.json", "[]");
		// With an empty pool and no caller, draw only checks the lost message.
		assertTrue(draw(null, null).contains("没有抽中"));
		StandIn.put("prizes.json", "[{\"result\":2,\"password\":\"KA-2024-77\"}]");
		UserAccount.getInstance().setUid("7");
		Game g = start(Game.class, null);
		for (int level = 1; level <= 3; level++) {
			solve(g);
			dialogClick(R.id.gamedialog_btn1);
		}
		// After level 3 the logged-in game opens the prize screen for a result, and draw hands
		// that result back to the game.
		String won = draw(g, shadowOf(g).getNextStartedActivityForResult().intent);
		assertTrue(won, won.contains("恭喜您获得50元话费充值卡") && won.contains("KA-2024-77"));
		assertEquals("恭喜过关", dialogText(R.id.gamedialog_title));
		dialogClick(R.id.gamedialog_btn1);
		assertEquals("4", number(g, R.id.pintu_view_levle));
		int[] b = blank(g);
		int r = b[0] > 0 ? b[0] - 1 : b[0] + 1;
		cell(g, r, b[1]).performClick();
		assertArrayEquals(new int[] { r, b[1] }, blank(g));
	}

	// 服务器的答复在转盘定下奖项之后才到: 结果按转盘停下的那格说
	@Test
	public void prizeAnswerAfterTheWheelIsSetIsDropped() throws Exception {
		StandIn.put("prizes.json", "[{\"result\":2,\"password\":\"KA-LATE\"}]");
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks queued while the prize screen opens are held in this list, so its
		// server answer doesn't arrive yet.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		GamePrizeActivity a = start(GamePrizeActivity.class, null);
		// Cleared right after start so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		a.findViewById(R.id.game_prize_img1).performClick();
		// With the answer held, drawprize can only change once the spun wheel sets it.
		waitFor(() -> a.drawprize != -1);
		// The held answer now arrives after the wheel has decided, and the lost message shows it
		// was not used.
		held.forEach(Runnable::run);
		waitFor(() -> a.findViewById(R.id.game_prize_img1).getVisibility() == View.VISIBLE);
		assertTrue(dialogText(R.id.gamedialog_msg).contains("没有抽中"));
	}

	@Test
	public void postedCommentAppears() throws Exception {
		GameCriticismActivity a = start(GameCriticismActivity.class, null);
		View loading = a.findViewById(R.id.loading_data_linear);
		waitFor(() -> loading.getVisibility() == View.GONE);
		EditText ed = (EditText) a.findViewById(R.id.criticism_editText);
		View send = a.findViewById(R.id.criticism_send_btn);
		send.performClick();
		assertEquals("请输入内容!!!", ShadowToast.getTextOfLatestToast());
		// 101 copies of "好", one over the 100-character limit.
		ed.setText(new String(new char[101]).replace('\0', '好'));
		send.performClick();
		assertEquals("内容超过100个字!", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the newest row can be told apart from earlier
		// comments.
		String say = "第三关太难了" + System.nanoTime();
		ed.setText(say);
		send.performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		LinearLayout list = (LinearLayout) a.findViewById(R.id.game_criticism_linear);
		waitFor(() -> list.getChildCount() > 0 && say.equals(text(list.getChildAt(0), R.id.game_criticism_item_content)));
		// The uid was cleared in setUp, so the comment has no account and shows the anonymous
		// nick.
		assertEquals("匿名网友", text(list.getChildAt(0), R.id.game_criticism_item_nick));
		assertEquals("", ed.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.game_criticism_content).getVisibility());
	}

	@Test
	public void bannerShowsServerAds() throws Exception {
		File png = new File(StandIn.data(), "files/ad/a.png");
		png.getParentFile().mkdirs();
		// The ad image is copied under files/ so the server can serve it at the URL below.
		Files.copy(new File("src/main/res/drawable/game_1.png").toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String url = "http://weather.appserver.example/files/ad/a.png";
		// Two identical URLs still give two pages and two dots.
		StandIn.put("gamead.json", "[\"" + url + "\",\"" + url + "\"]");
		Game g = start(Game.class, null);
		ViewPager vp = (ViewPager) g.findViewById(R.id.vp);
		waitFor(() -> vp.getAdapter() != null && vp.getChildCount() > 0
				&& ((ImageView) vp.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) g.findViewById(R.id.linearDot)).getChildCount());
		assertEquals(60, ((BitmapDrawable) ((ImageView) vp.getChildAt(0)).getDrawable()).getBitmap().getWidth());
	}

	/** 开抽奖页, 等服务器答复, 转一次, 点结果的确定; 像 Android 一样先把结果交给 caller 再关抽奖页. 返回结果对话框的内容 */
	private String draw(Activity caller, Intent request) throws Exception {
		// Controllers are recorded by start, and this one is popped at the end, which needs it to
		// be the last started.
		GamePrizeActivity a = start(GamePrizeActivity.class, request);
		// drawprize stops being -1 once the server answer arrives, so the wheel isn't spun before
		// the prize is known.
		waitFor(() -> a.drawprize != -1);
		a.findViewById(R.id.game_prize_img1).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.game_prize_img2).getVisibility());
		// img2 shows while the wheel turns; img1 coming back means it has stopped and the result
		// dialog is up.
		waitFor(() -> a.findViewById(R.id.game_prize_img1).getVisibility() == View.VISIBLE);
		String msg = dialogText(R.id.gamedialog_msg);
		dialogClick(R.id.gamedialog_btn2);
		assertTrue(a.isFinishing());
		if (caller != null) {
			shadowOf(caller).receiveResult(request, Activity.RESULT_CANCELED, null);
			idle();
		}
		started.remove(started.size() - 1).pause().stop().destroy();
		return msg;
	}

	/** 按打乱和走过的路倒着走回去 */
	@SuppressWarnings("unchecked")
	private void solve(Game g) throws Exception {
		Field f = Game.class.getDeclaredField("listPath");
		f.setAccessible(true);
		// A copy, so the loop walks the moves as they stood when solving began.
		List<Integer> path = new ArrayList<Integer>((List<Integer>) f.get(null));
		int[] b = blank(g);
		for (int k = path.size() - 1; k >= 0; k--) {
			int d = path.get(k);
			// Directions 1 and -1 change the row and 2 and -2 the column; stepping back from the
			// blank gives the cell to click, e.g. blank (2,1) with last move 1 clicks (1,1).
			b = new int[] { b[0] - (d == 1 ? 1 : d == -1 ? -1 : 0), b[1] - (d == 2 ? 1 : d == -2 ? -1 : 0) };
			cell(g, b[0], b[1]).performClick();
		}
		// Runs what the last click posted, such as the win dialog.
		idle();
	}

	private <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume so its views are ready to
		// click.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		started.add(ac);
		idle();
		return ac.get();
	}

	/** Game 的各次跳转共用一个 Intent, 取出最近开到 c 的那个 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i;
		// Each call consumes one intent, so intents for other screens before the match are
		// dropped.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		throw new AssertionError("没有打开 " + c.getSimpleName());
	}

	private static MyImageView cell(Game g, int r, int c) {
		return (MyImageView) ((TableRow) ((TableLayout) g.findViewById(R.id.game_tableLayout)).getChildAt(r)).getChildAt(c);
	}

	private static int rows(Game g) {
		return ((TableLayout) g.findViewById(R.id.game_tableLayout)).getChildCount();
	}

	private static int cols(Game g) {
		return ((TableRow) ((TableLayout) g.findViewById(R.id.game_tableLayout)).getChildAt(0)).getChildCount();
	}

	private static int[] blank(Game g) {
		for (int i = 0; i < rows(g); i++) {
			for (int j = 0; j < cols(g); j++) {
				// Id 100 marks the blank cell.
				if (cell(g, i, j).getId() == 100) {
					return new int[] { i, j };
				}
			}
		}
		throw new AssertionError("没有空格");
	}

	/**
	 * PintuStateView keeps its shown number in a private field, read here for the step count and
	 * the level.
	 */
	private static String number(Activity a, int id) throws Exception {
		Field f = PintuStateView.class.getDeclaredField("number");
		f.setAccessible(true);
		return (String) f.get(a.findViewById(id));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return text(d.getWindow().getDecorView(), id);
	}

	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idles so work posted by the click, such as a new dialog or activity, runs before the
		// next check.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Unlike StandIn.waitFor, moves the looper's clock on: the game's timer and the prize wheel run on it. */
	private static void waitFor(BooleanSupplier ok) throws InterruptedException {
		// Each try sleeps 50 ms and moves the looper 100 ms, so 200 tries give up to 10 s of real
		// time and 20 s of looper time.
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("等待超时", ok.getAsBoolean());
	}

	private static String post(String action, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://weather.appserver.example/clockweather/commen!" + action).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// HttpURLConnection throws from getInputStream on an error status, so a failed seed stops
		// the test here.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
