/*
 * Binds the rows of a city-management list, where each TWeatherInfo is a location row, an ordinary
 * city row or an "add city" row, and handles taps on them. Tapping the location row starts a Baidu
 * location request whose answer arrives in mLocationListener, which maps the reported city to an
 * id, writes it into the weather table and finishes the activity with result 101. Tapping an
 * ordinary row finishes with result 101 and its name, and its delete icon removes the city from
 * the database on a background thread, then from this adapter's list. The add row opens
 * HotCityActivity with request code 2. Static flags on WeatherActivity, LiveActivity and
 * LifeActivity are set so those screens refresh.
 */
package com.prisatix.clockweather.application.activity.weather.citymanage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;
import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.life.LifeActivity;
import com.prisatix.clockweather.application.activity.live.LiveActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.application.activity.weather.citymanage.HotCityActivity;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.WeatherDataInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.threemobileweather.R;

import java.util.List;

/**
 * 城市管理适配器
 */
public class CityManageAdapter extends BaseAdapter{
	/**
	 * Holds the caller's list object itself; the delete handler removes entries from it in place.
	 */
	List<TWeatherInfo> listCityManage;
	Activity activity;
	
	//百度定位服务
	private LocationClient mLocationClient;
	private ClockWeatherApplication mApplication;
	/**
	 * Creates one LocationClient per adapter and registers the listener once; the client is only
	 * started from a tap on the location row.
	 */
	public CityManageAdapter(List<TWeatherInfo> listCityManage,Activity context) {
		this.listCityManage = listCityManage;
		this.activity = context;
		mApplication = ClockWeatherApplication.getInstance();
		mLocationClient = new LocationClient(context, ClockWeatherApplication.getLocationClientOption(context));
		mLocationClient.registerLocationListener(mLocationListener);
	}
	
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setData(List<TWeatherInfo> listCityManage){
		this.listCityManage = listCityManage;
	}
	public int getCount() {
		return listCityManage.size();
	}
	public TWeatherInfo getItem(int position) {
		return listCityManage.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Recycles convertView through the ViewHelper tag, so each branch resets row visibility,
	 * listeners, texts and the city drawable, which may still hold values from another row type.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		if(view==null){
			view=LayoutInflater.from(activity).inflate(R.layout.item_citymanager, null);
			ViewHelper viewHelper=new ViewHelper();
			viewHelper.imgDelete=(ImageView) view.findViewById(R.id.imgDelete);
			viewHelper.imgWeather=(ImageView) view.findViewById(R.id.imgWeather);
			viewHelper.txtWeather=(TextView) view.findViewById(R.id.txtWeather);
			viewHelper.txtTemp=(TextView) view.findViewById(R.id.txtTemp);
			viewHelper.txtCurrentcity=(TextView) view.findViewById(R.id.txtCurrentcity);
			viewHelper.layout=(LinearLayout) view.findViewById(R.id.relativeCity);
			viewHelper.relativeAdd=view.findViewById(R.id.relativeAdd);
			
			view.setTag(viewHelper);
		}
		ViewHelper viewHelper=(ViewHelper) view.getTag();
		final TWeatherInfo tWeatherInfo = getItem(position);
		if(tWeatherInfo != null){
			int img = tWeatherInfo.img;
			String weather = tWeatherInfo.weather;
			String currentcity = tWeatherInfo.currentcity;
			String temp = tWeatherInfo.temp;
			// When the stored day-weather JSON has at least one five-day entry, the shown
			// temperature becomes the first day's ht and lt separated by a blank line, so ht "30"
			// and lt "20" give "30\n\n20"; otherwise the stored temp is shown.
			WeatherDataInfo info = JsonUtil.parseJStr2Object(WeatherDataInfo.class, tWeatherInfo.dayWeather);
			if(info != null && info.data != null && info.data.five_day_w != null && info.data.five_day_w.size() != 0){
				temp = info.data.five_day_w.get(0).ht+"\n\n"+info.data.five_day_w.get(0).lt;
			}
			
			switch(tWeatherInfo.type){
			case TWeatherInfo.TYPE_LOCATION://当前定位城市
				// A recycled view may have been hidden as the add row.
				view.setVisibility(View.VISIBLE);
				viewHelper.relativeAdd.setVisibility(View.GONE);
				viewHelper.layout.setVisibility(View.VISIBLE);
				// An isEdit of 1 means edit mode; INVISIBLE rather than GONE keeps the icon's
				// space so the row does not shift.
				if(tWeatherInfo.isEdit == 1){
					viewHelper.imgDelete.setVisibility(View.VISIBLE);
				}else{
					viewHelper.imgDelete.setVisibility(View.INVISIBLE);
				}
				// The location row cannot be deleted, so its delete icon only shows a toast.
				viewHelper.imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ToastUtil.showToast(activity, "亲,定位城市不能删除哦~", Toast.LENGTH_LONG);
					}
				});
				
				
				// img is a drawable resource id; 0 falls back to R.drawable.w0, while the ordinary
				// branch falls back for any value not above 0.
				if(img != 0){
					viewHelper.imgWeather.setImageResource(img);//天气图标
				}else{
					viewHelper.imgWeather.setImageResource(R.drawable.w0);
				}
				if(weather != null && !weather.equals("")){
					viewHelper.txtWeather.setText(ClockWeatherApplication.subWeatherData(weather));//根据天气字符长度,决定换行
				}else{
					viewHelper.txtWeather.setText("待同步");
				}
				if(temp != null){
					viewHelper.txtTemp.setText(temp);
				}else{
					viewHelper.txtTemp.setText("");
				}
				viewHelper.txtCurrentcity.setText(currentcity);
				//给TextView设置小定位图标
				Drawable drawable = activity.getResources().getDrawable(R.drawable.addcity_location);  
				//这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
				// Only the location row gets the pin icon; the other branches clear it because a
				// recycled view may still carry it.
				viewHelper.txtCurrentcity.setCompoundDrawables(drawable, null, null, null);  
				
