/*
 * Prepares a live photo for upload. onCreate starts the camera writing to a fixed file and, in the
 * meantime, starts two jobs that fill the shared Live singleton. One reads the stored weather for
 * the current city from the database and builds a content line from it. The other requests the
 * location for the address and falls back to the city name. When the camera returns OK, the photo
 * is saved as a compressed copy and displayed, and any other result closes the screen. The title
 * bar's right button opens the send screen and finishes this one.
 */
package com.prisatix.clockweather.application.activity.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.Live;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.bean.WeatherDataInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

import java.io.File;

public class LiveChoicePhotoActivity extends BaseActivity{
	LocationClient mLocationClient;
	//拍照时的请求码
	public static final int REQUESTCODE_TAKEPHOTO=348077;
	ImageView imageView;
	private Intent intentOpenCamera;//打开照相机
	
	private TWeatherInfo tWeatherInfo;
	private TBWeather tbWeather;
	private DBHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_choice_photo);
		initView();
		//打开照相机
		intentOpenCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this file, and onActivityResult reads it back under the same name.
		Uri	imguri= Uri.fromFile(new File(Live.PATH,Live.NAME));
		intentOpenCamera.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
		startActivityForResult(intentOpenCamera, REQUESTCODE_TAKEPHOTO);
		// Both jobs start right after the camera is launched, so they run while the user takes the
		// photo.
		getContentAndAddress();
		getLocationAddress();
	}
	
	/**
	 * 获取定位位置
	 */
	private void getLocationAddress(){
		mLocationClient = new LocationClient(this,
				ClockWeatherApplication.getLocationClientOption(this));
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	/**
	 * 获取本地拍摄地址
	 */
	BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位失败
			if (location == null) {
				//定位失败，设置为当前城市
				Live.getInstance().setAddress(WeatherActivity.cityName);
				return;
			}
			// 获取位置信息
			String address = location.getAddrStr();
			if (address == null || address.equals("")) {
				Live.getInstance().setAddress(WeatherActivity.cityName);
				ToastUtil.showToast(LiveChoicePhotoActivity.this,
						getString(R.string.lotion_fail), Toast.LENGTH_LONG);
				return;
			}
			Live.getInstance().setAddress(address);
			// The client is stopped only after a usable address arrives. On the fallback paths it
			// keeps running until onDestroy.
			mLocationClient.stop();
		}
	};
	
	private void getContentAndAddress() {
		AsyncTask<Void, Void, WeatherDataInfo> async = new AsyncTask<Void, Void, WeatherDataInfo>() {
			@Override
			protected WeatherDataInfo doInBackground(Void... params) {
				// The helper is created once and reused if this task runs again on the same
				// activity.
				if(helper==null){
					helper = DBHelper.get(LiveChoicePhotoActivity.this,
							TBWeather.TB_NAME);
				}
				helper.openDb();
				tbWeather = (TBWeather) helper.getTable(TBWeather.TB_NAME);
				// 查找从数据库中对应城市的天数据
				tWeatherInfo = tbWeather
						.selectCityWeatherData(WeatherActivity.cityName);
				// The database is closed before parsing, since only the dayWeather JSON string is
				// needed afterwards.
				helper.closeDb();
				WeatherDataInfo weatherInfo = JsonUtil.parseJStr2Object(
						WeatherDataInfo.class, tWeatherInfo.dayWeather);
				return weatherInfo;
			}

			@Override
			protected void onPostExecute(WeatherDataInfo result) {
				// Missing weather data leaves the content in Live as it was.
				if (result == null || result.data == null) {
					return;
				}
				// The fields are joined with runs of spaces, except wd and wl, which are placed
				// next to each other with no space.
				String info = "  当前 : " + result.data.cc 
						+ "  " + result.data.ut +"   "+result.data.w
						+"   "+result.data.ct
						+"   "+result.data.wd
						+result.data.wl;
				Live.getInstance().setContent(info);
			}

		};
		async.execute();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than OK, such as cancelling the camera, closes this screen.
		if (resultCode==RESULT_OK) {
			Bitmap bmp=null;
			switch (requestCode) {
			//拍照
			case REQUESTCODE_TAKEPHOTO:
				// Reads the full photo from Live.PATH + Live.NAME, writes a compressed copy to
				// Live.NAME_YASUO, and displays the returned bitmap.
				bmp=BitmapUtil.saveBitmap2Sdcard(Live.PATH + Live.NAME,Live.PATH + Live.NAME_YASUO);
				imageView.setImageBitmap(bmp);
				break;
			default:
				break;
			}
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop is called here on every path, because the location listener stops the client only
		// after a successful fix.
		mLocationClient.stop();
		tbWeather=null;
		tWeatherInfo=null;
		System.gc();
	}

	@Override
	public void initView() {
		CommonTitleView mCommonTitleView=(CommonTitleView)findViewById(R.id.titleRelativeView);
		mCommonTitleView.setTitleContent("拍摄时景");
		mCommonTitleView.initBackButton(this);
		//发送
		mCommonTitleView.initRightButton(this, R.drawable.live_choicephoto_btn_selector, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent2send=new Intent(LiveChoicePhotoActivity.this,SendLive2ServicerActivity.class);
				startActivity(intent2send);
				// This screen finishes, so going back from the send screen does not return here.
				finish();
			}});
		
		imageView=(ImageView)findViewById(R.id.live_choice_imageView1);
	}

}
