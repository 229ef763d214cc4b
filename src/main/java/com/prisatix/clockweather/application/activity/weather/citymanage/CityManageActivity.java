/*
 * Shows the saved cities in a grid, ending with an extra entry of type TYPE_ADD. The list is read
 * from the weather table on a background task when the screen opens. The title's right button and
 * the back key toggle an edit flag on every entry. A result carrying CITYMANAGE_RESULT inserts the
 * returned city, then reloads the list and the grid. onDestroy clears and nulls listCityManage, so
 * each async callback checks for null before using it.
 */
package com.prisatix.clockweather.application.activity.weather.citymanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.application.activity.weather.citymanage.adapter.CityManageAdapter;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

public class CityManageActivity extends BaseActivity {
	
	/**
	 * Compared against resultCode, not requestCode, in onActivityResult.
	 */
	public static final int CITYMANAGE_RESULT = 2;
	private GridView gridView ;
	private LoadingDataLinearLayout loading;
	private List<TWeatherInfo> listCityManage = new ArrayList<TWeatherInfo>();
	private CityManageAdapter cityManageAdapter ;
	
	/**
	 * Shared by the title button and the back key, so either one toggles the same edit state.
	 */
	boolean isEdit = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citymanage);
		initView();
		loading.setVisibility(View.VISIBLE);
		loadLocalWeatherData();
	}
	
	@Override
	public void initView(){
		CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		commonTitleView.setTitleContent( getString(R.string.citymanage));
		commonTitleView.initBackButton(this);
		commonTitleView.initRightButton(this, R.drawable.city_manage_edit_seletor, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = !isEdit ;
				setEdit(listCityManage, isEdit);
			}
		});
		loading = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
		gridView = (GridView)findViewById(R.id.gridView);
	}
	
	/**
	 * 获取本地数据库中的所有数据
	 * */
	private void loadLocalWeatherData(){
		new AsyncTask<Void, Void, List<TWeatherInfo>>() {
			@Override
			protected List<TWeatherInfo> doInBackground(Void... params) {
				// The whole open, select and close sequence runs on the background thread, so the
				// UI thread does no database work.
				DBHelper dbHelper = DBHelper.get(CityManageActivity.this, TBWeather.TB_NAME);
				dbHelper.openDb();
				TBWeather tbWeather = (TBWeather) dbHelper.getTable( TBWeather.TB_NAME );
				List<TWeatherInfo> listWeather = tbWeather.selectAllWeather();
				dbHelper.closeDb();
				return listWeather;
			}
			@Override
			protected void onPostExecute(List<TWeatherInfo> result) {
				super.onPostExecute(result);
				// onDestroy has dropped the list when the screen was left before the load ended.
				if (listCityManage == null) {
					return;
				}
				listCityManage.addAll(result);
				// Appended after the database rows, so the add tile always sits last in the grid.
				TWeatherInfo addCityItem =new TWeatherInfo();
				addCityItem.type = TWeatherInfo.TYPE_ADD;
				listCityManage.add(addCityItem);
				
				loading.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				
				cityManageAdapter = new CityManageAdapter(listCityManage, CityManageActivity.this);
				gridView.setAdapter(cityManageAdapter);
				
			}
		}.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switching on resultCode means any started activity that returns 2 with data triggers the
		// insert.
		switch (resultCode) {
		case CITYMANAGE_RESULT:
			if(data!=null){
				String cityName = data.getStringExtra("cityName");
				String cityId = data.getStringExtra("cityid");
				new AsyncTask<String, Void, List<TWeatherInfo>>() {
					
					// Set in doInBackground and read in onPostExecute. True means insertCityManage
					// returned true, which is reported to the user as a duplicate city.
					boolean isAdd = false;
					@Override
					protected List<TWeatherInfo> doInBackground(String... params) {
						DBHelper dbHelper = DBHelper.get(CityManageActivity.this, TBWeather.TB_NAME);
						dbHelper.openDb();
						TBWeather tbWeather = (TBWeather) dbHelper.getTable(TBWeather.TB_NAME);
						// params[0] is the city name and params[1] the city id, matching the order
						// passed to execute.
						isAdd =	tbWeather.insertCityManage(params[0],params[1]);
						List<TWeatherInfo> listWeather = tbWeather.selectAllWeather();
						dbHelper.closeDb();
						return listWeather;
					}
					
					@Override
					protected void onPostExecute(List<TWeatherInfo> result) {
						super.onPostExecute(result);
						if (listCityManage == null) {
							return;
						}
						if(isAdd){
							ToastUtil.showToast(CityManageActivity.this, "抱歉,不能重复添加城市.", Toast.LENGTH_LONG);
							isAdd = false;
						}else{
							// The list is rebuilt from the fresh query rather than patched, and
							// the add tile is appended again at the end.
							listCityManage.clear();
							listCityManage.addAll(result);
							TWeatherInfo addCityItem =new TWeatherInfo();
							addCityItem.type = TWeatherInfo.TYPE_ADD;
							listCityManage.add(addCityItem);
							//增加一项，跟新GridView适配器
							if(cityManageAdapter==null){
								cityManageAdapter = new CityManageAdapter(listCityManage, CityManageActivity.this);
								gridView.setAdapter(cityManageAdapter);
							}else{
								cityManageAdapter.setData(listCityManage);
								cityManageAdapter.notifyDataSetChanged();
								//控制天气页面，数据是否从新加载
								WeatherActivity.isUpdate = true;
							}
						}
					}
					
				}.execute(cityName,cityId);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every entry, the add tile included, gets isEdit 1 or 0. The adapter is refreshed only if it
	 * already exists.
	 */
	private void setEdit(List<TWeatherInfo> listCityManage,boolean isEdit){
		for (TWeatherInfo t : listCityManage) {
			if(isEdit){
				t.isEdit = 1;
			}else{
				t.isEdit = 0 ;
			}
		}
		if(cityManageAdapter!=null){
			cityManageAdapter.setData(listCityManage);
			cityManageAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the back release. Other keys, and the back key's press, go to
		// the default dispatch.
		boolean result = true;
		int keyCode = event.getKeyCode();
		int keyAction = event.getAction();
		// The first back release only leaves edit mode; a release while not editing closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK&& keyAction== KeyEvent.ACTION_UP) {
			if(isEdit){
				isEdit = false ;
				setEdit(listCityManage, isEdit);
			}else
				finish();
		}else
			result = super.dispatchKeyEvent(event);
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cityManageAdapter = null ;
		this.listCityManage.clear();
		// Nulling the list makes pending load and insert callbacks return early instead of
		// updating a destroyed screen.
		this.listCityManage = null ;
	}
	
}