				//定位我的城市
				viewHelper.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//判断是否当前网络可用
						if(NetUtil.isNetConnected(activity)){
							//启动百度定位
							ProgressDialogUtil.showDialog(activity, activity.getString(R.string.location));
							// The answer comes back in mLocationListener, which dismisses the
							// dialog shown above; the refresh flags below are set before it is
							// known whether location succeeds.
							mLocationClient.start();
							mLocationClient.requestLocation();
							
							LiveActivity.isHaveNewLive = true;
							LifeActivity.isCityChange = true;
						}else{
							ToastUtil.showToast(activity, activity.getString(R.string.please_check_the_network), Toast.LENGTH_LONG);
						}
					}
				});
				break;
			// Any type other than TYPE_LOCATION and TYPE_ADD is bound as an ordinary city; this
			// branch ends in break, so it does not fall through into TYPE_ADD.
			default://普通城市
				view.setVisibility(View.VISIBLE);
				viewHelper.relativeAdd.setVisibility(View.GONE);
				viewHelper.layout.setVisibility(View.VISIBLE);
				viewHelper.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//生活指数
						LiveActivity.isHaveNewLive = true;
						LifeActivity.isCityChange = true;
						//天气
						WeatherActivity.isUpdate = true;
						
						Intent intent=new Intent();
						intent.putExtra("cityName", tWeatherInfo.currentcity);
						// Result 101 carries only the city name, with no city id.
						activity.setResult(101, intent);
						activity.finish();
					}
				});
				//删除该城市
				viewHelper.imgDelete.setTag(currentcity);
				viewHelper.imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//如果不是定位城市,点击删除按钮,就直接删除掉
						final String cityName = (String) v.getTag();
						//如果管理的城市是我的城市
						if(cityName != null && cityName.equals(WeatherActivity.cityName)){
							WeatherActivity.isDeleteMyCity = true;//删除了我的位置 
						}
						//退出时,刷新
						WeatherActivity.isUpdate = true;
						
						// The database delete runs on a background thread with its own open and
						// close; the executed argument is not read, since the closure uses
						// cityName directly.
						new AsyncTask<String, Void, Void>(){
				                @Override
				                protected Void doInBackground(String... strs) {
				        			DBHelper db = DBHelper.get(activity, TBWeather.TB_NAME);
				        			db.openDb();
				        			TBWeather tbWeather = (TBWeather) db.getTable(TBWeather.TB_NAME);
				        			tbWeather.deleteCityData(cityName);
				        			db.closeDb();
				        			return null;
				                }

				                @Override
				                protected void onPostExecute(Void result) {
				                	super.onPostExecute(result);
				                	// This row's own entry is removed on the main thread, where the list
				                	// view reads the list, and the list is redrawn.
				                	listCityManage.remove(tWeatherInfo);
				                	notifyDataSetChanged();
				                }
				            }.execute(cityName);
					}
				});
				//是否编辑状态展示删除按钮 
				if(tWeatherInfo.isEdit == 1){
					viewHelper.imgDelete.setVisibility(View.VISIBLE);
				}else{
					viewHelper.imgDelete.setVisibility(View.INVISIBLE);
				}
				if(img > 0){
					viewHelper.imgWeather.setImageResource(img);//天气图标
				}else{
					viewHelper.imgWeather.setImageResource(R.drawable.w0);
				}
				if(weather != null && !weather.trim().equals("")){
					viewHelper.txtWeather.setText(ClockWeatherApplication.subWeatherData(weather));//根据天气字符长度,决定换行
				}else{
					viewHelper.txtWeather.setText("待同步");
				}
				if(temp != null){
					viewHelper.txtTemp.setText(temp);
				}else{
					viewHelper.txtTemp.setText("");
				}
				if(currentcity != null){
					viewHelper.txtCurrentcity.setText(currentcity);
				}else{
					viewHelper.txtCurrentcity.setText("");
				}
				// Clears any pin drawable left by a recycled location row.
				viewHelper.txtCurrentcity.setCompoundDrawables(null, null, null, null);  
				
				break;
			case TWeatherInfo.TYPE_ADD://添加城市
				// Counts every entry, including the location and add rows, so 9 cities plus the
				// add row give 10 and hide it; the early return skips the rest of this branch's
				// resets.
				if(listCityManage.size() >= 10){
					view.setVisibility(View.GONE);
					return view;
				}
				view.setVisibility(View.VISIBLE);
				viewHelper.relativeAdd.setVisibility(View.VISIBLE);
				viewHelper.layout.setVisibility(View.INVISIBLE);
				viewHelper.relativeAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(activity, "5");//统计添加城市点击次数
						Intent intent = new Intent(activity,HotCityActivity.class);
						activity.startActivityForResult(intent, 2);
					}
				});
				// The text views are cleared only when the entry's own fields are non-null, but
				// the city name is always cleared.
				if(weather != null){
					viewHelper.txtWeather.setText("");
				}
				if(temp != null){
					viewHelper.txtTemp.setText("");
				}
				viewHelper.txtCurrentcity.setText("");
				viewHelper.txtCurrentcity.setCompoundDrawables(null, null, null, null);
				
				//编辑状态下隐藏添加城市
				if(tWeatherInfo.isEdit == 1){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		return view;
	}
	
	class ViewHelper{
		public ImageView imgDelete;//删除按钮
		public ImageView imgWeather;//天气图标
		public View relativeAdd;//添加城市
		public TextView txtWeather;//天气
		public TextView txtTemp;//温度
		public TextView txtCurrentcity;//城市
		public LinearLayout layout;//布局
	}
	
	/**
	 * Matches the reported city against the application's list with the same rule as
	 * HotCityActivity: equal, or either name contains the other, first match wins, and the list's
	 * name is used. A match writes a TYPE_LOCATION entry to the weather table on the callback
	 * thread and finishes with result 101; no match or an empty city shows the failure toast. The
	 * client is stopped on each outcome.
	 */
	BDLocationListener mLocationListener = new BDLocationListener() {
	@Override
	public void onReceiveLocation(BDLocation location) {
		ProgressDialogUtil.dismissDialog();
		String cityName  = location.getCity();
		if(cityName != null && !cityName.equals("")){
			// "0" marks that no list city matched the reported name.
			String cityId = "0";
			List<City> cities = mApplication.getCityList();
			//循环在城市信息表,找到对应城市的ID
			if(cities != null && cities.size() > 0){
				int size = cities.size();
				for(int i = 0; i < size; i++){
					if(cities.get(i).getCity().equals(cityName) 
							|| cities.get(i).getCity().contains(cityName)
							|| cityName.contains(cities.get(i).getCity())){
						cityName = cities.get(i).getCity();
						cityId = cities.get(i).getNumber();
						break;
					}
				}
			}
			if(cityId.equals("0")){
				//未找到城市,提示定位失败
				mLocationClient.stop();
				ToastUtil.showToast(activity, activity.getString(R.string.lotion_fail), Toast.LENGTH_LONG);
			}else{
				DBHelper db = DBHelper.get(activity, TBWeather.TB_NAME);
				db.openDb();
				TBWeather tbWeather = (TBWeather) db.getTable(TBWeather.TB_NAME);
				TWeatherInfo tWeather = new TWeatherInfo();
				// The location row is always written with id "1" and only name, id and type set;
				// its weather fields are left empty until a later update.
				tWeather.id = "1";
				tWeather.type = TWeatherInfo.TYPE_LOCATION;
				tWeather.currentcity = cityName;
				tWeather.cityid = cityId;
				tbWeather.insertWeatherData(tWeather);
				db.closeDb();
				//返回城市名
				Intent intent=new Intent();
				intent.putExtra("cityName", cityName);
				//刷新天气
				WeatherActivity.isUpdate = true;
				
				activity.setResult(101, intent);
				mLocationClient.stop();
				activity.finish();
			} 
		} else {
			mLocationClient.stop();
			ToastUtil.showToast(activity, activity.getString(R.string.lotion_fail), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}
};
}
