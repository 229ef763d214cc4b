/*
 * Shows one ViewPager page per stored city, with a dot per page, a title naming the current city
 * and an animated weather background drawn into a full-screen bitmap. loadData reads every city
 * from the weather table and rebuilds the dots and the adapter; showCity then picks a page, and
 * selectPage updates the title, the dots and the background animation. Static fields such as
 * isUpdate and isDeleteMyCity are read in onResume to decide whether to reload, and
 * setWeatherBgImg can be called with no instance. The frame loop runs from onResume to onPause,
 * and a location fix writes the located city and reloads the pages.
 */
package com.prisatix.clockweather.application.activity.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.life.LifeActivity;
import com.prisatix.clockweather.application.activity.live.LiveActivity;
import com.prisatix.clockweather.application.activity.weather.adapter.WeatherAdapter;
import com.prisatix.clockweather.application.activity.weather.citymanage.CityManageActivity;
import com.prisatix.clockweather.application.activity.weather.recommend.RecommendActivity;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaDuoYun;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaLeiZhenYu;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaMai;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaQingTian;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaXiaXue;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaXiaYu;
import com.prisatix.clockweather.application.manage.anima.WeatherAnimaYinTian;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.inf.WeatherAnimaInterface;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

import java.util.List;

/**
 * 天气页面：每个城市一页，动画背景，更多菜单，首次使用提示
 */
public class WeatherActivity extends Activity {
	/**
	 * Name of the city on the current page; set in selectPage and used by the refresh action and
	 * by the onResume reload.
	 */
	public static String cityName;
	/** 当前页天气代码 0~6 */
	public static int weather;
	/**
	 * Every stored city in page order, replaced on each loadData.
	 */
	public static List<TWeatherInfo> dataList;
	/**
	 * Index of the current page, read by the share action.
	 */
	public static int currentItem;
	/**
	 * Checked in onResume; when true it triggers a reload from the database and is cleared.
	 */
	public static boolean isUpdate = false;
	/**
	 * Read only together with isUpdate; when true the reload shows the first page instead of the
	 * previous city.
	 */
	public static boolean isDeleteMyCity = false;
	public static boolean isMoreLayoutVisible = false;
	public static View tips1;
	public static View tips2;
	private static View morelayout;
	/**
	 * The live instance, cleared in onDestroy; setWeatherBgImg switches the animation only while
	 * it is set.
	 */
	private static WeatherActivity activity;

	/**
	 * Delay in milliseconds between frames, about 25 frames a second.
	 */
	private static final int ANIMA_TIME = 40;
	private ViewPager viewPager;
	private LinearLayout linearDot;
	private CommonTitleView titleView;
	private ImageView img_bg;
	/**
	 * Full-screen bitmap that the animations draw into through canvas and that img_bg displays.
	 */
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint = new Paint();
	private WeatherAnimaInterface anima;
	/**
	 * Code of the animation now in anima; -1 before any weather is known, which newAnima maps to
	 * its default case.
	 */
	private int animaType = -1;
	private Handler handler = new Handler();
	private LocationClient mLocationClient;
	/** 城市管理返回的城市 */
	private String jumpCity;

