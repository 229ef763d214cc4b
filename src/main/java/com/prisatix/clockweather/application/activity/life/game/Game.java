/*
 * Runs a sliding-tile picture puzzle. A bitmap is cut into a ROW by COL grid of image views in a
 * table, the bottom-right tile is hidden to form the blank, and random legal moves from that blank
 * scramble the grid. Each tap moves a tile into an adjacent blank, counts a step and checks the
 * grid for completion, while a background looper thread ticks the elapsed seconds and a
 * main-thread handler shows them. A win raises the static level counter and opens dialogs that
 * lead to the next level, a prize screen after levels 3 and 6, a restart offer after level 6, or a
 * score upload that needs a logged-in user. An advertising flipper is filled from a network
 * request, with a local image as the fallback.
 */
package com.prisatix.clockweather.application.activity.life.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.life.game.dialog.ButtonInfo;
import com.prisatix.clockweather.application.activity.life.game.dialog.GameDialog;
import com.prisatix.clockweather.application.activity.live.user.LoginActivity;
import com.prisatix.clockweather.bean.BannerBean;
import com.prisatix.clockweather.bean.BaseInfo;
import com.prisatix.clockweather.bean.GameAdInfo;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.life.MyImageView;
import com.prisatix.clockweather.view.life.game.IndexAdFlipper;
import com.prisatix.clockweather.view.life.game.pintu.PintuLevelView;
import com.prisatix.clockweather.view.life.game.pintu.PintuStepView;
import com.prisatix.clockweather.view.life.game.pintu.PintuTimeView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Overrides BaseActivity's initView, which onCreate calls once the layout is set and the timer
 * thread is running.
 */
