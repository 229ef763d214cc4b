/*
 * Sets up app-wide state once per process and serves it as a singleton reached through
 * getInstance. onCreate wipes saved settings and files when the stored version string differs from
 * the running build. It then runs one-time setup guarded by a saved flag, fills default settings,
 * and starts a worker thread that groups the city database into sections. A main-thread Handler
 * then marks the list complete and notifies the static mListeners, so callers must check
 * isCityListComplete before reading the section lists. Two climate-name-to-icon maps are also
 * built, and lookups first cut the climate text to a single map key with subWeatherData.
 */
package com.prisatix.clockweather.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prisatix.clockweather.application.activity.ShortCutActivity;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.db.CityDB;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.utils.DataCleanManager;
import com.prisatix.clockweather.utils.LogUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.SystemUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.threemobileweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockWeatherApplication extends Application {
	/**
	 * Matches strings whose first character is an ASCII letter or a comma, since the comma sits
	 * inside the brackets; any other first pinyin goes into the "#" section.
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";
	private static ClockWeatherApplication mApplication;
	private CityDB mCityDB;
	private List<City> mCityList;
	private List<String> mSections;
	/**
	 * Section key to the cities in that section, kept in the order they came from the database.
	 */
	private Map<String, List<City>> mMap;
	/**
	 * mPositions and mIndexer hold the same start offsets, mPositions indexed by section position
	 * and mIndexer keyed by section name.
	 */
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private static final int CITY_LIST_SUCCESS = 0;
	private Map<String, Integer> mWeatherIcon;
	private Map<String, Integer> mWeatherIconNight;
	private boolean isCityListComplete;
	private final String KEY_ISHAVETABLE = "key_ishavetable";
	private SettingManager settingManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance, and the toast shown in openCityDB, work during the rest of
		// startup.
		mApplication = this;
		settingManager = SettingManager.getInstance(this);
		//初始化版本信息，如果sp版本不同，清除旧版本数据
		String versionInfo_old = (String) settingManager.readSetting("version_info", "");
		LogUtil.e("versionInfo_old = "+versionInfo_old);
		String versionInfo_new = SystemUtil.getVersionName(this) + "_"+ SystemUtil.getVersionCode(this);
		LogUtil.e("versionInfo_new = "+versionInfo_new);
		
		// A missing, empty or different stored versionName_versionCode string clears settings and
		// files, then stores the new string. This runs before the first-run flag is read below, so
		// anything it clears is treated as unset there.
		if(versionInfo_old == null || versionInfo_old.equals("") || !versionInfo_old.equals(versionInfo_new)){
			LogUtil.e("清除数据 ");
			settingManager.deleteAll();
			DataCleanManager.cleanAllFiles(this);
			settingManager.writeSetting("version_info", versionInfo_new);
		}
		//初始化推送相关数据
		JPushInterface.setDebugMode(false); //设置开启日志,发布时请关闭日志
         JPushInterface.init(this);     		// 初始化 JPush
		//初始化数据库相关
		Boolean isTable =(Boolean) settingManager.readSetting(KEY_ISHAVETABLE, false);
		// Runs only while the flag is unset: adds the launcher shortcut and queues the
		// location-row insert, then sets the flag at once, before the background insert has
		// finished.
		if(!isTable){
			createShortCut(this);
			initCityManager();
			settingManager.writeSetting(KEY_ISHAVETABLE, true);
		}
		// initCityList opens the city database on this thread and hands the grouping to a worker;
		// initData builds the icon maps, so getWeatherIcon cannot be used until onCreate has
		// passed this point.
		initParam();
		initCityList();
		initData();
		getUserAccount();
		initImageLoader(getApplicationContext());
	}
	

	/**
	 * Configures the shared ImageLoader: lowered thread priority, one cached size per image in
	 * memory, disk cache files named by MD5 hash, and newest requests served first.
	 */
	private static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs() 
		.build();
		ImageLoader.getInstance().init(config);
    }

	/**
	 * 获取用户信息
	 */
	private void getUserAccount(){
		// Copies the saved nick, uid and avatar into the UserAccount singleton, with empty strings
		// when nothing is saved; the avatar is read from the key "avator".
		UserAccount.getInstance().setNick((String)settingManager.readSetting("nick", ""));
		UserAccount.getInstance().setUid((String)settingManager.readSetting("uid", ""));
		UserAccount.getInstance().setAvatar((String)settingManager.readSetting("avator", ""));		
	}
	
	private void initData() {
		initWidgetWeather();
		initWidgetWeatherNight();
	}
	
	private void initCityManager() {
		// Runs as a background task so the database write stays off the main thread; the database
		// is opened before the table is fetched and closed after the select.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DBHelper dbHelper = DBHelper.get(ClockWeatherApplication.this,
						TBWeather.TB_NAME);
				dbHelper.openDb();
				TBWeather tbWeather = (TBWeather) dbHelper
						.getTable(TBWeather.TB_NAME);
				// 添加定位地点
				TWeatherInfo locationRow = new TWeatherInfo();
				try {
					 locationRow.currentcity = "定位";
	                 locationRow.type  = TWeatherInfo.TYPE_LOCATION;
				} catch (Exception e) {
				}

				tbWeather.insertWeatherData(locationRow);
				tbWeather.selectAllWeather();
				dbHelper.closeDb();
				return null;
			}
		}.execute();
	}

	private void initParam() {
		// Each setting gets its default only when it reads back null or blank; the " " default for
		// onOff trims to empty, so a first run writes "0".
		String onOffContent =(String)settingManager.readSetting("onOff", " ");
		if(onOffContent == null||onOffContent.trim().equals("")){
			settingManager.writeSetting("onOff", "0");
		}
		String str_aboutPhone = (String) SettingManager.getInstance(this).readSetting("aboutPhone", "");
		if (str_aboutPhone == null || str_aboutPhone.trim().equals("")) {
			settingManager.writeSetting("aboutPhone", "0000-00000000/0");
		}
		String str_aboutNetwork = (String) SettingManager.getInstance(this).readSetting("aboutNetwork", "");
		if (str_aboutNetwork == null || str_aboutNetwork.trim().equals("")) {
			settingManager.writeSetting("aboutNetwork", "http://www.weather.example");
		}
		Boolean is_push_version = (Boolean) SettingManager.getInstance(this).readSetting("ispushversion", false);
		// Only a null read writes false; a stored true or false is left as it is.
		if (is_push_version == null) {
			settingManager.writeSetting("ispushversion", false);
		}
	}
	
	/**
	 * Asks the launcher by broadcast for a home-screen shortcut that opens ShortCutActivity,
	 * titled with the app name and using the app icon; the "duplicate" extra set to false asks it
	 * not to add a second copy.
	 */
	public void createShortCut(Context context) {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra("android.intent.extra.shortcut.NAME",
				getString(R.string.app_name));// 快捷方式的标题
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.icon);// 快捷方式的图标
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				context, ShortCutActivity.class));
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		sendBroadcast(shortcutintent);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized ClockWeatherApplication getInstance() {
		return mApplication;
	}

	/**
	 * Builds a fresh option set on each call: GPS on, full address type, the package name as
	 * service name, a scan span of 0, and the cache disabled.
	 */
	public static LocationClientOption getLocationClientOption(Context context) {
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);
		option.setAddrType("all");
		option.setServiceName(context.getPackageName());
		option.setScanSpan(0);

		// 禁用缓存
		option.disableCache(true);

		return option;
	}
	    


	/**
	 * Opens the database on first use; initCityList already assigns it during onCreate, so later
	 * calls normally return that instance.
	 */
	public synchronized CityDB getCityDB(){
		if(mCityDB == null){
			mCityDB = openCityDB();
		}
		return mCityDB;
	}
	
    private CityDB openCityDB() {
    	    // Environment.getDataDirectory() gives "/data", so the path becomes
    	    // /data/data/<package>/city.db inside the app's private data folder.
    	    String path = "/data"
                + Environment.getDataDirectory().getAbsolutePath()
                + File.separator + SystemUtil.getPackageName(this)
                + File.separator + "city.db";
        File db = new File(path);
        // 首次使用时从assets复制城市数据库
        if (!db.exists()) {
            // Copies the bundled asset in 1024-byte chunks. On any IOException the message is
            // shown and the process exits, so no code runs on without the file.
            try {
                InputStream is = this.getAssets().open("city.db");
                FileOutputStream fos = new FileOutputStream(db);
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                	fos.flush();
                }
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written copy is removed, so the next start copies it again.
                db.delete();
                ToastUtil.showToast(mApplication, e.getMessage(), Toast.LENGTH_SHORT);
                System.exit(0);
            }
        } 
        
        // Reached only when the file already existed or the copy finished.
        return new CityDB(this, path);
    }

    public boolean isCityListComplete(){
    	return isCityListComplete;
    }
	
	public List<City> getCityList(){
		return mCityList;
	}
	
	public List<String> getSections(){
		return mSections;
	}
	
	public Map<String, List<City>> getMap(){
		return mMap;
	}
	
	public List<Integer> getPositions(){
		return mPositions;
	}
	
	public Map<String, Integer> getIndexer(){
		return mIndexer;
	}
	
	private void initCityList(){
		// Empty collections are assigned before the worker starts, so the getters return empty
		// lists and maps, not null, while it runs.
		mCityList = new ArrayList<City>();
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<City>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		mCityDB = openCityDB();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Readers must check isCityListComplete before using the section lists. Those
				// lists are filled in place while this thread runs.
				isCityListComplete = false;
				prepareCityList();
				mHandler.sendEmptyMessage(CITY_LIST_SUCCESS);
			}
		}).start();
	}
	
	/**
	 * Groups each city by getFirstPY: a first pinyin matching FORMAT forms its own section, all
	 * others share "#". Sections are sorted, and each gets the offset where it would start if the
	 * mMap lists were joined in that order. E.g. sections A with 3 cities and B with 2 give
	 * mIndexer A→0, B→3 and mPositions [0, 3]. "#" sorts before letters and upper case before
	 * lower case; mCityList itself keeps database order.
	 */
	private boolean prepareCityList() {
		mCityList = mCityDB.getAllCity();
		for(City city : mCityList){
			String firstName = city.getFirstPY();
			if(firstName.matches(FORMAT)){
				if(mSections.contains(firstName)){
					mMap.get(firstName).add(city);
				}else{
					mSections.add(firstName);
					List<City> list = new ArrayList<City>();
					list.add(city);
					mMap.put(firstName, list);
				}
			}else{
				if(mSections.contains("#")){
					mMap.get("#").add(city);
				}else{
					mSections.add("#");
					List<City> list = new ArrayList<City>();
					list.add(city);
					mMap.put("#", list);
				}
			}
		}
		Collections.sort(mSections);
		int position = 0;
		for(int i = 0; i < mSections.size(); i++){
			mIndexer.put(mSections.get(i), position);
			mPositions.add(position);
			position += mMap.get(mSections.get(i)).size();
		}
        return true;
	}
	
	/**
	 * Created while the application object is constructed, so it is bound to the main thread's
	 * looper and listeners are called on that thread.
	 */
	private Handler mHandler = new Handler(){  
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CITY_LIST_SUCCESS:
				// Every EventHandler in the static mListeners receives onCityComplete once the
				// list is ready. A listener added later has to check isCityListComplete itself.
				isCityListComplete = true;
				if(mListeners.size() > 0 ){
					for(EventHandler handler : mListeners){
						handler.onCityComplete();
					}
				}
				break;
			default:
				break;
			}
        }
	};
	
    /**
     * Only onCityComplete is called in this class, from mHandler.
     */
    public interface EventHandler {
        void onNetChange();
        void onCityComplete();
    }
    
	/**
	 * Static and public; nothing in this class removes a listener, so whoever adds one must remove
	 * it.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	/**
	 * Maps a weather code to a widget background; codes outside 0 to 6 fall back to widget_bg_yin,
	 * the same result as code 3.
	 */
	public int getWeatherBg(int weather) {
		int weatherbg_id = R.drawable.widget_bg_yin;
		switch (weather){
		case 0:
			weatherbg_id = R.drawable.widget_bg_duoyun;
			break;
		case 1:
			weatherbg_id = R.drawable.widget_bg_qing;
			break;
		case 2:
			weatherbg_id = R.drawable.widget_bg_xue;
			break;
		case 3:
			weatherbg_id = R.drawable.widget_bg_yin;
			break;
		case 4:
			weatherbg_id = R.drawable.widget_bg_yu;
            break;
		case 5:
			weatherbg_id = R.drawable.widget_bg_wu;
			break;
		case 6:
			weatherbg_id = R.drawable.widget_bg_leizy;
			break;
		default: weatherbg_id = R.drawable.widget_bg_yin;break;
		}
		return weatherbg_id;
	}
	
	/**
	 * Same code table as getWeatherBg but for the trend background; the fallback is
	 * weather_bg_yin, which is not the code 3 result weather_qushi_bg_yin.
	 */
	public int getqushiBg(int weather) {
		int weatherbg_id = R.drawable.weather_bg_yin;
		switch (weather){
		case 0:
			weatherbg_id = R.drawable.weather_qushi_bg_duoyun;
			break;
		case 1:
			weatherbg_id = R.drawable.weather_qushi_bg_qing;
			break;
		case 2:
			weatherbg_id = R.drawable.weather_qushi_bg_xue;
			break;
		case 3:
			weatherbg_id = R.drawable.weather_qushi_bg_yin;
			break;
		case 4:
			weatherbg_id = R.drawable.weather_qushi_bg_yu;
            break;
		case 5:
			weatherbg_id = R.drawable.weather_qushi_bg_mai;
			break;
		case 6:
			weatherbg_id = R.drawable.weather_qushi_bg_leizhenyu;
			break;
		default: weatherbg_id = R.drawable.weather_bg_yin;break;
		}
		return weatherbg_id;
	}
	
	
	/**
	 * 获取气候对应白图标
	 */
	public int getWeatherIcon(String climate) {
		// Null or empty climate, or a reduced name missing from the map, gives w0. E.g. "小雨转多云"
		// reduces to "小雨" and returns w_xiaoyu.
		int weatherRes = R.drawable.w0;
		if (!TextUtils.isEmpty(climate)) {
			String weather;
			// "大到暴雨" is matched whole first because subWeatherData would split it on "到" and
			// return "暴雨" rather than "大暴雨".
			if(climate.equals("大到暴雨")){
				 weather = "大暴雨";
			}else{
				weather = subWeatherData(climate);
			}
			
			if (mWeatherIcon.containsKey(weather)) {
				weatherRes = mWeatherIcon.get(weather);
			}
		}
		return weatherRes;
	}
	
	/**
	 * 获取气候对应黑图标
	 */
	public int getWeatherIconNight(String climate) {
		// Same lookup as getWeatherIcon but against the night map, with the same w0 fallback.
		int weatherRes = R.drawable.w0;
		if (!TextUtils.isEmpty(climate)) {
			String weather;
			if(climate.equals("大到暴雨")){
				 weather = "大暴雨";
			}else{
				weather = subWeatherData(climate);
			}
			if (mWeatherIconNight.containsKey(weather)) {
				weatherRes = mWeatherIconNight.get(weather);
			}
		}
		return weatherRes;
	}
	
	private void initWidgetWeather(){//白图标
		// Keys are the reduced names subWeatherData produces; several keys share one drawable.
		mWeatherIcon = new HashMap<String, Integer>();
		
		mWeatherIcon.put("暴雪",R.drawable.w_baoxue);
		mWeatherIcon.put("暴雨", R.drawable.w_baoyu);
		mWeatherIcon.put("大暴雨", R.drawable.w_baoyu);
		mWeatherIcon.put("大雪", R.drawable.w_daxue);
		mWeatherIcon.put("大雨", R.drawable.w_dayu);
		mWeatherIcon.put("多云", R.drawable.w_duoyun);
		mWeatherIcon.put("雷阵雨", R.drawable.w_leizy);
		mWeatherIcon.put("雷阵雨冰雹", R.drawable.w_leizybbb);
		mWeatherIcon.put("晴", R.drawable.w_qing);
		mWeatherIcon.put("沙尘暴", R.drawable.w_sha);
		mWeatherIcon.put("特大暴雨", R.drawable.w_baoyu);
		mWeatherIcon.put("雾", R.drawable.w_wu);
		mWeatherIcon.put("霾", R.drawable.w_wu);
		mWeatherIcon.put("小雪", R.drawable.w_xiaoxue);
        mWeatherIcon.put("小雨", R.drawable.w_xiaoyu);
        mWeatherIcon.put("阴", R.drawable.w_yin);
        mWeatherIcon.put("雨夹雪", R.drawable.w_yujiaxue);
        mWeatherIcon.put("阵雪", R.drawable.w_zhenxue);
        mWeatherIcon.put("阵雨", R.drawable.w_zhenyu);
        mWeatherIcon.put("中雪", R.drawable.w_zhongxue);
        mWeatherIcon.put("中雨", R.drawable.w_zhongyu);
	}
	
	private void initWidgetWeatherNight(){//黑图标
		// Same keys as mWeatherIcon but fewer distinct drawables, so many climates share a night
		// icon.
		mWeatherIconNight = new HashMap<String, Integer>();
		
		mWeatherIconNight.put("暴雪",R.drawable.w_n_zhenxue);
		mWeatherIconNight.put("暴雨", R.drawable.w_n_dayu);
		mWeatherIconNight.put("大暴雨", R.drawable.w_n_dayu);
		mWeatherIconNight.put("大雪", R.drawable.w_n_zhenxue);
		mWeatherIconNight.put("大雨", R.drawable.w_n_dayu);
		mWeatherIconNight.put("多云", R.drawable.w_n_duoyun);
		mWeatherIconNight.put("雷阵雨", R.drawable.w_n_dayu);
		mWeatherIconNight.put("雷阵雨冰雹", R.drawable.w_n_dayu);
		mWeatherIconNight.put("晴", R.drawable.w_n_qing);
		mWeatherIconNight.put("沙尘暴", R.drawable.w_n_sha);
		mWeatherIconNight.put("特大暴雨", R.drawable.w_n_dayu);
		mWeatherIconNight.put("雾", R.drawable.w_n_wu);
		mWeatherIconNight.put("霾", R.drawable.w_n_wu);
		mWeatherIconNight.put("小雪", R.drawable.w_n_zhenxue);
        mWeatherIconNight.put("小雨", R.drawable.w_n_xiaoyu);
        mWeatherIconNight.put("阴", R.drawable.w_n_qing);
        mWeatherIconNight.put("雨夹雪", R.drawable.w_n_zhongyu);
        mWeatherIconNight.put("阵雪", R.drawable.w_n_zhenxue);
        mWeatherIconNight.put("阵雨", R.drawable.w_n_zhongyu);
        mWeatherIconNight.put("中雪", R.drawable.w_n_zhenxue);
        mWeatherIconNight.put("中雨", R.drawable.w_n_zhongyu);
        
	}
	
	/**
	 * Cuts a forecast phrase down to one climate name; null or blank input returns "". In order it
	 * keeps the part before a full-width comma, then before "转", then after "到", then before "间".
	 * E.g. "小到中雨，转多云" becomes "小到中雨", has no "转" left, then becomes "中雨".
	 */
	public static  String subWeatherData(String weatherData) {
		String weatherName="";
		String[] sunny ={"晴","晴"};
		if(weatherData!=null&&!weatherData.trim().equals("")){
			weatherName =weatherData ;
		}
		 if(weatherName.contains("，")){
			 String[] str=weatherName.split("，");
			 weatherName = str[0];
		 }
         if(weatherName.contains("转")){
        	 String[] str=weatherName.split("转");
 			 weatherName = str[0];
         }
         // Unlike the other splits this keeps the second part, so a range such as "小到中雨" yields
         // "中雨".
         if(weatherName.contains("到")){
        	 String[] str=weatherName.split("到");
 			 weatherName = str[1];
         }
         if(weatherName.contains("间")){
        	 String[] str=weatherName.split("间");
  			 weatherName = str[0];
          }
		return weatherName;
     } 
}