	private Runnable animaRunnable = new Runnable() {
		@Override
		public void run() {
			// 动画不画底部，先清掉上一帧
			bitmap.eraseColor(Color.TRANSPARENT);
			anima.refurbishAnima();
			img_bg.invalidate();
			// Reposts itself, so frames keep coming until onPause removes the callback.
			handler.postDelayed(this, ANIMA_TIME);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		activity = this;
		initView();
		showTips();
		loadData();
		// No city equals null, so the first page is shown.
		showCity(null);
		mLocationClient = new LocationClient(this, ClockWeatherApplication.getLocationClientOption(this));
		mLocationClient.registerLocationListener(mLocationListener);
		// 引导页进入，或定位城市还未定位
		if (getIntent().getBooleanExtra("isLocationJump", false) || "定位".equals(dataList.get(0).currentcity)) {
			location();
		}
	}

	private void initView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Sized to the screen in pixels; every animation gets this width and height.
		bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		img_bg = (ImageView) findViewById(R.id.img_bg);
		img_bg.setImageBitmap(bitmap);

		titleView = (CommonTitleView) findViewById(R.id.activity_weather_title);
		titleView.initLeftButton(this, R.drawable.home_icon_select, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMorelayout();
				// Request code 1; a result of 101 carrying a cityName extra makes onResume jump to
				// that city.
				startActivityForResult(new Intent(WeatherActivity.this, CityManageActivity.class), 1);
			}
		});
		titleView.initRightButton(this, R.drawable.title_more_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMoreLayoutVisible) {
					hideMorelayout();
				} else {
					morelayout.setVisibility(View.VISIBLE);
					isMoreLayoutVisible = true;
				}
			}
		});
		((TextView) findViewById(R.id.txt_tltleView_left)).setText(R.string.citymanage);
		((TextView) findViewById(R.id.txt_tltleView_right)).setText(R.string.more);

		morelayout = findViewById(R.id.ac_weather_morelayout);
		findViewById(R.id.ac_weather_more_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMorelayout();
				startActivity(new Intent(WeatherActivity.this, RecommendActivity.class));
			}
		});
		findViewById(R.id.ac_weather_more_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMorelayout();
				// 清除更新时间，重新加载即从网络获取
				SettingManager.getInstance(WeatherActivity.this).writeUpdateTime(cityName, 0);
				loadData();
				// Reloading replaces the adapter, so the page is chosen again by name.
				showCity(cityName);
			}
		});
		findViewById(R.id.ac_weather_more_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMorelayout();
				// Shares the page at currentItem as plain text: city, weather and temperature
				// separated by spaces.
				TWeatherInfo info = dataList.get(currentItem);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, info.currentcity + " " + info.weather + " " + info.temp);
				startActivity(Intent.createChooser(intent, getString(R.string.choice_sharestyle)));
			}
		});

		linearDot = (LinearLayout) findViewById(R.id.linearDot);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
	}

	/**
	 * 首次使用提示
	 */
	private void showTips() {
		// The setting stays 1 until the second tip is tapped, which writes 2, so the tips reappear
		// on each start until then.
		int firstInWeather = (Integer) SettingManager.getInstance(this).readSetting("frist_weather", 1);
		if (firstInWeather == 1) {
			tips1 = findViewById(R.id.activity_weather_tips1);
			tips2 = findViewById(R.id.activity_weather_tips2);
			tips1.setVisibility(View.VISIBLE);
			tips1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tips1.setVisibility(View.GONE);
					tips2.setVisibility(View.VISIBLE);
				}
			});
			tips2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tips2.setVisibility(View.GONE);
					SettingManager.getInstance(WeatherActivity.this).writeSetting("frist_weather", 2);
				}
			});
		}
	}

	/**
	 * 读取数据库中所有城市，重建页面和点
	 */
	private void loadData() {
		DBHelper dbHelper = DBHelper.get(this, TBWeather.TB_NAME);
		dbHelper.openDb();
		TBWeather tbWeather = (TBWeather) dbHelper.getTable(TBWeather.TB_NAME);
		dataList = tbWeather.selectAllWeather();
		dbHelper.closeDb();
		linearDot.removeAllViews();
		for (int i = 0; i < dataList.size(); i++) {
			// One dot view per city; selectPage casts each child to ImageView, so the dot layout's
			// root must be an ImageView.
			getLayoutInflater().inflate(R.layout.weatherad_dot, linearDot);
		}
		// WeatherAdapter 没有 getItemPosition，重新加载要新建适配器
		viewPager.setAdapter(new WeatherAdapter(dataList, this, linearDot));
	}

	/**
	 * 切换到该城市的页面，没有则第一页
	 */
	private void showCity(String name) {
		// Falls back to page 0 when name is null or no city has that name.
		int item = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).currentcity.equals(name)) {
				item = i;
				break;
			}
		}
		// setCurrentItem does not report a page change when the item is already current, so
		// selectPage is called directly then.
		if (item == viewPager.getCurrentItem()) {
			selectPage(item);
		} else {
			viewPager.setCurrentItem(item);
		}
	}

	private void selectPage(int position) {
		currentItem = position;
		TWeatherInfo info = dataList.get(position);
		cityName = info.currentcity;
		titleView.setTitleContent(cityName);
		for (int i = 0; i < linearDot.getChildCount(); i++) {
			((ImageView) linearDot.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_cur : R.drawable.dot);
		}
		// Also sets the static weather code and switches the background, as long as this activity
		// exists.
		setWeatherBgImg(info.weather);
		//生活指数、实景跟随城市
		LifeActivity.isCityChange = true;
		LiveActivity.isHaveNewLive = true;
	}

	/**
	 * 天气文字转天气代码 0多云 1晴 2雪 3阴 4雨 5霾雾沙尘 6雷阵雨，页面存在时切换动画
	 */
	public static int setWeatherBgImg(String weatherText) {
		// The text is trimmed by subWeatherData and the checks run in order, so the first match
		// wins: text with both snow and rain gives 2, and text with thunder gives 6 even if it
		// also has rain. Text matching nothing gives 3.
		String w = ClockWeatherApplication.subWeatherData(weatherText);
		int code = 3;
		if (w.contains("雷")) {
			code = 6;
		} else if (w.contains("雪")) {
			code = 2;
		} else if (w.contains("雨")) {
			code = 4;
		} else if (w.contains("雾") || w.contains("霾") || w.contains("沙") || w.contains("尘")) {
			code = 5;
		} else if (w.contains("晴")) {
			code = 1;
		} else if (w.contains("多云")) {
			code = 0;
		}
		// With no live instance only the code is returned; weather and the animation stay
		// unchanged.
		if (activity != null) {
			weather = code;
			activity.switchAnima(code);
		}
		return code;
	}

	private void switchAnima(int code) {
		// Keeps the running animation when the code has not changed, so paging between cities with
		// the same weather does not restart it.
		if (anima != null && code == animaType) {
			return;
		}
		if (anima != null) {
			// Frees the old animation's bitmaps before replacing it.
			anima.recycleBitmap();
		}
		animaType = code;
		anima = newAnima(code);
	}

	private WeatherAnimaInterface newAnima(int code) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Code 3 and any other unlisted code, including -1, use the default animation.
		switch (code) {
		case 0:
			return new WeatherAnimaDuoYun(this, canvas, paint, w, h);
		case 1:
			return new WeatherAnimaQingTian(this, canvas, paint, w, h);
		case 2:
			return new WeatherAnimaXiaXue(this, canvas, paint, w, h);
		case 4:
			return new WeatherAnimaXiaYu(this, canvas, paint, w, h);
		case 5:
			return new WeatherAnimaMai(this, canvas, paint, w, h);
		case 6:
			return new WeatherAnimaLeiZhenYu(this, canvas, paint, w, h);
		default:
			return new WeatherAnimaYinTian(this, canvas, paint, w, h);
		}
	}

	/**
	 * Static so other screens can close the menu; the null check covers calls made when no layout
	 * is set.
	 */
	public static void hideMorelayout() {
		if (morelayout != null) {
			morelayout.setVisibility(View.GONE);
		}
		isMoreLayoutVisible = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks tab 0 as active while this screen is in front; onPause sets -1.
		MainActivity.activeTab = 0;
		if (isUpdate) {
			isUpdate = false;
			loadData();
			// After a delete the previous city may be gone, so the first page is shown.
			showCity(isDeleteMyCity ? null : cityName);
			isDeleteMyCity = false;
		}
		// Runs after any reload above, so the jump targets the rebuilt pages.
		if (jumpCity != null) {
			showCity(jumpCity);
			jumpCity = null;
		}
		// 还没有天气时用默认动画
		if (anima == null) {
			anima = newAnima(animaType);
		}
		// Starts the frame loop; onPause removes it.
		handler.post(animaRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MainActivity.activeTab = -1;
		// Frames are stopped before the animation's bitmaps are freed.
		handler.removeCallbacks(animaRunnable);
		anima.recycleBitmap();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the code this screen takes as a city chosen in city management.
		if (resultCode == 101 && data != null) {
			jumpCity = data.getStringExtra("cityName");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
		tips1 = null;
		tips2 = null;
		morelayout = null;
		activity = null;
		isMoreLayoutVisible = false;
		// Recycled last; the frame loop that draws into it was already stopped in onPause.
		bitmap.recycle();
	}

	/**
	 * 定位当前城市
	 */
	private void location() {
		// Without a network no request is made and no dialog is shown.
		if (NetUtil.isNetConnected(this)) {
			ProgressDialogUtil.showDialog(this, getString(R.string.location));
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}

	BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			ProgressDialogUtil.dismissDialog();
			mLocationClient.stop();
			String name = location.getCity();
			String cityId = "0";
			if (name != null && !name.equals("")) {
				List<City> cities = ClockWeatherApplication.getInstance().getCityList();
				for (City city : cities) {
					// Takes the first city in list order whose name equals the located name or
					// contains it, either way round; e.g. a located name that only adds a suffix
					// to a stored name matches that stored name.
					if (city.getCity().equals(name) || city.getCity().contains(name) || name.contains(city.getCity())) {
						name = city.getCity();
						cityId = city.getNumber();
						break;
					}
				}
			}
			// "0" is left when the name was empty or no city matched.
			if (cityId.equals("0")) {
				ToastUtil.showToast(WeatherActivity.this, getString(R.string.lotion_fail), Toast.LENGTH_LONG);
				return;
			}
			DBHelper db = DBHelper.get(WeatherActivity.this, TBWeather.TB_NAME);
			db.openDb();
			TBWeather tbWeather = (TBWeather) db.getTable(TBWeather.TB_NAME);
			TWeatherInfo tWeather = new TWeatherInfo();
			// The location row is always written with id "1" and TYPE_LOCATION.
			tWeather.id = "1";
			tWeather.type = TWeatherInfo.TYPE_LOCATION;
			tWeather.currentcity = name;
			tWeather.cityid = cityId;
			tbWeather.insertWeatherData(tWeather);
			db.closeDb();
			// Rebuilds the pages and jumps to the located city.
			loadData();
			showCity(name);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};
}
