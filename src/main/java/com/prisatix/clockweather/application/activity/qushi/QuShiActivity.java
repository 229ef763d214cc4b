/*
 * A trend screen that, on each resume, reads the stored weather row for WeatherActivity.cityName
 * from the database on a background thread. It parses that row's dayWeather JSON into QushiData
 * entries holding temperatures, wind, weather text and 70x70 day and night icons. Back on the UI
 * thread it shows a no-data layout, or passes the list to TrendGraphView and fills four or five
 * detail columns. At least four days are needed; onPause drops the references, so every resume
 * loads again.
 */
package com.prisatix.clockweather.application.activity.qushi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.QushiData;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.WeatherDataInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.MemoryExceptionImgUtils;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.qushi.TrendGraphView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势界面Activity，显示未来几天天气数据的趋势
 * 
 */
public class QuShiActivity extends Activity
{
	/**
	 * Kept between loads; onPause nulls it, so the first load after each resume creates a new one.
	 */
	private DBHelper helper;

	/**
	 * The load reads into local variables with the same names, so this field and the two below it
	 * are only ever cleared, in onPause.
	 */
	private TBWeather tbWeather;

	private TWeatherInfo tWeatherInfo;

	private WeatherDataInfo weatherInfo;

	/** 趋势曲线的数据源 */
	private List<QushiData> qushiDatas;
	
	/** 趋势曲线 */
	public TrendGraphView mTrendGraphView;

	/**
	 * Shown while the load runs and hidden in onPostExecute.
	 */
	private LoadingDataLinearLayout loading;

	/** 无数据时显示的界面 */
	private LinearLayout noDataLayout;

	/** 有数据时显示的界面 */
	private LinearLayout qushi_linearlayout;

	/** titleRelativeView */
	private CommonTitleView commonTitleView;

	/** 趋势详细信息textView */
	private TextView tv_week1, tv_week2, tv_week3, tv_week4, tv_week5, tv_weather1, tv_weather2, tv_weather3, tv_weather4, tv_weather5, tv_date1, tv_date2, tv_date3, tv_date4,
			tv_date5, tv_wind1, tv_wind2,tv_wind3, tv_wind4, tv_wind5;

	/** 趋势详细信息ImageView */
	private ImageView img1, img2, img3, img4, img5, bg;

