/*
 * Supplies a ViewPager with one weather page per stored city record, pairing each page position
 * with the same index in the static city list. The page views are all inflated once in the
 * constructor and reused; destroyItem only detaches them from the container. When a page is
 * instantiated, a network refresh is handed to AsynWeatherManager if the device is online and the
 * city's last update is at least three hours old. Otherwise the city's stored JSON is parsed on a
 * background thread and the widgets are filled on the UI thread.
 */
package com.prisatix.clockweather.application.activity.weather.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.WeatherDataInfo;
import com.prisatix.clockweather.bean.WeatherViewInfo;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.manager.AsynWeatherManager;
import com.prisatix.clockweather.utils.LogUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.view.FiveDayWeatherLine;
import com.prisatix.clockweather.view.FiveWeatherRelative;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherAdapter extends PagerAdapter{
	
	Context context;
	/**
	 * Holds one reusable page per city, in the same order as listDBWeatherInfo, so a position
	 * indexes both lists.
	 */
	private List<View> mListViews = new ArrayList<View>(); //依次存放view的集合
	LayoutInflater layoutInflater;
	private LinearLayout linearDot ;
	/**
	 * Static, so each new adapter replaces the list for all instances; instantiateItem reads its
	 * record from here by position.
	 */
	public static List<TWeatherInfo> listDBWeatherInfo;
	ViewGroup viewGroup;
	/**
	 * Three hours in milliseconds: 3 × 3,600,000 = 10,800,000.
	 */
	private static final long THREEHOUR = 3*60*60*1000;
	
	/**
	 * listDBWeatherInfo，代表数据库中所有的城市天气数据
	 * linearDot，代表包裹所有 点的布局容器
	 * */
	public WeatherAdapter(List<TWeatherInfo> listDBWeatherInfo,Context context,LinearLayout linearDot) {
		super();
		// If either argument is null no views are inflated, so getCount returns 0 and the pager
		// shows no pages.
		if(listDBWeatherInfo!=null && context!=null){
			layoutInflater = LayoutInflater.from(context);
			for (int i = 0; i < listDBWeatherInfo.size(); i++) {
				// Inflated without a parent; the view is attached to the pager container only in
				// instantiateItem.
				mListViews.add(layoutInflater.inflate(R.layout.item_weather, null));
			}
		}
		WeatherAdapter.listDBWeatherInfo = listDBWeatherInfo;
		this.context = context;
		this.linearDot = linearDot;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison
		// matches view to key.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in mListViews, so a later instantiateItem for the same position
		// re-attaches and refills the same instance.
		container.removeView(mListViews.get(position));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		viewGroup = container;
		/**=======获取正则初始化好的view==========*/
		View view = mListViews.get(position);
		/**正在加载天气数据*/
		final LoadingDataLinearLayout load_linear = (LoadingDataLinearLayout) view.findViewById(R.id.loading_data_linear);
		/**天气页面正文*/
		final LinearLayout weather_linear = (LinearLayout) view.findViewById(R.id.weather_item_linear_weather);
				
		/**加载天气数据的离线或在线状态*/
		final LoadDataFailLinearLayout load_fail = (LoadDataFailLinearLayout) view.findViewById(R.id.load_data_fail_linear);
		
		/**初始化view中的所有控件*/
		final TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		final TextView txt2 = (TextView) view.findViewById(R.id.txt2);
		final TextView txt3 = (TextView) view.findViewById(R.id.txt3);
		final TextView txt4 = (TextView) view.findViewById(R.id.txt4);
		final TextView txt5 = (TextView) view.findViewById(R.id.txt5);
		final TextView txt6 = (TextView) view.findViewById(R.id.txt6);
		final ImageView img_pm = (ImageView) view.findViewById(R.id.item_weather_img_pm);
		final TextView txt7 = (TextView) view.findViewById(R.id.txt7);
		final TextView txt8 = (TextView) view.findViewById(R.id.txt8);
		final TextView txt9 = (TextView) view.findViewById(R.id.txt9);
		final HorizontalScrollView scrollView = (HorizontalScrollView)view.findViewById(R.id.weather_item_HorizontalScrollView);
		final LinearLayout fiveDay = (LinearLayout)view.findViewById(R.id.weather_item_linear_fiveday);
		
		/**当前页对应的城市天气数据*/
		final TWeatherInfo tWeatherInfo = listDBWeatherInfo.get(position);
		
		/**定义从网络请求数据的标识符,如果网络连接，并且数据超过3小时*/
		long ut = SettingManager.getInstance(context).readUpdateTime(tWeatherInfo.currentcity, 0);
		// readUpdateTime defaults to 0 for a city never updated, which makes ct - ut far above
		// THREEHOUR and forces a refresh when online. Example: updated 2 hours ago gives 7,200,000
		// < 10,800,000, so the stored data is used.
		long ct = System.currentTimeMillis();
		if(NetUtil.isNetConnected(context) && (ct-ut)>=THREEHOUR ){
			//开始追加网络请求
			WeatherViewInfo weatherViewInfo = new WeatherViewInfo();
    	    weatherViewInfo.load_linear = 	load_linear;
    	    weatherViewInfo.state = load_fail ;
    	    weatherViewInfo.weather_linear = weather_linear;
    	    weatherViewInfo.cityName = tWeatherInfo.currentcity;
    	    weatherViewInfo.cityId  = tWeatherInfo.cityid;
    	    weatherViewInfo.context = this.context;
    	    weatherViewInfo.linearDot = this.linearDot;
    	    weatherViewInfo.txt1 = txt1;
    	    weatherViewInfo.txt2 = txt2;
    	    weatherViewInfo.txt3 = txt3;
    	    weatherViewInfo.txt4 = txt4;
    	    weatherViewInfo.txt5 = txt5;
    	    weatherViewInfo.txt6 = txt6;
    	    weatherViewInfo.img_pm = img_pm;
    	    weatherViewInfo.txt7 = txt7;
    	    weatherViewInfo.txt8 = txt8;
    	    weatherViewInfo.txt9 = txt9;
    	    weatherViewInfo.fiveDay = fiveDay;
    	    weatherViewInfo.scrollView = scrollView;
    	    // Only location entries copy their type; any other type leaves the WeatherViewInfo
    	    // default.
    	    if(tWeatherInfo.type==TWeatherInfo.TYPE_LOCATION)
    	    	 weatherViewInfo.type = TWeatherInfo.TYPE_LOCATION;
    	    weatherViewInfo.id = tWeatherInfo.id;
    	    weatherViewInfo.weatherAdapter = this;
    	    try {
    	    	// The loading view is shown before the manager is created, and the content and
    	    	// failure views are hidden.
    	    	weatherViewInfo.load_linear.setVisibility(View.VISIBLE);
				weatherViewInfo.weather_linear.setVisibility(View.GONE);
				weatherViewInfo.state.setVisibility(View.GONE);
				new AsynWeatherManager(weatherViewInfo);
			} catch (Exception e) {
			} 
		}else{
			/**先取得天气预报的json字符串，在初始化天气界面*/
			load_linear.setVisibility(View.VISIBLE);
			weather_linear.setVisibility(View.GONE);
			load_fail.setVisibility(View.GONE);
			
			/**取出天气预报的详细数据*/
			new AsyncTask<Void, Void, WeatherDataInfo>() {
				@Override
				protected WeatherDataInfo doInBackground(Void... params) {
					WeatherDataInfo weatherInfo = JsonUtil.parseJStr2Object(WeatherDataInfo.class, tWeatherInfo.dayWeather);
					return weatherInfo;
				}
				
				@Override
				protected void onPostExecute(WeatherDataInfo result) {
					super.onPostExecute(result);
					load_linear.setVisibility(View.GONE);
					/**存放五天未来天气数据*/
					if(result!=null && result.data!=null && result.data.five_day_w !=null && result.data.five_day_w.size()>=3){
						weather_linear.setVisibility(View.VISIBLE);
						linearDot.setVisibility(View.VISIBLE);
						txt1.setText(result.data.ct);
						txt2.setText(result.data.w);
						txt3.setText(result.data.wd + "  "+result.data.wl);
						String sd = result.data.h ;
						if(sd!=null && !sd.trim().equals("")){
							txt4.setText("湿度 : "+sd);
						}else{
							// INVISIBLE rather than GONE keeps the humidity slot's space in the
							// layout.
							txt4.setVisibility(View.INVISIBLE);
						}
						txt5.setText(result.data.ut);
						String pm = result.data.pm ;
						LogUtil.e(pm+" " );
						// Example: "75#良" splits into ["75", "良"], so txt6 shows "良", resid
						// becomes weather_pm_l2, and txt7 shows "75" with that icon. "#良" keeps
						// the label but hides txt7.
						if(pm!=null && !pm.trim().equals("")){
							String[] pmParts = {"",""};
							// 保留空的部分，保证总有两段
							if(pm.contains("#"))
								pmParts = pm.split("#", -1);
							// Without a '#', pmParts stays two empty strings, so the value, the label
							// and the icon are all hidden.
							int resid = -1;
							// pmParts[1] picks the icon: "优" gives l1, "良" gives l2, any other
							// non-empty text gives l3.
							if(!pmParts[1].equals("")){
								txt6.setText(pmParts[1]);
								if(pmParts[1].contains("优")){
									resid = R.drawable.weather_pm_l1;
								}else if(pmParts[1].contains("良")){
									resid = R.drawable.weather_pm_l2;
								}else{
									resid = R.drawable.weather_pm_l3;
								}
							}else{
								img_pm.setVisibility(View.INVISIBLE);
								txt6.setVisibility(View.INVISIBLE);
							}
							
							if(!pmParts[0].equals("")){
								txt7.setText(pmParts[0]);
								// The icon is attached only when pmParts[1] set resid, so a value with
								// no label gets no drawable.
								if(resid!=-1){
									Drawable drawable = context.getResources().getDrawable(resid);
									// setCompoundDrawables draws using the drawable's own bounds,
									// so they are set to its minimum size first; the icon goes
									// below the text.
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									txt7.setCompoundDrawables(null, null, null, drawable);
								}
							}else{
								img_pm.setVisibility(View.INVISIBLE);
								txt7.setVisibility(View.INVISIBLE);
							}
						}else{
							img_pm.setVisibility(View.INVISIBLE);
							txt6.setVisibility(View.INVISIBLE);
							txt7.setVisibility(View.INVISIBLE);
						}
						
						txt8.setText(result.data.sr);
						txt9.setText(result.data.sd);
						
						// The page view is reused, so old forecast rows are cleared first to keep
						// a refill from appending duplicates.
						fiveDay.removeAllViews();
						
						int size = result.data.five_day_w.size();
						// A separator line is added between entries but not after the last. Five
						// days give five rows and four lines.
						for (int i = 0; i < size; i++) {
							FiveWeatherRelative fiveWeatherRelative = new FiveWeatherRelative(context);
							fiveWeatherRelative.setFiveWeatherData(i,result);
							fiveDay.addView(fiveWeatherRelative);
							
							if(i!=size-1){
								fiveDay.addView( new FiveDayWeatherLine(context) );
							}
						}
						// Resets the forecast strip to its start, since a reused view may keep an
						// earlier scroll offset.
						scrollView.scrollTo(0, 0);
					}else{
						load_fail.setVisibility(View.VISIBLE);
						load_fail.setButtonVisibility(true);
					}
				}
			}.execute();
		}
		// Returning the same view as the key lets isViewFromObject match it by identity.
		container.addView(view, 0);
		return mListViews.get(position);
	}
	
}
