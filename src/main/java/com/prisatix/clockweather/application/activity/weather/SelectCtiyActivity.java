/*
 * Lets the user pick a city from an alphabetical list grouped by letter, or from a search box,
 * then either returns the city to the caller or saves it as the first city. onCreate builds the
 * views and fills the list at once if the application's city data is ready; otherwise it registers
 * as a listener and fills the list in onCityComplete. Typing hides the list and shows the search
 * container, where a fresh SearchCityAdapter filters the application's full city list. onItemClick
 * reads the city from whichever list was tapped, so cities must keep the same order as the section
 * start positions the application reports.
 */
package com.prisatix.clockweather.application.activity.weather;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.weather.adapter.SearchCityAdapter;
import com.prisatix.clockweather.application.activity.weather.citymanage.CityManageActivity;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市页面：A-Z城市列表和搜索。
 * type 0 首次进入（来自欢迎页），type 1 选中后返回（来自热门城市页，结果码2）。
 */
public class SelectCtiyActivity extends BaseActivity implements ClockWeatherApplication.EventHandler,
		AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {
	/**
	 * Launch mode from the "type" extra, default 0; only 1 shows a back button and hands the pick
	 * back as a result.
	 */
	private int type;
	private ClockWeatherApplication app;
	/**
	 * Filled only by initCityList; its indices must line up with app.getPositions() for the group
	 * headers and the letter jumps.
	 */
	private List<City> cities = new ArrayList<City>();//按字母顺序排列的城市
	private ListView mCityListView;
	private LinearLayout mBladeView;//字母索引
	private EditText mSearchEditText;
	private View mClearSearchBtn;
	private View mCityContainer;
	private View mSearchContainer;
	private ListView mSearchListView;
	/**
	 * Replaced on every non-empty text change and null until the first search; onItemClick reads
	 * it only for taps on the search list.
	 */
	private SearchCityAdapter mSearchCityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_plugin_weather_select_city);
		type = getIntent().getIntExtra("type", 0);
		app = ClockWeatherApplication.getInstance();
		initView();
		// 城市列表还在加载时等待通知
		if (app.isCityListComplete()) {
			initCityList();
		} else {
			// Removed again in onDestroy, so the application stops notifying this activity once it
			// is gone.
			ClockWeatherApplication.mListeners.add(this);
		}
	}

	@Override
	public void initView() {
		CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		commonTitleView.setTitleContent(getString(R.string.search_city));
		if (type == 1) {
			commonTitleView.initBackButton(this);
		}
		mCityListView = (ListView) findViewById(R.id.citys_list);
		mCityListView.setEmptyView(findViewById(R.id.citys_list_empty));
		mCityListView.setOnItemClickListener(this);
		mBladeView = (LinearLayout) findViewById(R.id.citys_bladeview);
		mCityContainer = findViewById(R.id.city_content_container);
		mSearchContainer = findViewById(R.id.search_content_container);
		mSearchListView = (ListView) findViewById(R.id.search_list);
		mSearchListView.setEmptyView(findViewById(R.id.search_empty));
		mSearchListView.setOnItemClickListener(this);
		mSearchEditText = (EditText) findViewById(R.id.search_edit);
		mSearchEditText.addTextChangedListener(this);
		mClearSearchBtn = findViewById(R.id.ib_clear_text);
		mClearSearchBtn.setOnClickListener(this);
	}

	/**
	 * 按分组顺序拼接城市，分组起始位置即getPositions()中的值
	 */
	private void initCityList() {
		// Appends each section's cities in section order, so the first city of a section lands at
		// that section's start index; e.g. section A with 3 cities and then B with 2 put B's first
		// city at index 3.
		for (String section : app.getSections()) {
			cities.addAll(app.getMap().get(section));
			TextView letter = new TextView(this);
			letter.setText(section);
			letter.setGravity(Gravity.CENTER);
			letter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alphabet_size));
			// The tag holds the section name, which onClick uses as the key into app.getIndexer()
			// to find the row to scroll to.
			letter.setTag(section);
			letter.setOnClickListener(this);
			// Height 0 with weight 1 spreads the letters evenly over the blade's height.
			mBladeView.addView(letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		mCityListView.setAdapter(new CityAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each list reports its own position: a search position indexes the filtered results, a
		// list position indexes cities.
		City city = parent == mSearchListView ? mSearchCityAdapter.getItem(position) : cities.get(position);
		Intent intent = new Intent();
		intent.putExtra("cityName", city.getCity());
		intent.putExtra("cityid", city.getNumber());
		// With type 1 the city goes back only in the result intent, and nothing is stored here.
		if (type == 1) {
			setResult(CityManageActivity.CITYMANAGE_RESULT, intent);
		} else {
			// 首次选择：保存城市，供欢迎页和桌面插件读取，然后进入引导页
			DBHelper helper = DBHelper.get(this, TBWeather.TB_NAME);
			helper.openDb();
			((TBWeather) helper.getTable(TBWeather.TB_NAME)).insertCityManage(city.getCity(), city.getNumber());
			helper.closeDb();
			SettingManager.getInstance(this).writeSetting("city_name", city.getCity());
			SettingManager.getInstance(this).writeSetting("city_id", city.getNumber());
			startActivity(new Intent(this, IntroduceActivity.class));
		}
		// Finishes in both modes, so the picker does not stay on the back stack.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mClearSearchBtn) {
			// Setting empty text fires onTextChanged, which brings back the city list and hides
			// this button.
			mSearchEditText.setText("");
		} else {
			// Any other clicked view is a letter; its tag maps to the row of that section's first
			// city.
			mCityListView.setSelection(app.getIndexer().get(v.getTag()));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text shows the alphabetical list; any other text shows the search results and the
		// clear button.
		boolean empty = TextUtils.isEmpty(s);
		mCityContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
		mSearchContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
		mClearSearchBtn.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (!empty) {
			// A new adapter, starting with no rows, is built on each keystroke; rows appear once
			// its filter publishes results.
			mSearchCityAdapter = new SearchCityAdapter(this, app.getCityList());
			mSearchListView.setAdapter(mSearchCityAdapter);
			mSearchCityAdapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onNetChange() {
	}

	@Override
	public void onCityComplete() {
		// Called once the application's city data has loaded, for the case where onCreate found it
		// incomplete.
		initCityList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClockWeatherApplication.mListeners.remove(this);
	}

	/**
	 * Adapter over cities for the alphabetical list, with the position as the item id.
	 */
	class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.select_city_item, parent, false);
			}
			// 每组第一个城市上显示分组字母
			TextView group = (TextView) convertView.findViewById(R.id.group_title);
			// A row shows a header only when its position is a section start; e.g. position 3 in
			// positions [0, 3] gives section 1, so the header shows the second section name.
			int section = app.getPositions().indexOf(position);
			// Recycled rows must reset visibility, or the header from an earlier row would stay
			// visible.
			group.setVisibility(section < 0 ? View.GONE : View.VISIBLE);
			if (section >= 0) {
				group.setText(app.getSections().get(section));
			}
			((TextView) convertView.findViewById(R.id.column_title)).setText(cities.get(position).getCity());
			return convertView;
		}
	}
}
