/*
 * Splash screen that shows a scaled welcome image. After 1500 ms, or at once if decoding ran out
 * of memory, it reads the stored weather rows. With no usable current city it routes to city
 * selection, otherwise to MainActivity, and it finishes itself either way.
 */
package com.prisatix.clockweather.application.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.prisatix.clockweather.application.activity.weather.SelectCtiyActivity;
import com.prisatix.clockweather.bean.TWeatherInfo;
import com.prisatix.clockweather.db.DBHelper;
import com.prisatix.clockweather.db.TBWeather;
import com.prisatix.clockweather.utils.MemoryExceptionImgUtils;
import com.prisatix.threemobileweather.R;

import java.util.List;

public class WelcomeActivity extends BaseActivity {
	private Bitmap bg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);
		ImageView imageView = (ImageView)findViewById(R.id.img_welcome);
		try {
			bg = MemoryExceptionImgUtils.getBitmapResId2File(480, 800,R.drawable.welcome, this);
			imageView.setImageBitmap(bg);
			handler.sendEmptyMessageDelayed(0, 1500);
		} catch (OutOfMemoryError e) {
			handler.sendEmptyMessage(0);
		}
		
	}
	
	@Override
	public void initView() {	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the splash drops the pending routing.
		handler.removeMessages(0);
		if (bg != null) {
			// Recycling frees the bitmap's memory right away; the field is then nulled so it is
			// not used again.
			bg.recycle();
			bg = null;
		}
	}
	/**
	 * Any message routes the app; the database is opened and closed within this one call.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DBHelper helper = DBHelper.get(WelcomeActivity.this, TBWeather.TB_NAME);
			helper.openDb();
			TBWeather tbWeather = (TBWeather) helper.getTable(TBWeather.TB_NAME);
			String city = "";
			List<TWeatherInfo> dbList = tbWeather.selectAllWeather();
			if (dbList != null) {
				// The last row with a non-blank currentcity wins. For example, rows with "", "A"
				// and "B" give "B".
				for (TWeatherInfo tWeatherInfo : dbList) {
					if (tWeatherInfo.currentcity != null && !tWeatherInfo.currentcity.trim().equals("")) {
						city = tWeatherInfo.currentcity;
					}
				}
			}
			helper.closeDb();
			Intent intent=new Intent();
			// A blank city or the placeholder "定位" both send the user to city selection.
			if (city==null ||city.trim().equals("") || city.equals("定位")) {
				intent.setClass(WelcomeActivity.this, SelectCtiyActivity.class);
				intent.putExtra("type", 0);
				WelcomeActivity.this.startActivity(intent);
			}else{
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				WelcomeActivity.this.startActivity(intent);
			}
			// Finishing keeps the splash out of the back stack of whichever screen comes next.
			WelcomeActivity.this.finish();
		};
	};
}
