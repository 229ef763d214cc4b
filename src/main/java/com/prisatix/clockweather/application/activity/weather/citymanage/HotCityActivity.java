/*
 * Lets the user pick a city and returns it to the calling screen as an activity result. A grid of
 * preset hot-city names is built once the grid has had time to be laid out, and a tapped name is
 * matched against the application's city list to find its id. Typing in the search box swaps the
 * grid for a filtered list of the same cities, and picking a row also stores the city in settings.
 * A non-empty result from the "more cities" screen is forwarded unchanged. Each path that returns
 * a city sets result CityManageActivity.CITYMANAGE_RESULT and finishes.
 */
package com.prisatix.clockweather.application.activity.weather.citymanage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.weather.SelectCtiyActivity;
import com.prisatix.clockweather.application.activity.weather.adapter.SearchCityAdapter;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.threemobileweather.R;

import java.util.List;

/**
 * 
 * 
 * 热门城市页面
 *
 */
public class HotCityActivity extends BaseActivity implements AdapterView.OnItemClickListener,TextWatcher, View.OnClickListener{
    private GridView gridView;
	private HotCityAdapter adapter;
	/**
	 * Result intent shared by returnCity and onItemClick; it is created in onCreate, before any
	 * click can reach those methods.
	 */
	private Intent intent;
	/**
	 * Full city list from the application, read once; hot-city matching and the search adapter
	 * both work over it, and onItemClick tolerates it being null or empty.
	 */
	private List<City> cities;//普通城市集合
	private LoadingDataLinearLayout load;
	