	// 背景bitmap
	private Bitmap bm_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qushi);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onEvent(this, "6"); 
		try {
			// The title comes from a static field of WeatherActivity; any exception is ignored and
			// leaves the title unchanged.
			commonTitleView.setTitleContent(WeatherActivity.cityName);
		}catch(Exception e){}
		// Reloads on every resume, because onPause discards the data.
		initData();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		bm_bg = null;
		// Dropping the helper makes the next doInBackground call DBHelper.get again.
		helper = null;
		tbWeather = null;
		tWeatherInfo = null;
		weatherInfo = null;
		qushiDatas = null;
		if (bm_bg != null)
		{
			bm_bg.recycle();
			bm_bg = null;
		}
		System.gc();
	}

	public void initView()
	{
		commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		commonTitleView.setBackgroundResource(R.drawable.title_bg_weather);
		mTrendGraphView = (TrendGraphView) findViewById(R.id.qushi_trendgraphview);

		noDataLayout = (LinearLayout) findViewById(R.id.qushi_text_nodata);
		qushi_linearlayout = (LinearLayout) findViewById(R.id.qushi_linearlayout);
		loading = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);

		bg = (ImageView) findViewById(R.id.qushi_img_bg);

		img1 = (ImageView) findViewById(R.id.qushi_img1);
		img2 = (ImageView) findViewById(R.id.qushi_img2);
		img3 = (ImageView) findViewById(R.id.qushi_img3);
		img4 = (ImageView) findViewById(R.id.qushi_img4);
		img5 = (ImageView) findViewById(R.id.qushi_img5);

		tv_week1 = (TextView) findViewById(R.id.qushi_week1);
		tv_week2 = (TextView) findViewById(R.id.qushi_week2);
		tv_week3 = (TextView) findViewById(R.id.qushi_week3);
		tv_week4 = (TextView) findViewById(R.id.qushi_week4);
		tv_week5 = (TextView) findViewById(R.id.qushi_week5);

		tv_weather1 = (TextView) findViewById(R.id.qushi_wether1);
		tv_weather2 = (TextView) findViewById(R.id.qushi_wether2);
		tv_weather3 = (TextView) findViewById(R.id.qushi_wether3);
		tv_weather4 = (TextView) findViewById(R.id.qushi_wether4);
		tv_weather5 = (TextView) findViewById(R.id.qushi_wether5);

		tv_date1 = (TextView) findViewById(R.id.qushi_date1);
		tv_date2 = (TextView) findViewById(R.id.qushi_date2);
		tv_date3 = (TextView) findViewById(R.id.qushi_date3);
		tv_date4 = (TextView) findViewById(R.id.qushi_date4);
		tv_date5 = (TextView) findViewById(R.id.qushi_date5);

		tv_wind1 = (TextView) findViewById(R.id.qushi_wind1);
		tv_wind2 = (TextView) findViewById(R.id.qushi_wind2);
		tv_wind3 = (TextView) findViewById(R.id.qushi_wind3);
		tv_wind4 = (TextView) findViewById(R.id.qushi_wind4);
		tv_wind5 = (TextView) findViewById(R.id.qushi_wind5);
	}

	private void initData()
	{
		// Starting state: the spinner is visible, the no-data view is gone, and the content is
		// INVISIBLE, which keeps its layout space.
		loading.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		qushi_linearlayout.setVisibility(View.INVISIBLE);

		new AsyncTask<Void, Void, List<QushiData>>()
		{

			@Override
			protected List<QushiData> doInBackground(Void... params)
			{
				// Stays null when there is no row, the JSON does not parse, or there are fewer
				// than four days; onPostExecute shows the no-data view for null.
				List<QushiData> datas = null;
				// onPause clears helper and the data fields while this may still run, so this load
				// works on its own copies; the helper is created again on the first load after each
				// resume.
				DBHelper helper = QuShiActivity.this.helper;
				TBWeather tbWeather;
				TWeatherInfo tWeatherInfo;
				WeatherDataInfo weatherInfo;
				if (helper == null)
				{
					helper = QuShiActivity.this.helper = DBHelper.get(QuShiActivity.this, null);
				}

				// 查询天气数据
				helper.openDb();
				tbWeather = (TBWeather) helper.getTable(TBWeather.TB_NAME);
				tWeatherInfo = tbWeather.selectCityWeatherData(WeatherActivity.cityName);
				helper.closeDb();

				if (tWeatherInfo != null)
				{
					weatherInfo = JsonUtil.parseJStr2Object(WeatherDataInfo.class, tWeatherInfo.dayWeather);
					// Needs at least four entries, but converts every entry, so the graph receives
					// all days and a fifth detail column becomes possible.
					if (weatherInfo != null && weatherInfo.data != null && weatherInfo.data.five_day_w != null && weatherInfo.data.five_day_w.size() >= 4)
					{
						datas = new ArrayList<QushiData>();
						for (WeatherDataInfo.FiveDayWeather weather : weatherInfo.data.five_day_w)
						{
							QushiData data = new QushiData();
							// "28°C" becomes 28. A value that is still not an integer after the
							// suffix is removed throws NumberFormatException, which nothing here
							// catches.
							data.ht = Integer.parseInt(weather.ht.replace("°C", ""));
							data.lt = Integer.parseInt(weather.lt.replace("°C", ""));
							data.wind = ClockWeatherApplication.subWeatherData(weather.wl);
							data.weather = ClockWeatherApplication.subWeatherData(weather.wt);
							data.week = weather.w;
							// Icon bitmaps are decoded here, off the UI thread, from the raw
							// weather text, for both the day and the night icon.
							data.img_day = BitmapUtil.getBitmap(QuShiActivity.this, ClockWeatherApplication.getInstance().getWeatherIcon(weather.wt), 70, 70);
							data.img_night = BitmapUtil.getBitmap(QuShiActivity.this, ClockWeatherApplication.getInstance().getWeatherIconNight(weather.wt), 70, 70);
							data.date = weather.d;
							datas.add(data);
						}
					}
				}
				return datas;
			}

			@Override
			protected void onPostExecute(List<QushiData> result)
			{
				loading.setVisibility(View.GONE);
				// doInBackground returns either null or a list of four or more, so in practice
				// this test separates "no data" from "data".
				if (result == null || result.size() < 4)
				{
					noDataLayout.setVisibility(View.VISIBLE);
					qushi_linearlayout.setVisibility(View.INVISIBLE);
				}
				else
				{
					noDataLayout.setVisibility(View.GONE);
					qushi_linearlayout.setVisibility(View.VISIBLE);
					// Stored so setTextInfo can read it; the list is replaced on every successful
					// load.
					qushiDatas = result;
					if (mTrendGraphView != null)
					{
						mTrendGraphView.setQushiDatas(result);
						mTrendGraphView.invalidate();
					}
					 setTextInfo();
				}
			}

		}.execute();
	}

	/**
	 * 设置背景和趋势详细信息
	 */
	private void setTextInfo()
	{
		// 背景显示
		int bgid = ClockWeatherApplication.getInstance().getqushiBg(WeatherActivity.weather);
		try {
			// Decodes the background at 480x800 from the resource chosen by
			// WeatherActivity.weather. On OutOfMemoryError it sets a transparent color instead and
			// carries on filling the details.
			bm_bg = MemoryExceptionImgUtils.getBitmapResId2File(480, 800,bgid, QuShiActivity.this);
			bg.setImageBitmap(bm_bg);
		} catch (OutOfMemoryError e) {
			bg.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		// Indexes 0 to 3 always exist, because onPostExecute only calls this with four or more
		// entries. These icons are looked up from the weather text returned by subWeatherData, not
		// from the raw text used for the graph bitmaps.
		img1.setImageResource(ClockWeatherApplication.getInstance().getWeatherIcon(qushiDatas.get(0).weather));
		img2.setImageResource(ClockWeatherApplication.getInstance().getWeatherIcon(qushiDatas.get(1).weather));
		img3.setImageResource(ClockWeatherApplication.getInstance().getWeatherIcon(qushiDatas.get(2).weather));
		img4.setImageResource(ClockWeatherApplication.getInstance().getWeatherIcon(qushiDatas.get(3).weather));

		tv_week1.setText(qushiDatas.get(0).week);
		tv_week2.setText(qushiDatas.get(1).week);
		tv_week3.setText(qushiDatas.get(2).week);
		tv_week4.setText(qushiDatas.get(3).week);
		tv_weather1.setText(qushiDatas.get(0).weather);
		tv_weather2.setText(qushiDatas.get(1).weather);
		tv_weather3.setText(qushiDatas.get(2).weather);
		tv_weather4.setText(qushiDatas.get(3).weather);
		tv_date1.setText(qushiDatas.get(0).date);
		tv_date2.setText(qushiDatas.get(1).date);
		tv_date3.setText(qushiDatas.get(2).date);
		tv_date4.setText(qushiDatas.get(3).date);
		tv_wind1.setText(qushiDatas.get(0).wind);
		tv_wind2.setText(qushiDatas.get(1).wind);
		tv_wind3.setText(qushiDatas.get(2).wind);
		tv_wind4.setText(qushiDatas.get(3).wind);

		// The fifth column is filled only when there is a fifth entry; otherwise its views are
		// made INVISIBLE, so they keep their place in the layout.
		if (qushiDatas.size() > 4)
		{
			img5.setImageResource(ClockWeatherApplication.getInstance().getWeatherIcon(qushiDatas.get(4).weather));
			tv_week5.setText(qushiDatas.get(4).week);
			tv_weather5.setText(qushiDatas.get(4).weather);
			tv_date5.setText(qushiDatas.get(4).date);
			tv_wind5.setText(qushiDatas.get(4).wind);
			img5.setVisibility(View.VISIBLE);
			tv_week5.setVisibility(View.VISIBLE);
			tv_weather5.setVisibility(View.VISIBLE);
			tv_date5.setVisibility(View.VISIBLE);
			tv_wind5.setVisibility(View.VISIBLE);
		}
		else
		{
			img5.setVisibility(View.INVISIBLE);
			tv_week5.setVisibility(View.INVISIBLE);
			tv_weather5.setVisibility(View.INVISIBLE);
			tv_date5.setVisibility(View.INVISIBLE);
			tv_wind5.setVisibility(View.INVISIBLE);
		}
	}
}
