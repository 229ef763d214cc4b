/*
 * Hosts the app's five tabs and runs startup work. On creation it fills the shared display
 * metrics, sends a login request, registers a receiver for push messages, schedules a delayed
 * version check and, unless suppressed, warns when the app is installed on external storage. The
 * static fields dm, activeTab, initcount and downloadManagerId are public or package state that
 * outlives any single instance. dispatchKeyEvent reads activeTab to decide whether a back press
 * first dismisses the more layout or first-run tips on the weather or live tab before reaching the
 * two-press exit in doExit. onDestroy unregisters the receiver, drops the pending check and resets
 * the shared state.
 */
package com.prisatix.clockweather.application.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.clockweather.application.activity.life.LifeActivity;
import com.prisatix.clockweather.application.activity.live.LiveActivity;
import com.prisatix.clockweather.application.activity.more.MoreActivity;
import com.prisatix.clockweather.application.activity.qushi.QuShiActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.application.manage.VesionUpdateRequest;
import com.prisatix.clockweather.bean.DownloadManagerInfo;
import com.prisatix.clockweather.bean.LoginInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.param.Constant;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.ExitApplication;
import com.prisatix.clockweather.utils.SetActivityUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.SystemUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.threemobileweather.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	/**
	 * Action the MessageReceiver filters on; its int extra under KEY_TYPE picks what the receiver
	 * does.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title"; 
	/**
	 * Filled from the default display in every onCreate; public and static, so it can be read
	 * without an instance.
	 */
	public static DisplayMetrics dm = new DisplayMetrics();
	public static boolean isForeground = false;
	/**
	 * Selects the back-press branch in dispatchKeyEvent. Values 0 and 2 get menu or tip handling;
	 * any other value goes straight to doExit.
	 */
	public static int activeTab = -1;	
	/**
	 * These settings names are used only by the pre-2.3 branch of showInstalledAppDetails.
	 */
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName" ;
    private static final String APP_PKG_NAME_22 = "pkg" ;
    private static final String SCHEME = "package" ;
    public final static String UPDATE_WIDGET_WEATHER_ACTION="com.action.update_weather";
	private static TabHost tabHost;
	/**
	 * Static counter that lets Constant.initAll run once. onCreate raises it to 2 and onDestroy
	 * sets it back to 1, so a later MainActivity runs initAll again.
	 */
	static int initcount = 1;
	/**
	 * Index of the tab selected after the tabs are built, which is the weather tab.
	 */
	private final int checkTabIndex = 0;
	/**
	 * Window in milliseconds within which a second back press exits.
	 */
	public static final int EXIT_TIME_LIMIT = 1000;
	/**
	 * doExit state: the count stays at 1 after the first press, and the time holds the last press
	 * that did not exit.
	 */
	private int mExitCount;
	private long mExitTime;
	/**
	 * Static and cleared in onDestroy, so entries do not outlive the activity.
	 */
	public static Map<Long, DownloadManagerInfo> downloadManagerId = new HashMap<Long, DownloadManagerInfo>();
	private MessageReceiver mMessageReceiver;
	/**
	 * Reread from settings on every back press; the default of 1 means the tips have not been
	 * walked through yet.
	 */
	int firstWeather;
	int firstLive;
	public final int PUSH_NEW_VERSION = 0;
	/**
	 * Runs the version check queued in onCreate on the main thread; PUSH_NEW_VERSION is the only
	 * message code it acts on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PUSH_NEW_VERSION:
				VesionUpdateRequest versionUpdateRequest = new VesionUpdateRequest(MainActivity.this);
				int vCode = SystemUtil.getVersionCode(MainActivity.this);
				// Same call that the push receiver makes for a type-2 message.
				versionUpdateRequest.checkUpdate(vCode, 1);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);
		// Writes into the static dm, so other code reading it sees this display's metrics.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// -1 matches no case in dispatchKeyEvent, so back goes straight to doExit until activeTab
		// is set to 0 or 2.
		activeTab = -1;
		initViews();
		registerMessageReceiver();  // used for receive msg
		
		//登录请求
		loginRequest(RequestName.login, SystemUtil.getAndroidID(this), SystemUtil.getMacAddress(this), 
				SystemUtil.getVersionCode(this), SystemUtil.getVersionName(this), "threemobile");
		// Only the first onCreate after startup or after onDestroy reaches initAll, because
		// initcount is 1 only then.
		if(initcount == 1){
			DisplayMetrics metrics=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Constant.initAll(metrics.widthPixels, metrics.heightPixels);
			initcount ++;
		}
		
		// The update check starts 3500 ms after creation; onDestroy drops it if still pending.
		handler.sendEmptyMessageDelayed(PUSH_NEW_VERSION, 3500);
		
		// The default of -1 means the setting was never written. Only the value 1, written by the
		// dialog's negative button, skips the storage check.
		int isHindRam = (Integer) SettingManager.getInstance(this).readSetting("is_hind_install_ram", -1);
		if(isHindRam != 1){
			isInstallSDCard();
		}
		
	}
	
	/**
	 * 检查是否安装在sdcard中
	 */
	private void isInstallSDCard(){
		PackageManager pm=getPackageManager();
		ApplicationInfo appInfo=null;
		
		try {
			appInfo = pm.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The dialog is shown only when FLAG_EXTERNAL_STORAGE is set in the application flags.
		if((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0){
			AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this);
			ab.setIcon(R.drawable.icon_update);
			ab.setTitle("提示信息");
			ab.setMessage(getString(R.string.install_sdcard));
			// The positive button opens this app's system details page, where the install location
			// can be changed.
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showInstalledAppDetails(MainActivity.this,getPackageName());
				}
			});
			ab.setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Persists 1 under the key that onCreate checks, so later launches skip the
					// check.
					SettingManager.getInstance(MainActivity.this).writeSetting("is_hind_install_ram", 1);
					dialog.dismiss();
				}
			});
			// Not cancelable, so the dialog closes only through one of its two buttons.
			ab.setCancelable(false);
			ab.create().show();
		}
	}
	
	/**
	 * 弹出非内置内存提示框跳转到设置
	 * @param context
	 * @param packageName
	 */
	@SuppressLint("InlinedApi")
	public static void showInstalledAppDetails( Context context, String packageName) {
	    Intent intent = new Intent();
	    final int apiLevel = Build.VERSION.SDK_INT;
	    if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
	        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        // Builds a "package:<packageName>" URI, the form the details-settings action expects.
	        Uri uri = Uri.fromParts(SCHEME, packageName, null);
	        intent.setData(uri);
	    } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
	        // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
	        final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
	        intent.putExtra(appPkgName, packageName);
	    }
	    context.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		MobclickAgent.onResume(this);  //友盟统计
		// Records this activity the same way BaseActivity does; ShortCutActivity reads the record
		// to return here.
		SetActivityUtil.setActivity(MainActivity.this);		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver in onCreate; a second unregister of the same receiver
		// would throw.
		unregisterReceiver(mMessageReceiver);
		handler.removeMessages(PUSH_NEW_VERSION);
		initcount = 1;
		downloadManagerId.clear();
		// Stops the shared image loader and frees its memory cache when the tab host goes away.
		BitmapUtil.getImageLoader().stop();
		BitmapUtil.getImageLoader().clearMemoryCache();	 
	}
	private void initViews() {
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflates the layout that holds the five indicator views; only the views are used, not
		// the inflated container.
		View tabs = inflater.inflate(R.layout.main_tabwidget, null, false);
		
		// Each indicator is detached from its inflated parent because a view with a parent cannot
		// be added to the tab widget.
		View tab1 = tabs.findViewById(R.id.tab1);
		((ViewGroup) tab1.getParent()).removeView(tab1);
		View tab2 = tabs.findViewById(R.id.tab2);
		((ViewGroup) tab2.getParent()).removeView(tab2);
		View tab3 = tabs.findViewById(R.id.tab3);
		((ViewGroup) tab3.getParent()).removeView(tab3);
		View tab4 = tabs.findViewById(R.id.tab4);
		((ViewGroup) tab4.getParent()).removeView(tab4);
		View tab5 = tabs.findViewById(R.id.tab5);
		((ViewGroup) tab5.getParent()).removeView(tab5);
		// The first tab reuses the launching intent, keeping its extras, and redirects it to
		// WeatherActivity.
		Intent intent = getIntent().setClass(this, WeatherActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(getString(R.string.weather)).setIndicator(tab1).setContent(intent);
		tabHost.addTab(spec);
		
		intent=new Intent().setClass(this, QuShiActivity.class);
		spec=tabHost.newTabSpec(getString(R.string.qushi)).setIndicator(tab2).setContent(intent);
		tabHost.addTab(spec);
		
		// Tab order sets the indices: 0 is WeatherActivity and 2 is LiveActivity, matching cases 0
		// and 2 of activeTab in dispatchKeyEvent. The tab5 view is the indicator at index 2.
		intent=new Intent().setClass(this, LiveActivity.class);
		spec=tabHost.newTabSpec(getString(R.string.live)).setIndicator(tab5).setContent(intent);
		tabHost.addTab(spec);
		
		intent=new Intent().setClass(this, LifeActivity.class);
		spec=tabHost.newTabSpec(getString(R.string.life)).setIndicator(tab3).setContent(intent);
		tabHost.addTab(spec);
		
		intent=new Intent().setClass(this,MoreActivity.class);
		spec=tabHost.newTabSpec(getString(R.string.more)).setIndicator(tab4).setContent(intent);
		tabHost.addTab(spec);
		tabHost.setCurrentTab(checkTabIndex);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back with ACTION_UP is intercepted. The down event still reaches super, but the up
		// event never gets the default back handling, so every exit goes through this method.
		boolean result = false;
		int keyCode = event.getKeyCode();
		int actioncode = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK && actioncode == KeyEvent.ACTION_UP) {
			
			// Both flags are read before the switch, so a value written during a press takes
			// effect on the next press.
			firstWeather=(Integer) SettingManager.getInstance(this).readSetting("frist_weather", 1);
			firstLive=(Integer) SettingManager.getInstance(this).readSetting("frist_live", 1);
			switch (activeTab) {
			case 0:
				// While the more layout is open, a press only closes it and neither reaches super
				// nor doExit.
				if (WeatherActivity.isMoreLayoutVisible){
					WeatherActivity.hideMorelayout();					
					return false;
				}
				// Example: the first press hides tips1 and shows tips2. The second press hides
				// tips2 and writes 2, so later presses skip this block.
				if(firstWeather==1 && WeatherActivity.tips1 !=null && WeatherActivity.tips2 !=null){
					if(WeatherActivity.tips1.getVisibility() == View.VISIBLE){
						WeatherActivity.tips1.setVisibility(View.GONE);
						WeatherActivity.tips2.setVisibility(View.VISIBLE);
					}
					else if(WeatherActivity.tips2.getVisibility() == View.VISIBLE){
						WeatherActivity.tips2.setVisibility(View.GONE);
						SettingManager.getInstance(this).writeSetting("frist_weather", 2);
					}
					return false;
				}
				// After the tab's own handling is done, activeTab becomes -1, so later presses go
				// straight to doExit until it is set again.
				activeTab = -1;
				break;
			case 2:
				if(firstLive == 1 && LiveActivity.tips1 !=null && LiveActivity.tips2 !=null){
					if(LiveActivity.tips1.getVisibility() == View.VISIBLE){
						LiveActivity.tips1.setVisibility(View.GONE);
						LiveActivity.tips2.setVisibility(View.VISIBLE);
					}
					else if(LiveActivity.tips2.getVisibility() == View.VISIBLE){
						LiveActivity.tips2.setVisibility(View.GONE);
						SettingManager.getInstance(this).writeSetting("frist_live", 2);
					}
					return false;
				}
				activeTab = -1;
				break;
			default:
				break;
			}
			
			// Reached for any other tab, or once the tab's own handling is done; the event counts
			// as handled.
			doExit();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	private void doExit() {
        // Example: presses at 0 ms and 600 ms exit. Presses at 0 ms and 1500 ms show the toast
        // again and restart the window at 1500 ms.
        if (mExitCount == 0) {
            mExitTime = System.currentTimeMillis();
            mExitCount = 1;
            ToastUtil.showToast(this, "再按一次退出程序!", Toast.LENGTH_SHORT);
        } else {
            if ((System.currentTimeMillis() - mExitTime) < EXIT_TIME_LIMIT) {
            	// Clearing the record makes ShortCutActivity fall back to WelcomeActivity after
            	// the exit.
            	SetActivityUtil.setActivity(null);
                finish();
            } else {
                mExitTime = System.currentTimeMillis();
                mExitCount = 1;
                ToastUtil.showToast(this, "再按一次退出程序!", Toast.LENGTH_SHORT);
            }
        }
    }
	
	 /**
     * 登录请求
     * 
     * @param requestUrl 请求url
     */
    private void loginRequest(String requestUrl, String aid, String mac, int vCode, String versionName, String channel) {
     
        RequestFactory login;
        ParamUp requestParams = new ParamUp();
        requestParams.requestType = 0;        
        try {
        	// A null or blank MAC is sent as an empty "mac=" value; otherwise it is URL-encoded
        	// like aid, versioncode and version. The channel is appended without encoding.
        	String macStr = "";
			if(mac!=null && !mac.trim().equals("")){
				macStr = URLEncoder.encode(mac, "UTF-8");
			}
            requestParams.getRequestParams = "aid=" + URLEncoder.encode(aid, "UTF-8") +
                    "&mac=" + macStr + "&versioncode=" + 
            		URLEncoder.encode(vCode+"", "UTF-8") + 
            		"&version="+ URLEncoder.encode(versionName, "UTF-8") + 
            		"&channel=" + channel;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            e.printStackTrace();
        }         
        login = new RequestFactory(MainActivity.this);
        login.request(requestUrl, requestParams, LoginInfo.class);
        login.SetOnResultListener(new RequestFactory.OnResultListener() {
			
			@Override
			public int OnResultHandle(Object resultData) {
				// A null result returns -1 and any parsed LoginInfo returns 0; nothing from the
				// response is stored here.
				LoginInfo dataFromNet = (LoginInfo) resultData;
				if (dataFromNet == null) {
					return -1;
				}
				if (dataFromNet.status == RespondType.FAILURE) {
					
				}
				return 0;
			}
		});

        login.SetOnTimeoutListener(new HttpTimeoutListener() {
			
			@Override
			public int OnTimeoutHandle() {				
				return 0;
			}
		}, 30000);        
    }
    
    /**
	 * initiate receive msg
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver early when the action is sent as an ordered
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Dynamic registration lives only as long as this activity; onDestroy removes it.
		registerReceiver(mMessageReceiver, filter);
	}
    
	public class MessageReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            	// A missing type gives -1. Only type 2 acts: it runs the version check and writes
            	// false under "ispushversion". Other types are ignored.
            	int type = intent.getIntExtra(KEY_TYPE, -1);
            	switch(type) {
            	case 2:            		            		
            		VesionUpdateRequest versionUpdateRequest = new VesionUpdateRequest(MainActivity.this);
            		int vCode = SystemUtil.getVersionCode(MainActivity.this);
            		versionUpdateRequest.checkUpdate(vCode, 1);
            		SettingManager.getInstance(MainActivity.this).writeSetting("ispushversion", false);
            		break;
            	}   
            }
        }
    }
	
	
	
}