	private EditText mSearchEditText;
	private LinearLayout mCityContainer;//默认城市容器
	private InputMethodManager mInputMethodManager;
	private ImageButton mClearSearchBtn;
	private FrameLayout mSearchContainer;
	private ListView mSearchListView;
	private SearchCityAdapter mSearchCityAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotcity);
		initView();
		intent = new Intent();
		mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Read after initView has registered the listeners; those listeners only fire on user
		// input after onCreate returns, so they see this value.
		cities = ClockWeatherApplication.getInstance().getCityList();
		initData();
	}
	
	
	/**
	 * Waits 500 ms off the main thread so the grid has a measured height, then builds the adapter
	 * from that height on the main thread and hides the loading view shown by initView.
	 */
	private void initData(){
		new AsyncTask<Void, Void, Integer>(){
	            @Override
	               protected Integer doInBackground(Void... params) {
	                        try {
	                        	Thread.sleep(500);
	                        } catch (InterruptedException e) {
	                        	e.printStackTrace();
	                        }
	                        return gridView.getHeight();
	                   }
	                @Override
	                   protected void onPostExecute(Integer result) {
	                	   // The only place adapter is assigned; grid cells, and so onItemClick,
	                	   // exist only after this setAdapter call.
	                	   adapter = new HotCityAdapter(HotCityActivity.this,result);
	                       gridView.setAdapter(adapter);
	            		   load.setVisibility(View.GONE);
	                   }
	          }.execute();
	}

	@Override
	public void initView() {
		CommonTitleView commonTitleView = (CommonTitleView) this.findViewById(R.id.titleRelativeView);
		commonTitleView.setTitleContent(this.getString(R.string.citymanage));
		commonTitleView.initBackButton(this);
		
		
		load = (LoadingDataLinearLayout) this.findViewById(R.id.loading_data_linear);
		load.setVisibility(View.VISIBLE);
		
		gridView = (GridView) findViewById(R.id.activity_hotcity_gridview);
		gridView.setOnItemClickListener(this);
		
		//更多城市
		findViewById(R.id.activity_hotcity_button_more_city).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotCityActivity.this,SelectCtiyActivity.class);
				intent.putExtra("type", 1);
				// Request code 2; onActivityResult checks only the result code and the cityName
				// extra, not this request code.
				startActivityForResult(intent, 2);
			}
		});
		
		 mSearchEditText = (EditText)this.findViewById(R.id.search_edit);
		 mSearchEditText.addTextChangedListener(this);
		 mClearSearchBtn = (ImageButton) this.findViewById(R.id.ib_clear_text);
		 mClearSearchBtn.setOnClickListener(this);
		 mCityContainer = (LinearLayout) this.findViewById(R.id.hotcity_default_linear);
		 mSearchContainer = (FrameLayout) this.findViewById(R.id.hotcity_search_content_container);
		 
		 mSearchListView = (ListView)this.findViewById(R.id.hotcity_search_list);
		 //设置初始的listView的空资源
		 mSearchListView.setEmptyView(findViewById(R.id.hotcity_search_empty));
		 mSearchContainer.setVisibility(View.GONE);
		 //设置搜索城市列表触摸监听
		mSearchListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//触摸ListView的时候关闭输入法
				mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// delivers item clicks after the keyboard is hidden.
				return false;
			}
		});
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// mSearchCityAdapter is the adapter last built by onTextChanged; the list only has
				// rows after text has been typed, so it is set by the time a row is clicked.
				City city = mSearchCityAdapter.getItem(position);
				returnCity(city);
			}
		});
	}

	/**
	 * Unlike the hot-grid path, this path also persists the choice under "city_name" and "city_id"
	 * before putting the same values in the result.
	 */
	private void returnCity(City city) {
		SettingManager.getInstance(this).writeSetting("city_name",city.getCity());
		SettingManager.getInstance(this).writeSetting("city_id",city.getNumber());
		intent.putExtra("cityName", city.getCity());
		intent.putExtra("cityid", city.getNumber());
		setResult(CityManageActivity.CITYMANAGE_RESULT, intent);
		finish();
	}


	
	/**
	 * Shows the names from R.array.hotcityname as plain string items, with the position as the id.
	 */
	class HotCityAdapter extends BaseAdapter{
		int height;
		Context context;
		String[] hotcity_name;
		
        public HotCityAdapter(Context context,int height) {
            // Each cell gets a seventh of the grid height after subtracting 10 px, using integer
            // division; a 710 px grid gives (710-10)/7 = 100 px cells.
            height = (height-10)/7;
            this.height = height;
            this.context = context;
			hotcity_name = context.getResources().getStringArray(R.array.hotcityname);
        }
        @Override
		public int getCount() {
			return hotcity_name.length;
		}
		@Override
		public Object getItem(int position) {
			return hotcity_name[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call and does not reuse convertView.
			TextView textView = new TextView(context);
			textView.setTextColor(0xFF292929);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height));
			textView.setText(hotcity_name[pos]);
			textView.setBackgroundResource(R.drawable.city_manager_morebtn_seletor);
			return textView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		String cityName = (String) adapter.getItem(pos);
		if(cityName != null && !cityName.equals("")){
			String cityid = "0";
			if(cities != null && cities.size() > 0){
				int size = cities.size();
				for(int i = 0; i < size; i++){
					if(cities.get(i).getCity().equals(cityName) 
							|| cities.get(i).getCity().contains(cityName)
							|| cityName.contains(cities.get(i).getCity())){
						cityName = cities.get(i).getCity();
						cityid = cities.get(i).getNumber();
						break;
					}
				}
			}
			// "0" marks no match; in that case nothing is returned and the screen stays open.
			if(!cityid.equals("0")){
				intent.putExtra("cityName", cityName);
				intent.putExtra("cityid", cityid);
				setResult(CityManageActivity.CITYMANAGE_RESULT, intent);
				finish();
			}
		}
	}
	

    /***
     * 当前输入框内容发生变化前调用
     * @param s
     * @param start
     * @param count
     * @param after
     */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	/***
     * 当前输入框内容发生变化时调用
     * @param s
     * @param start
     * @param before
     * @param count
     */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rebuilds the adapter over the whole city list on every text change, then applies the
		// current text as a filter.
		mSearchCityAdapter = new SearchCityAdapter(this,cities);
		mSearchListView.setAdapter(mSearchCityAdapter);
		mSearchListView.setTextFilterEnabled(true);
		
		int size = cities.size();
		// Empty text, or an empty city list, restores the hot-city view and hides the clear
		// button; otherwise the search list replaces it.
		if(size < 1 || TextUtils.isEmpty(s)) {
			mCityContainer.setVisibility(View.VISIBLE);
			mSearchContainer.setVisibility(View.GONE);
			mClearSearchBtn.setVisibility(View.GONE);
		}else{
			mClearSearchBtn.setVisibility(View.VISIBLE);
			mCityContainer.setVisibility(View.GONE);
			mSearchContainer.setVisibility(View.VISIBLE);
			mSearchCityAdapter.getFilter().filter(s);
		}
	}
	
	/***
     * 当前输入内容变化后调用
     * @param s
     */
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_clear_text:
			//清空文字
			if(!TextUtils.isEmpty(mSearchEditText.getText().toString())){
				mSearchEditText.setText("");
				mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == CityManageActivity.CITYMANAGE_RESULT && data != null){
			String cityName= data.getStringExtra("cityName");
			if(cityName != null && !cityName.equals("")){
				setResult(CityManageActivity.CITYMANAGE_RESULT, data);
				finish();
			}
		}
	}

}
