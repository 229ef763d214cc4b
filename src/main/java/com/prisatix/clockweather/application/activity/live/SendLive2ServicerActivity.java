/*
 * Composes a live post around a photo already saved to disk and sends it to the server. onCreate
 * decodes that file and takes the city name from WeatherActivity. When the Live address does not
 * contain that name, it searches the app's city list in the background for a city that the address
 * does contain. onStart fills the address, a thumbnail and the weather text from the shared Live
 * instance. The title bar's right button assembles the content and posts it; success raises
 * LiveActivity.isHaveNewLive and finishes.
 */
package com.prisatix.clockweather.application.activity.live;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.clockweather.application.ClockWeatherApplication;
import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.BaseInfo;
import com.prisatix.clockweather.bean.City;
import com.prisatix.clockweather.bean.Live;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.http.manager.RequestFactory.OnResultListener;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Composes and posts a live photo. The post is built from the image at Live.PATH + Live.NAME_YASUO,
 * the typed text, optional weather text, and the address held by Live.
 */
public class SendLive2ServicerActivity extends BaseActivity{

	EditText editText;
	public ImageView photo;
	TextView address;
	TextView weather;
	Bitmap bitmap;
	LinearLayout layout_add;
	LinearLayout layout_weather;
	public ImageView cancel;
	Animation animation;
	/**
	 * City sent with the post; starts as WeatherActivity.cityName and may be replaced by
	 * checkCityname.
	 */
	String cityname = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_send);
		
		//读取实景图片
		bitmap = BitmapFactory.decodeFile(Live.PATH + Live.NAME_YASUO);
		cityname = WeatherActivity.cityName;
		
		//检测地址
		if(!Live.getInstance().getAddress().contains(cityname)){
			checkCityname();
		}
		
		createAnim();
		initView();
	}
	/**
	 * 普通动画
	 */
	private void createAnim(){
		// Scales from 70% to 100% of size around the view's centre over 200 ms; the same instance
		// is shared by both panel toggles.
		animation = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f); 
		animation.setDuration(200);
	}
	/**
	 * 检测当前是否城市信息
	 */
	private void checkCityname(){
		// The search runs off the UI thread and writes cityname back in onPostExecute; a send made
		// before it finishes uses the earlier value.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				List<City> cities = ClockWeatherApplication.getInstance().getCityList();
				// Takes the first city, in list order, whose name appears in the address; with no
				// match the blank result leaves cityname unchanged.
				for(int i = 0; i < cities.size(); i++){
					if(Live.getInstance().getAddress().contains(cities.get(i).getCity())){
						result = cities.get(i).getCity();
						break;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				if(result != null && !result.trim().equals("")){
					cityname = result;
				}
			}
		}.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the address and weather text are reread
		// from Live; the thumbnail is scaled from the bitmap decoded in onCreate with sizes 100
		// and 100.
		address.setText(Live.getInstance().getAddress());
		photo.setImageBitmap(BitmapUtil.getBitmap(bitmap, 100, 100));
		weather.setText(Live.getInstance().getContent());
	}

	@Override
	public void initView() {
		CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		commonTitleView.setTitleContent("天气时景");
		
		commonTitleView.initBackButton(this);
        commonTitleView.initRightButton(this, R.drawable.live_send_btn_selector,new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLive2Service();
			}
		});
		
		editText = (EditText) findViewById(R.id.live_send_edittext);
		
		photo = (ImageView) findViewById(R.id.live_send_imageview);
		
		address = (TextView) findViewById(R.id.live_send_address_tv);
		weather = (TextView) findViewById(R.id.live_send_tv_weather);
		
		layout_add = (LinearLayout) findViewById(R.id.live_send_btn_add_weather);
		layout_weather = (LinearLayout) findViewById(R.id.live_send_btn_weather);
		cancel = (ImageView) findViewById(R.id.live_send_img_cancle);
		
		
		layout_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The add button and the weather panel replace each other; which one is visible
				// decides whether sendLive2Service appends the weather text.
				layout_add.setVisibility(View.GONE);
				layout_weather.setVisibility(View.VISIBLE);
				layout_weather.setAnimation(animation);
				animation.start();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_weather.setVisibility(View.GONE);
				layout_add.setVisibility(View.VISIBLE);
				layout_add.setAnimation(animation);
				animation.start();
			}
		});
	}
	@SuppressLint("NewApi")
	private void sendLive2Service(){
		String content = editText.getText().toString();
		// For typed text "Hi" with the weather panel shown, the content is "Hi" + weather text + "
		// [ 我在这里 ] " + address; with the panel hidden the weather part is left out.
		if(layout_weather.getVisibility() == View.VISIBLE){
			content = content + Live.getInstance().getContent();
		}
		content = content + "   [ 我在这里 ] " + Live.getInstance().getAddress();
		sendLive2ServiceRequest(RequestName.POSTLIVE, cityname, content);
	}
	private void sendLive2ServiceRequest(String action,String cityName,String content){
		ProgressDialogUtil.showDialog(this, "发送中...");
		ParamUp requestParamUp = new ParamUp();
		// 网络请求类型
		requestParamUp.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// An exception here sends nothing and reports the failure.
		try {
			// Keep this order: the log call below reads the photo as params.get(3).
			params.add(new BasicNameValuePair("uid", UserAccount.getInstance().getUid()));
			params.add(new BasicNameValuePair("city", cityName));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("photo", BitmapUtil.getBitmapStringFromFile(Live.PATH + Live.NAME_YASUO)));
			params.add(new BasicNameValuePair("address", Live.getInstance().getAddress()));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, "发送失败,请稍后重试...", Toast.LENGTH_SHORT);
			ProgressDialogUtil.dismissDialog();
			return;
		}

		requestParamUp.postRequestParams = params;
		
		Log.e("photo", params.get(3).getValue()+" ");
		
		// 请求处理类
		RequestFactory<BaseInfo> factory = new RequestFactory<BaseInfo>(
				this);
		factory.request(action, requestParamUp, BaseInfo.class);
		// The dialog opened at the start of this method is dismissed on every outcome, directly or
		// through sendOK.
		factory.SetOnResultListener(new OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				BaseInfo dataFromNet = (BaseInfo) resultData;
				if (dataFromNet == null) {// 网络异常
					ToastUtil.showToast(SendLive2ServicerActivity.this, "发送失败,请稍后重试...", Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					sendOK();
				} else {// 错误
					ToastUtil.showToast(SendLive2ServicerActivity.this, "发送失败,请稍后重试...", Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				ToastUtil.showToast(SendLive2ServicerActivity.this, "网络超时,请稍后重试...", Toast.LENGTH_SHORT);
				ProgressDialogUtil.dismissDialog();
				return 0;
			}
		}, 30000);
	}
	private void sendOK(){
		// Raises the shared LiveActivity.isHaveNewLive flag before closing; nothing else here
		// passes the result back.
		LiveActivity.isHaveNewLive = true;
		ProgressDialogUtil.dismissDialog();
		ToastUtil.showToast(this, "发送成功", Toast.LENGTH_SHORT);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap decoded in onCreate is recycled; it is null when BitmapFactory could not
		// decode the file.
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
}
