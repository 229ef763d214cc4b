/*
 * Lists weather life indexes for the current city, together with four tiles that open a news page,
 * a food page, a joke list and a game. On resume, while isCityChange is set, it reads the city
 * name from WeatherActivity and shows the loading view. It then reads the cached weather row on a
 * background thread to get the weather text and city id, and posts them to the life-index request.
 * A successful result goes to setIndex, which adds a locally built umbrella entry and fills up to
 * four rows of two entries each. loadFail hides the loading view and all rows and shows the scroll
 * content; it serves both as the failure path and as the reset at the start of setIndex.
 */
package com.prisatix.clockweather.application.activity.life;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.clockweather.application.activity.life.game.Game;
import com.prisatix.clockweather.application.activity.life.joke.JokeListActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.Index;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.WeatherIndexInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LifeIndexItemLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.MyScrollView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LifeActivity extends Activity implements View.OnClickListener {
	private CommonTitleView commonTitleView;
	private Intent intent;
	/**
	 * When true, the next onResume reloads the indexes. It is set again in onCreate and cleared
	 * only once a load has started with a network connection. Being public and static, it can be
	 * set from elsewhere without a reference to this activity.
	 */
	public static boolean isCityChange = true;
	private MyScrollView contentView;
	private LoadingDataLinearLayout loadingDataLinearLayout;
	private RelativeLayout yule1, yule2, yule3, yule4;
	private LifeIndexItemLayout indexItem1, indexItem2, indexItem3,
			indexItem4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life);
		// A single Intent is reused by every tile; setClass changes the target, but extras put by
		// earlier tiles stay on it.
		intent = new Intent();
		isCityChange = true;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCityChange) {
			cityName = WeatherActivity.cityName;
			commonTitleView.setTitleContent(cityName);
			contentView.setVisibility(View.GONE);
			loadingDataLinearLayout.setVisibility(View.VISIBLE);
			// Without a network the flag stays true, so the next resume tries the load again.
			if (NetUtil.isNetConnected(this)) {
				loadData();
				isCityChange = false;
			} else {
				loadFail();
			}
		}
	}

	/**
	 * cityId and weather are written by the background task in loadData, then read by the request
	 * and by setIndex after it completes.
	 */
	private String cityId = "0";
	private String weather;
	private String cityName;

	private void loadData() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// The database is read off the main thread. A missing cached row for the city
				// returns false, which ends in loadFail.
				DBHelper dbHelper = DBHelper.get(LifeActivity.this,
						TBWeather.TB_NAME);
				dbHelper.openDb();
				TBWeather tb = (TBWeather) dbHelper
						.getTable(TBWeather.TB_NAME);
				TWeatherInfo info = tb.selectCityWeatherData(cityName);
				dbHelper.closeDb();
				if (info == null) {
					return false;
				} else {
					weather = info.weather;
					cityId = info.cityid;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					getWeatherLifeIndexData(RequestName.WEATHERLIFEINDEX, cityId,
							cityName);

				} else {
					loadFail();
				}
			}
		}.execute();
	}

	private void setIndex(List<Index> list) {
		// Every row is hidden first and shown again only as it gets filled, so a null list leaves
		// the content area with no rows.
		loadFail();
		if (list == null)
			return;
		String index, detail;
		// Rain or snow (雨 or 雪) anywhere in the cached weather text selects the bring-an-umbrella
		// entry; any other text selects the no-umbrella one.
		if ((weather.contains("雨") || weather.contains("雪"))) {
			index = "带伞";
			detail = "雨兮兮,路漫漫,出门请带伞。";
		} else {
			index = "不带伞";
			detail = "今天天空作美,雨伞都甩掉甩掉~~";
		}
		// The umbrella index is built locally and shown first
		Index umbrellaIndex = new Index();
		umbrellaIndex.t = "雨伞";
		umbrellaIndex.zs = index;
		umbrellaIndex.d = detail;
		// The entry is inserted at position 0 of the server's list, which is changed in place, so
		// it is always shown first.
		list.add(0, umbrellaIndex);
		int size = list.size();
		int i = 0;
		// Entries fill the rows two at a time: 0 and 1 go to row 1, 2 and 3 to row 2, and so on,
		// up to 8 entries; any beyond 8 are not shown. For example, size 5 fills rows 1 and 2
		// completely and shows only the first half of row 3. If the server list is empty, size is
		// 1, so nothing is shown, not even the umbrella entry.
		if (size >= 2) {
			indexItem1.setVisibility(View.VISIBLE);
			indexItem1.setIndexOne(list.get(i));
			indexItem1.setLinearLayout2Visibility(false);
			i++;
			if (i < size) {

				indexItem1.setLinearLayout2Visibility(true);
				indexItem1.setIndexTwo(list.get(i));
				i++;
				if (i < size) {
					indexItem2.setVisibility(View.VISIBLE);
					indexItem2.setIndexOne(list.get(i));
					indexItem2.setLinearLayout2Visibility(false);
					i++;
					if (i < size) {
						indexItem2.setLinearLayout2Visibility(true);
						indexItem2.setIndexTwo(list.get(i));
						i++;
						if (i < size) {
							indexItem3.setVisibility(View.VISIBLE);
							indexItem3.setIndexOne(list.get(i));
							indexItem3.setLinearLayout2Visibility(false);
							i++;
							if (i < size) {
								indexItem3.setLinearLayout2Visibility(true);
								indexItem3.setIndexTwo(list.get(i));
								i++;
								if (i < size) {
									indexItem4.setVisibility(View.VISIBLE);
									indexItem4.setIndexOne(list.get(i));
									indexItem4
											.setLinearLayout2Visibility(false);
									i++;
									if (i < size) {
										indexItem4
												.setLinearLayout2Visibility(true);
										indexItem4.setIndexTwo(list.get(i));
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 根据城市 id 获取生活指数
	 */
	private void getWeatherLifeIndexData(String url, String cityId,
			String cityName) {
		// The city name and city id are sent as POST parameters named city and cityid.
		ParamUp request = new ParamUp();
		request.requestType = 1;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			nameValuePairs.add(new BasicNameValuePair("city", cityName));
			nameValuePairs.add(new BasicNameValuePair("cityid", cityId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.postRequestParams = nameValuePairs;
		RequestFactory<WeatherIndexInfo> requestFactory = new RequestFactory<WeatherIndexInfo>(
				this);
		requestFactory.request(url, request, WeatherIndexInfo.class);
		requestFactory
				.SetOnResultListener(new RequestFactory.OnResultListener<WeatherIndexInfo>() {
					@Override
					public int OnResultHandle(WeatherIndexInfo result) {
						if (result == null) {
							loadFail();
							return -1;
						}
						if (result.status == RespondType.SUCCESS) {
							setIndex(result.data);
						} else {
							loadFail();
						}
						return 0;
					}
				});
		// On timeout the loading view is replaced by the empty content, the same as on failure.
		// The limit is passed as 30 * 1000 = 30000.
		requestFactory.SetOnTimeoutListener(new HttpTimeoutListener() {

			@Override
			public int OnTimeoutHandle() {
				loadFail();

				return 0;
			}
		}, 30 * 1000);
	}

	/**
	 * Also used at the start of setIndex, so after any outcome the loading view is hidden and the
	 * scroll content is visible.
	 */
	private void loadFail() {
		loadingDataLinearLayout.setVisibility(View.GONE);
		indexItem1.setVisibility(View.GONE);
		indexItem2.setVisibility(View.GONE);
		indexItem3.setVisibility(View.GONE);
		indexItem4.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the views and registers this activity as the click listener for all four tiles.
	 */
	public void initView() {
		commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);

		contentView = (MyScrollView) findViewById(R.id.ac_life_myScrollview);
		loadingDataLinearLayout = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);

		yule1 = (RelativeLayout) findViewById(R.id.life_yule_1);
		yule2 = (RelativeLayout) findViewById(R.id.life_yule_2);
		yule3 = (RelativeLayout) findViewById(R.id.life_yule_3);
		yule4 = (RelativeLayout) findViewById(R.id.life_yule_4);
		yule1.setOnClickListener(this);
		yule2.setOnClickListener(this);
		yule3.setOnClickListener(this);
		yule4.setOnClickListener(this);

		indexItem1 = (LifeIndexItemLayout) findViewById(R.id.life_index_item1);
		indexItem2 = (LifeIndexItemLayout) findViewById(R.id.life_index_item2);
		indexItem3 = (LifeIndexItemLayout) findViewById(R.id.life_index_item3);
		indexItem4 = (LifeIndexItemLayout) findViewById(R.id.life_index_item4);
	}

	@Override
	public void onClick(View v) {
		// Each tile first logs its own analytics event id, from "10" to "13", and then starts its
		// screen. The first two pass a title and a page address to LifeWebPageActivity.
		switch (v.getId()) {
		case R.id.life_yule_1:
			MobclickAgent.onEvent(this, "10");
			intent.setClass(this, LifeWebPageActivity.class);
			intent.putExtra("title", "新闻资讯");
			intent.putExtra("data", "http://3g.163.com/touch/news/?from=index.sitemap");
			startActivity(intent);
			break;
		case R.id.life_yule_2:
			MobclickAgent.onEvent(this, "11");
			intent.setClass(this, LifeWebPageActivity.class);
			intent.putExtra("title", "豆果美食");
			intent.putExtra("data", "http://m.douguo.com");
			startActivity(intent);
			break;
		case R.id.life_yule_3:
			MobclickAgent.onEvent(this, "12");
			intent.setClass(this, JokeListActivity.class);
			startActivity(intent);
			break;
		case R.id.life_yule_4:
			MobclickAgent.onEvent(this, "13");
			intent.setClass(this, Game.class);
			startActivity(intent);
			break;
		}

	}

}