public class Game extends BaseActivity {
	/**
	 * Maps each grid cell (row, column) to the view created there. Cells keep their views; only a
	 * view's bitmap, id and index move between cells.
	 */
	private Map<Point, MyImageView> map = new HashMap<Point, MyImageView>();
	/**
	 * One picture per level: initGameLevel passes level - 1 as the index, and pics.length is the
	 * level count used by the end-of-game checks.
	 */
	private int[] pics = { R.drawable.game_1, R.drawable.game_2,
			R.drawable.game_3, R.drawable.game_4, R.drawable.game_5,
			R.drawable.game_6 };
	/**
	 * Grid views in row-major order, so cell (x, y) is iv[COL * x + y]; initGame rebuilds the
	 * array for each level.
	 */
	private MyImageView[] iv;
	/**
	 * Grid size, set by initGameLevel. These game counters are static, so every instance of the
	 * activity shares them, and onDestroy resets several of them.
	 */
	private static int ROW;
	private static int COL;
	/**
	 * Current level, 1-based. Each win increments it, so after a win it is one past the level just
	 * cleared.
	 */
	private static int level;
	private static int step = 0;
	/**
	 * Row and column of the blank: set at the end of shufflePuzzle and adjusted by changePic on
	 * each counted move.
	 */
	private static int backx = 0;
	private static int backy = 0;
	/**
	 * Elapsed seconds of the round. The timer thread increments it, and an upload sends it as time
	 * * 1000.
	 */
	private static int time = 0;
	private static int easyOrHard = 0;
	/**
	 * Move codes whose vertical and horizontal pairs are negatives of each other. changePic
	 * records the direction the blank travels, while the cases in shufflePuzzle name the direction
	 * the moved tile travels.
	 */
	private final int UP = -1;
	private final int DOWN = 1;
	private final int LEFT = -2;
	private final int RIGHT = 2;
	/**
	 * Keeps the loop in runnable_playtime alive. It is volatile because the main thread writes it
	 * and the timer thread reads it.
	 */
	private volatile boolean isPlay = false;
	private final int EASY = 1;
	private final int NORMAL = 2;
	private final int HARD = 3;
	/**
	 * pic is the scaled full picture, also shown as the reference image. pic_last is its
	 * bottom-right slice, which is put back into the blank when the puzzle is solved.
	 */
	private Bitmap pic;
	private Bitmap pic_last;
	private int screen_width;
	private Handler timerHandler;
	private HandlerThread thread;
	private ImageView img_yuantu;
	private CheckBox img_yuantu_checkbox;
	/**
	 * iscantouch gates taps and is true from initGame until a win. isSendDataOk allows one upload
	 * per round: initGame sets it and sendOK clears it.
	 */
	private boolean iscantouch = false;
	private boolean isSendDataOk = false;
	private TableLayout mTableLayout;
	private PintuLevelView levelView;
	private PintuStepView stepView;
	private PintuTimeView timeView;
	/**
	 * While this is true, changePic does not count moves as steps. Shuffling runs with it true, a
	 * tap sets it false, and a win or onDestroy sets it true again.
	 */
	static boolean isTouchSubPic = true;
	/**
	 * Directions recorded by changePic. shufflePuzzle recreates the list at the start of each
	 * shuffle, and changePic needs it non-null.
	 */
	private static List<Integer> listPath;
	private Button game_ranking;
	private Button game_criticism;
	private Button game_explain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with loadBitmap(this, false) in onDestroy.
		BitmapRes.loadBitmap(this, true);
		setContentView(R.layout.activity_game);
		// The timer loop sleeps on this thread rather than the main thread. initGame builds
		// timerHandler on its looper, so the thread must be started before initView runs the first
		// level.
		thread = new HandlerThread("playtime");
		thread.start();
		// Must be set before initView, which starts the game with initGameLevel(level - 1).
		level = 1;
		initView();
		getGameAdRequest(RequestName.GAMEAD);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAdFlip();
		GameDialog.dismissDialog();
		ProgressDialogUtil.dismissDialog();
		// Clearing isPlay ends the timer loop after its current sleep. The static counters are
		// reset because they outlive this instance.
		isPlay = false;
		isTouchSubPic = true;
		if(pic != null){
			pic.recycle();
		}
		if(pic_last != null){
			pic_last.recycle();
		}
		step = 0;
		time = 0;
		level = 0;
		if(timerHandler != null){
			timerHandler.removeCallbacks(runnable_playtime);
		}
		timerHandler = null;
		// Removing the pending callback before quitting drops a loop that has not started. A loop
		// already running exits after its sleep because isPlay is false.
		thread.quit();
		thread = null;
		iv = null;
		listPath = null;
		BitmapRes.loadBitmap(this, false);
		System.gc();
	}
	/**
	 * Runs on the playtime thread. It sends the current seconds, sleeps a second, then increments,
	 * so the display shows 0 at once and each later value about a second apart.
	 */
	Runnable runnable_playtime = new Runnable() {
		public void run() {
			while (isPlay) {
				handler_playtime.sendEmptyMessage(time);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time++;
			}
		}
	};

	/**
	 * Created in a field initializer without a looper, so it is bound to the looper of the thread
	 * constructing the activity. It receives the elapsed seconds in msg.what.
	 */
	Handler handler_playtime = new Handler() {
		public void handleMessage(Message msg) {
			// Seconds become milliseconds for the mm:ss pattern, e.g. what = 75 gives 75000.
			long time = msg.what * 1000;
			timeView.setNumber(DateTimeUtil.getTime("mm:ss", time));
		};
	};

	@Override
	public void initView() {
		CommonTitleView mCommonTitleView = (CommonTitleView)findViewById(R.id.titleRelativeView);
		mCommonTitleView.setBackgroundResource(R.drawable.title_bg_weather);
		mCommonTitleView.setTitleContent("拼图游戏");
		mCommonTitleView.initBackButton(this);
		// The picture is two thirds of the screen width with a 3:4 aspect. For example, width 720
		// gives 480 x 640, which makes 160 x 160 tiles on the 4x3 grid and 96 x 106 tiles on the
		// 6x5 grid after integer division.
		screen_width = getWindowManager().getDefaultDisplay().getWidth();
		pic_w = screen_width * 2 / 3;
		pic_h = pic_w * 4 / 3;
		timeView = (PintuTimeView) findViewById(R.id.pintu_view_time);
		stepView = (PintuStepView) findViewById(R.id.pintu_view_step);
		levelView = (PintuLevelView) findViewById(R.id.pintu_view_levle);
		img_yuantu = (ImageView) findViewById(R.id.game_img_yuantu);
		img_yuantu_checkbox = (CheckBox) findViewById(R.id.game_checkboxx);
		img_yuantu_checkbox.setOnCheckedChangeListener(new CheckBox_Listener(img_yuantu));
		game_explain = (Button)findViewById(R.id.game_explain);
		game_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameDialog.showDialog(Game.this, getString(R.string.game_explain), getString(R.string.game_explaincontent), null, new ButtonInfo(R.drawable.g_pintu_btn_ok_seletor, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GameDialog.dismissDialog();
					}
				}), null);
			}
		});
		game_ranking = (Button)findViewById(R.id.game_btn_ranking);
		game_ranking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(Game.this, GameRankingActivity.class);
				startActivity(intent);
			}
		});
		game_criticism = (Button)findViewById(R.id.game_btn_gamecriticism);
		game_criticism.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(Game.this, GameCriticismActivity.class);
				startActivity(intent);
			}
		});
		mTableLayout = (TableLayout) findViewById(R.id.game_tableLayout);
		// Starts the first level here. mAdFlipper is looked up afterwards, and the ad request in
		// onCreate only runs once initView returns.
		initGameLevel(level - 1);
		mAdFlipper = (IndexAdFlipper)findViewById(R.id.ad_flipper);
	}
	/**
	 * A single intent is reused for every screen this activity opens, so an extra stays on it
	 * until removed; showLoginDialog removes code for this reason.
	 */
	Intent intent = new Intent();
	/********************************************** 小游戏广告开始 ***********************************************/
	/** ViewFlipper广告自动切换。*/
	IndexAdFlipper mAdFlipper;
	/**
	 * Reused by each showBanners call and handed to the flipper.
	 */
	ArrayList<BannerBean> list;
	
	//获取小游戏广告链接数据
	private void getGameAdRequest(String action) {
		ParamUp requestParamUp = new ParamUp();
		requestParamUp.requestType = 1;
		// The result and timeout listeners are registered after request is called. A null result,
		// a non-success status and a timeout all end in showBanners(null), so the flipper still
		// gets one banner.
		RequestFactory factory = new RequestFactory<GameAdInfo>(this);
		factory.request(action, requestParamUp, GameAdInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener(){
			@Override
			public int OnResultHandle(Object resultData) {
				GameAdInfo dataFromNet = (GameAdInfo) resultData;
				if (dataFromNet == null) {
					showBanners(null);
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					showBanners(dataFromNet.logurl);
				} else {
					showBanners(null);
				}
				return 0;
			}
		});

		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				showBanners(null);
				return 0;
			}
		}, 30000);
	}
	
	/**
	 * Rebuilds the list with one banner per URL. For a null or empty array it holds a single
	 * banner whose mImageUrl is the resource name of the default ad drawable.
	 */
	public void showBanners(String[] imageUrls) {
		if(list == null ){
			list = new ArrayList<BannerBean>();
		}
		list.clear();
		if(imageUrls != null && imageUrls.length != 0){
			for(int i = 0 ; i < imageUrls.length ; i++){
				BannerBean banner = new BannerBean();
				banner.mImageUrl = imageUrls[i];
				list.add(banner);
			}
		}else{
			BannerBean banner = new BannerBean();
			banner.mImageUrl = this.getResources().getResourceName(R.drawable.ad_defalut_bg);
			list.add(banner);
		}
		setImgUrls(list);
	}

	public void setImgUrls(ArrayList<BannerBean> list){//把list中banner bean数据显示出来
		// Replaces the flipper's beans and restarts flipping each time banners arrive.
		mAdFlipper.setBeans(list);   
		startAdFlip();
	}

	public void startAdFlip(){    
		if(mAdFlipper != null){
			mAdFlipper.startFlip();
		}
	}

	public void stopAdFlip(){
		if(mAdFlipper != null){
			mAdFlipper.stopFlip();
		}
	}
	/********************************************** 小游戏广告结束 ***********************************************/
	class OnClickImage implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The id encodes the cell the tile sits in as row * 10 + column, which changePic
			// decodes.
			int i = v.getId();
			// Marks the move as a player move so changePic counts it as a step.
			isTouchSubPic = false;
			if (iscantouch) {
				changePic(i);
				panduan();
			}
		}

	}

	/**
	 * Resets per-round state, builds the grid and starts the timer, but does not shuffle. It does
	 * nothing when the table is missing.
	 */
	private void initGame(int picid) {
		if (mTableLayout != null) {
			isSendDataOk = true;
			iscantouch = true;
			mTableLayout.removeAllViews();
			step = 0;
			backx = 0;
			backy = 0;
			iv = new MyImageView[ROW * COL];
			addPic(picid);
			isPlay = true;
			// The handler is created once and reused. Each round posts a fresh run of
			// runnable_playtime after the previous loop ended with isPlay false.
			if (timerHandler == null) {
				timerHandler = new Handler(thread.getLooper());
			}
			timerHandler.post(runnable_playtime);
			stepView.setNumber(""+step);
			levelView.setNumber(level+"");
		}
	}

	// 从右下角的空格出发随机移动若干步来打乱拼图
	private void shufflePuzzle(int num) {
		listPath = new ArrayList<Integer>();
		int[] directions = { DOWN, UP, RIGHT, LEFT };
		// Starts from the blank's home cell, with x as the row and y as the column to match the
		// Point keys of map.
		int x = ROW - 1;
		int y = COL - 1;

		for (int i = 0; i < num; i++) {
			// Picks one of four directions uniformly. A move off the grid is skipped without a
			// retry, so fewer than num moves may happen; since each move is a legal slide from the
			// solved state, the scramble stays solvable.
			int index = (int) (Math.random() * directions.length);
			int direction = directions[index];
			switch (direction) {
			// UP moves the tile below the blank up into it, so the blank's row grows by one. The
			// other cases mirror this; for example, RIGHT moves the left neighbour right, and the
			// blank's column shrinks.
			case UP:
				if (x + 1 <= ROW - 1) {
					changePic(map.get(new Point(x + 1, y)).getId());
					x++;
				}
				break;
			case DOWN:
				if (x - 1 >= 0) {
					changePic(map.get(new Point(x - 1, y)).getId());
					x--;
				}
				break;
			case LEFT:
				if (y + 1 <= COL - 1) {
					changePic(map.get(new Point(x, y + 1)).getId());
					y++;
				}
				break;
			case RIGHT:
				if (y - 1 >= 0) {
					changePic(map.get(new Point(x, y - 1)).getId());
					y--;
				}
				break;
			}
		}
		// Leaves the blank's final cell for changePic to track.
		backx = x;
		backy = y;
	}

	int pic_w;
	int pic_h;

	private void addPic(int picid) {

		// Scales the level picture to pic_w by pic_h. Each slice is pic.getWidth() / COL wide and
		// pic.getHeight() / ROW high, so integer division can drop a few edge pixels.
		pic = BitmapUtil.getBitmap(this, pics[picid], pic_w, pic_h);

		img_yuantu.setImageBitmap(pic);
		Matrix matrix = new Matrix();
		int x = 0;
		for (int i = 0; i < ROW; i++) {
			TableRow tr = new TableRow(this);
			for (int j = 0; j < COL; j++) {
				// The constructor argument and the id both use row * 10 + column, which keeps ids
				// distinct only while COL is at most 10. The 6x5 grid gives ids up to 54.
				iv[x] = new MyImageView(this, i * 10 + j);
				Bitmap bitmap = Bitmap.createBitmap(pic, pic.getWidth() / COL
						* j, pic.getHeight() / ROW * i, pic.getWidth() / COL,
						pic.getHeight() / ROW, matrix, true);
				iv[x].setId(i * 10 + j);
				iv[x].setImageBitmap(bitmap);
				iv[x].setPadding(1, 1, 1, 1);
				iv[x].setBackgroundColor(Color.WHITE);
				map.put(new Point(i, j), iv[x]);
				iv[x].setOnClickListener(new OnClickImage());
				tr.addView(iv[x]);
				// The bottom-right tile becomes the blank. It is hidden, gets the sentinel id 100
				// that no cell id reaches, and its slice is kept in pic_last.
				if (i == ROW - 1 && j == COL - 1) {
					pic_last = bitmap;
					iv[x].setVisibility(View.INVISIBLE);
					iv[x].setId(100);
				}
				x++;
			}
			mTableLayout.addView(tr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

	}

	private void initGameLevel(int picid) {
		int num = 0;
		// Levels 1-2 use a 4x3 grid with 55 shuffle moves, 3-4 use 5x4 with 115, and 5-6 use 6x5
		// with 235. For any other level, easyOrHard keeps its previous value. picid is level - 1
		// and indexes pics, so level must stay within 1..6.
		if (level > 0 && level < 3) {
			easyOrHard = EASY;
		} else if (level > 2 && level < 5) {
			easyOrHard = NORMAL;
		} else if (level > 4 && level < 7) {
			easyOrHard = HARD;
		}
		switch (easyOrHard) {
		case EASY:
			ROW = 4;
			COL = 3;
			num = 55;
			break;
		case NORMAL:
			ROW = 5;
			COL = 4;
			num = 115;
			break;
		case HARD:
			ROW = 6;
			COL = 5;
			num = 235;
			break;
		}

		// initGame must run first, because shufflePuzzle moves tiles through the map and views
		// that initGame builds.
		initGame(picid);
		shufflePuzzle(num);
	}

	/**
	 * Moves the tile with the given id into the blank when the blank is one of its four
	 * neighbours; otherwise nothing changes. Only one branch can match, because one cell carries
	 * id 100. The neighbour view takes the drawable and index and gets its own cell id, while the
	 * tapped cell is hidden and gets 100.
	 */
	public void changePic(int id) {
		// Decodes the cell, e.g. id 21 gives row 2, column 1. The null checks skip any neighbour
		// without a map entry.
		int x = id / 10;
		int y = id % 10;
		// 上
		if (map.get(new Point(x - 1, y)) != null
				&& map.get(new Point(x - 1, y)).getId() == 100) {
			// Uses the row-major layout of iv: COL * x + y is the tapped cell and (x - 1) * COL +
			// y is the cell above.
			iv[COL * x + y].setVisibility(View.INVISIBLE);
			iv[(x - 1) * COL + y].setImageDrawable(iv[COL * x + y].getDrawable());
			iv[(x - 1) * COL + y].setVisibility(View.VISIBLE);
			map.get(new Point(x - 1, y)).setIndex(map.get(new Point(x, y))
					.getIndex());
			map.get(new Point(x - 1, y)).setId((x - 1) * 10 + y);
			map.get(new Point(x, y)).setId(100);
			// The blank travelled down into the tapped cell, so DOWN is recorded, and a counted
			// move increases backx.
			listPath.add(DOWN);
			if (!isTouchSubPic) {
				++step;
				stepView.setNumber(""+step);
				++backx;
			}
		}

		// 下
		if (map.get(new Point(x + 1, y)) != null
				&& map.get(new Point(x + 1, y)).getId() == 100) {
			iv[COL * x + y].setVisibility(View.INVISIBLE);
			iv[(x + 1) * COL + y].setImageDrawable(iv[COL * x + y].getDrawable());
			iv[(x + 1) * COL + y].setVisibility(View.VISIBLE);
			map.get(new Point(x + 1, y)).setIndex(map.get(new Point(x, y))
					.getIndex());
			map.get(new Point(x + 1, y)).setId((x + 1) * 10 + y);
			map.get(new Point(x, y)).setId(100);
			listPath.add(UP);
			if (!isTouchSubPic) {
				++step;
				stepView.setNumber(""+step);
				--backx;
			}
		}
		// 左
		if (map.get(new Point(x, y + 1)) != null
				&& map.get(new Point(x, y + 1)).getId() == 100) {
			iv[COL * x + y].setVisibility(View.INVISIBLE);
			iv[COL * x + y + 1].setImageDrawable(iv[COL * x + y].getDrawable());
			iv[COL * x + y + 1].setVisibility(View.VISIBLE);
			map.get(new Point(x, y + 1)).setIndex(map.get(new Point(x, y))
					.getIndex());
			map.get(new Point(x, y + 1)).setId(x * 10 + y + 1);
			map.get(new Point(x, y)).setId(100);
			listPath.add(LEFT);
			if (!isTouchSubPic) {
				++step;
				stepView.setNumber(""+step);
				--backy;
			}
		}
		// 右
		if (map.get(new Point(x, y - 1)) != null
				&& map.get(new Point(x, y - 1)).getId() == 100) {
			iv[COL * x + y].setVisibility(View.INVISIBLE);
			iv[COL * x + y - 1].setImageDrawable(iv[COL * x + y].getDrawable());
			iv[COL * x + y - 1].setVisibility(View.VISIBLE);
			map.get(new Point(x, y - 1)).setIndex(map.get(new Point(x, y))
					.getIndex());
			map.get(new Point(x, y - 1)).setId(x * 10 + y - 1);
			map.get(new Point(x, y)).setId(100);
			listPath.add(RIGHT);
			if (!isTouchSubPic) {
				++step;
				stepView.setNumber(""+step);
				++backy;
			}
		}
	}

	/**
	 * 判断游戏是否结束
	 */
	public void panduan() {
		// Counts views whose index equals their current id. The blank carries id 100, so a solved
		// grid scores one less than the cell count, e.g. 11 on the 4x3 grid.
		int k = 0;
		for (int i = 0; i < ROW * COL; i++) {
			if (iv[i].getIndex() == iv[i].getId()) {
				k++;
			} 
		}
		if (k == ROW * COL - 1) {
			img_yuantu_checkbox.setChecked(false);
			iscantouch = false;
			isPlay = false;
			isTouchSubPic = true;
			// level now names the next level; the dialogs and the upload use level - 1 for the one
			// just cleared.
			level++;
			timerHandler.removeCallbacks(runnable_playtime);
			// k is ROW * COL - 1 here, the bottom-right view, which gets its slice back to
			// complete the picture.
			iv[k].setVisibility(View.VISIBLE);
			iv[k].setImageBitmap(pic_last);
			// A value of 4 or 7 means level 3 or 6 was just cleared, which offers the prize draw
			// instead of the next-level dialog.
			if(level==4||level==7){
				goGameprizeActivity();
			}else{
				gameNextLevel();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes continue the same way: the restart offer once level passes
		// pics.length, otherwise the next-level dialog.
		if(requestCode == 74575){//从抽奖或抽奖前的登录界面返回
			if(level > pics.length){
				panduanLevel();
			}else{
				gameNextLevel();
			}
		}else if(requestCode == 74576){//从提交数据前的登录界面返回
			if(level > pics.length){
				panduanLevel();
			}else{
				gameNextLevel();
			}
		}
	}
	/**
	 * @Description: 如果level 大于6,询问是否重新游戏
	 */
	private void panduanLevel(){
		// Restart recycles the current bitmaps and begins again at level 1. time is zeroed here
		// because initGame resets step but not time.
		ButtonInfo info1 = new ButtonInfo(R.drawable.g_pintu_btn_ok_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				if(pic_last != null){
					pic_last.recycle();
				}
				if(pic != null){
					pic.recycle();
				}
				time = 0;
				step = 0;
				level = 1;
				initGameLevel(level - 1);
			}
		});

		// The dialog stays open; sendGameData dismisses it only when a login is needed.
		ButtonInfo info2 = new ButtonInfo(R.drawable.g_pintu_btn_data_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendGameData();
			}
		});

		ButtonInfo info3 = new ButtonInfo(R.drawable.g_pintu_btn_cancle_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
			}
		});
		GameDialog.showDialog(this, "温馨提示", "亲,您已经通过了所有的关卡,是否从第1关重新开始?\n上传数据到排行榜点击'提交数据'.", info1, info2, info3);
	}
	/**
	 * @Description: 进入下一关
	 */
	private void gameNextLevel(){

		ButtonInfo info1 = new ButtonInfo(R.drawable.g_pintu_btn_ok_seletor, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				if(pic_last != null){
					pic_last.recycle();
				}
				if(pic != null){
					pic.recycle();
				}
				time = 0;
				step = 0;
				// Guards the picture index: a level above 6 starts over at 1.
				if(level > 6){
					level = 1;
				}
				initGameLevel(level - 1);
			}
		});

		ButtonInfo info2 = new ButtonInfo(R.drawable.g_pintu_btn_data_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendGameData();
			}
		});

		ButtonInfo info3 = new ButtonInfo(R.drawable.g_pintu_btn_cancle_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
			}
		});
		GameDialog.showDialog(this, "恭喜过关", "亲,您不错哦!\n进入下一关请点击'确定'\n上传数据到排行榜点击'提交数据'.", info1, info2, info3);
	}
	/**
	 * @Description: 询问是否进入抽奖
	 */
	private void goGameprizeActivity(){

		ButtonInfo info1 = new ButtonInfo(R.drawable.g_pintu_btn_ok_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				// The prize screen needs a user. A null or empty uid leads to the login prompt
				// instead.
				if (UserAccount.getInstance().getUid() == null || UserAccount.getInstance().getUid().equals("")) {
					show2loginforprize();
				} else {
					intent.setClass(Game.this, GamePrizeActivity.class);
					// Request code 74575 returns through onActivityResult to the next-level or
					// restart dialog.
					startActivityForResult(intent, 74575);
				}
			}
		});

		ButtonInfo info3 = new ButtonInfo(R.drawable.g_pintu_btn_cancle_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				if(level > pics.length){
					panduanLevel();
				}else{
					gameNextLevel();
				}
			}
		});

		// level - 1 here is the level just cleared, 3 or 6.
		GameDialog.showDialog(this,"温馨提示","亲,您太厉害了,已经通过了第"+(level-1)+"关,现在您获得一次百元话费充值卡礼包的抽奖机会.是否进行抽奖活动???" ,info1,null,info3);
	}
	/**
	 * @Description: 跳转登陆界面提示框
	 */
	private void show2loginforprize(){
		ButtonInfo info1 = new ButtonInfo(R.drawable.g_pintu_btn_ok_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				intent.setClass(Game.this, LoginActivity.class);
				// The extra goes on the shared intent; showLoginDialog removes it before its own
				// launch.
				intent.putExtra("code", 74575);
				startActivityForResult(intent, 74575);
			}
		});

		ButtonInfo info3 = new ButtonInfo(R.drawable.g_pintu_btn_cancle_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				if(level > pics.length){
					panduanLevel();
				}else{
					gameNextLevel();
				}
			}
		});

		GameDialog.showDialog(this,"温馨提示","亲,您还没有登陆哦.暂时不能进行抽奖活动!\n需要前往个人中心登录吗?" ,info1,null,info3);
	}
	private void sendGameData(){
		// With a null or empty uid the login prompt replaces the open dialog. Otherwise
		// isSendDataOk allows a single upload per round.
		if (UserAccount.getInstance().getUid() == null || UserAccount.getInstance().getUid().equals("")) {
			GameDialog.dismissDialog();
			showLoginDialog();
		} else {
			if(isSendDataOk){
				postGameDataRequest(RequestName.POSTGAMEDATA);
			}else{
				ToastUtil.showToast(this, "游戏数据已经提交,无需重复提交!", Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * @Description: 跳转登陆界面提示框
	 */
	private void showLoginDialog(){
		ButtonInfo info1 = new ButtonInfo(R.drawable.g_pintu_btn_ok_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				intent.setClass(Game.this, LoginActivity.class);
				intent.removeExtra("code");
				startActivityForResult(intent, 74576);
			}
		});

		ButtonInfo info3 = new ButtonInfo(R.drawable.g_pintu_btn_cancle_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameDialog.dismissDialog();
				if(level > pics.length){
					panduanLevel();
				}else{
					gameNextLevel();
				}
			}
		});

		GameDialog.showDialog(this,"温馨提示","亲,您还没有登陆哦.暂时不能提交游戏数据和进行抽奖活动!\n需要前往个人中心登录吗?" ,info1,null,info3);
	}
	/**
	 * 发送游戏数据
	 * @param postgamedate
	 */
	private void postGameDataRequest(String action) {
		// The progress dialog stays until the result or timeout handler dismisses it.
		ProgressDialogUtil.showDialog(this,"发送中...");
		ParamUp requestParamUp = new ParamUp();
		requestParamUp.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("uid", UserAccount.getInstance().getUid()));
			// The win already incremented level, so level - 1 is the level cleared. time is sent
			// in milliseconds, e.g. 95 seconds as 95000.
			params.add(new BasicNameValuePair("gamelevel", ""+(level - 1)));
			params.add(new BasicNameValuePair("gametime", ""+(time*1000)));
			params.add(new BasicNameValuePair("gamestep", ""+step));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the four params by position, which relies on all four adds above succeeding.
		Log.e("sendgamedate", "uid"+params.get(0).getValue()+"\ngamelevel = "+params.get(1).getValue()+"\ngametime = "+params.get(2).getValue()+"\ngamestep = "+params.get(3).getValue());
		requestParamUp.postRequestParams = params;
		RequestFactory factory = new RequestFactory<BaseInfo>(this);
		factory.request(action, requestParamUp, BaseInfo.class);
		// Success goes through sendOK, which blocks further uploads this round. A null result or
		// other status shows a failure toast and leaves a retry allowed.
		factory.SetOnResultListener(new RequestFactory.OnResultListener(){
			@Override
			public int OnResultHandle(Object resultData) {
				BaseInfo dataFromNet = (BaseInfo) resultData;
				if (dataFromNet == null) {
					ToastUtil.showToast(Game.this,"发送失败,请稍后重试...",Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					sendOK();
				} else {
					ToastUtil.showToast(Game.this,"发送失败,请稍后重试...",Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
				}
				return 0;
			}
		});

		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				ToastUtil.showToast(Game.this,"网络超时,请稍后重试...",Toast.LENGTH_SHORT);
				ProgressDialogUtil.dismissDialog();
				return 0;
			}
		}, 30000);
	}
	/**
	 * @Description: 发送数据成功
	 */
	private void sendOK(){
		ProgressDialogUtil.dismissDialog();
		// Blocks a second upload until initGame starts the next round.
		isSendDataOk = false;
		ToastUtil.showToast(this,"发送成功",Toast.LENGTH_SHORT);
	}
}
