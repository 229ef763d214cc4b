/*
 * Shows a grid of live photos for the city in WeatherActivity.cityName. onResume fetches the list
 * only while the static isHaveNewLive flag is true and clears the flag once the request is sent,
 * so coming back to the screen keeps the existing grid. Pull-to-refresh fetches again regardless
 * of the flag. The response has entries without a photo removed and goes to setContent, which
 * switches between the grid and the failure view and may ask the user once per fetch to upload a
 * first photo. Tapping a cell opens the detail screen, and the title bar buttons open the user
 * center and the capture screen.
 */
package com.prisatix.clockweather.application.activity.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.live.adapter.LiveAdapter;
import com.prisatix.clockweather.application.activity.live.user.UserCenterActivity;
import com.prisatix.clockweather.application.activity.weather.WeatherActivity;
import com.prisatix.clockweather.bean.LivesListInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final int RESULTCODE = 74671;
	/**
	 * Static references to the two first-run tip overlays. onDestroy sets them back to null.
	 */
	public static LinearLayout tips1;
	public static LinearLayout tips2;
	public static boolean isToastShow = true;
	/**
	 * Static and shared by every instance. onCreate sets it to true so that a newly created screen
	 * always loads once.
	 */
	public static boolean isHaveNewLive = true;//是否有最新的实况
	private LiveAdapter adapter;
	private GridView gridView;
	private LoadingDataLinearLayout load;
	private LoadDataFailLinearLayout load_fail;
	private SwipeRefreshLayout swipeRefreshLayout;
	CommonTitleView commonTitleView;

	Intent intent2takephoto;//进入拍照界面
	Intent intent2Usercenter;//进入用户中心界面
	Intent detail;
	private int columnWidth = 0;
	/**
	 * Reset to true with each onResume fetch and set to false once the dialog is shown.
	 * Pull-to-refresh does not reset it, so refreshes cannot bring the prompt back.
	 */
	private boolean showUploadPrompt=true;//是否弹出实况上传提示窗口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		isHaveNewLive = true;
		detail=new Intent();
		initView();
		showTips();

	}

	/**
	 * 显示提醒
	 */
	private void showTips() {

		// The default of 1 means the tips show until the second tip is tapped and 2 is written.
		// The read and the write must use the same "frist_live" key.
		int firstInLive = (Integer) SettingManager.getInstance(this)
				.readSetting("frist_live", 1);
		if (firstInLive == 1) {
			tips1 = (LinearLayout) findViewById(R.id.activity_live_tips1);
			tips2 = (LinearLayout) findViewById(R.id.activity_live_tips2);
			tips1.setVisibility(View.VISIBLE);
			tips1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tips1.setVisibility(View.GONE);
					// The tips are stepped through in order: tapping the first tip swaps it for
					// the second.
					tips2.setVisibility(View.VISIBLE);
				}
			});
			tips2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tips2.setVisibility(View.GONE);
					//保存状态
					SettingManager.getInstance(LiveActivity.this).writeSetting("frist_live", 2);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.activeTab = 2;
		// When the flag is false the current grid is kept and the title is not updated to a new
		// city name.
		if (isHaveNewLive) {
			commonTitleView.setTitleContent(WeatherActivity.cityName);
			if (NetUtil.isNetConnected(this)) {
				load_fail.setVisibility(View.GONE);
				swipeRefreshLayout.setVisibility(View.GONE);
				load.setVisibility(View.VISIBLE);
				getCityLivesListRequest(RequestName.LIVESLIST, WeatherActivity.cityName);
				// The flag is cleared only when a request is actually sent. Offline it stays true,
				// so the next onResume tries again.
				isHaveNewLive = false;
				showUploadPrompt=true;
			} else {
				load.setVisibility(View.GONE);
				swipeRefreshLayout.setVisibility(View.GONE);
				load_fail.setVisibility(View.VISIBLE);
				// The offline failure view shows its button, unlike the request-failure view in
				// setContent.
				load_fail.setButtonVisibility(true);
			}
		}
	}

	/**
	 * 获取服务器返回的所有数据
	 */

	private void getCityLivesListRequest(String action, String cityName) {
		// 包装提交的参数
		ParamUp requestParamUp = new ParamUp();
		// 设置请求参数
		requestParamUp.requestType = 1;
		// 设置请求的参数列表
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("city", cityName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The city name is posted as the "city" parameter, even when it is null.
		requestParamUp.postRequestParams = params;
		// 请求工厂--->发送请求，获取数据
		RequestFactory<Object> factory = new RequestFactory<Object>(this);
		factory.request(action, requestParamUp, LivesListInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				LivesListInfo dataFromNet = (LivesListInfo) resultData;
				if (dataFromNet == null) {
					// A null result, an unsuccessful status and a timeout all reach
					// setContent(null), which shows the failure view.
					setContent(null);
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					// Entries are removed in place while the loop walks by index, and i--
					// re-checks the slot the next entry shifted into. For [A, "", "", B], index 1
					// is removed twice before B is reached.
					for (int i = 0; i < dataFromNet.data.size(); i++) {
						LivesListInfo.Data data = dataFromNet.data.get(i);
						if (data.photo == null || data.photo.equals("")) {
							dataFromNet.data.remove(i);
							i--;
						}
					}
					setContent(dataFromNet.data);
				} else {
					setContent(null);
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				setContent(null);
				return 0;
			}
		}, 30 * 1000);
	}

	/**
	 * 设置新数据
	 * 
	 * @param list
	 */
	private void setContent(List<LivesListInfo.Data> list) {
		load.setVisibility(View.GONE);
		// Stops the pull-to-refresh spinner on both success and failure, whichever path started
		// the request.
		swipeRefreshLayout.setRefreshing(false);
		if (list != null && list.size() != 0) {
			load_fail.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			adapter.setLives(list);
			adapter.update();
			//type=2时提示用户上传本城市实况
			if (list.get(0).livetype==2&&showUploadPrompt) {
				showDialogforfirstlive();
			}
		} else {
			swipeRefreshLayout.setVisibility(View.GONE);
			load_fail.setVisibility(View.VISIBLE);
			// The failure view hides its button here, unlike the offline path in onResume.
			load_fail.setButtonVisibility(false);
		}
	}

	/**
	 * 初始化控件等值
	 */
	public void initView() {	
		// 标题栏
		commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		// 用户中心
		commonTitleView.initLeftButton(this, R.drawable.live_user_btn_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(LiveActivity.this, "7");
						if (intent2Usercenter==null) {
							intent2Usercenter=new Intent(LiveActivity.this,UserCenterActivity.class);
						}
						startActivity(intent2Usercenter);
						
					}
				});
		// 拍摄
		commonTitleView.initRightButton(this,
				R.drawable.live_takephoto_selector, new BtnTakePhotoListener());
		// 加载
		load = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
		// 无法获取数据的view
		load_fail = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);
		// 下拉刷新
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ac_live_refreshlayout);
		// 展现实况图片列表
		gridView = (GridView) findViewById(R.id.ac_live_gridView);
		// 获取屏幕的宽度
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// gridView的每一列的宽度比屏幕宽度的三分之一大一点点
		columnWidth = width / 3 + 50;

		adapter = new LiveAdapter(this, columnWidth);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh uses the current cityName and leaves isHaveNewLive and
				// showUploadPrompt unchanged.
				getCityLivesListRequest(RequestName.LIVESLIST, WeatherActivity.cityName);
			}

		});
		swipeRefreshLayout.setColorScheme(R.color.live_refresh_color2,
				R.color.live_refresh_color1, R.color.live_refresh_color3,
				R.color.live_refresh_color4);
	}
	/**
	 * 本城市还没有实况时，提示用户拍摄上传
	 */
	private void showDialogforfirstlive(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		// The dialog message includes the current city name.
		builder.setMessage("亲，" + WeatherActivity.cityName+"实景还没人上传哦，沙发等你来抢！");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (intent2takephoto == null) {
							intent2takephoto = new Intent();
							intent2takephoto.setClass(LiveActivity.this,
									LiveChoicePhotoActivity.class);
						}
						startActivity(intent2takephoto);
					}
				});
		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		// Cleared after the dialog is shown, so later results of the same fetch cycle do not show
		// it again.
		showUploadPrompt=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume sets 2 and onPause sets -1, so MainActivity.activeTab is 2 only while this
		// screen is in front.
		MainActivity.activeTab = -1;
		// The image memory cache is cleared on every pause, not only when the screen is destroyed.
		BitmapUtil.getImageLoader().clearMemoryCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the static views here stops them outliving this activity.
		tips1 = null;
		tips2 = null;
	}

	/**
	 * 获取短地址
	 * 
	 * @param address
	 * @return
	 */
	public static String getShortAddress(String address) {
		// Shortens an address only if it contains the city name and is not equal to it. With city
		// "X", "X市Y区" keeps the text after the last "市", which is "Y区". "XYZ" splits on the city
		// name and keeps "YZ". All other input, including null, is returned unchanged.
		if (address != null && !address.equals(WeatherActivity.cityName)
				&& address.contains(WeatherActivity.cityName)) {
			if (address.contains("市")) {
				int lastIndexof = address.lastIndexOf("市");
				address = address.substring(lastIndexof + 1);
			} else {
				// split treats cityName as a regular expression, and the limit of -1 keeps
				// trailing empty parts.
				address = address.split(WeatherActivity.cityName, -1)[1];
			}
		}
		return address;
	}

	/**
	 * 实况详情
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(this, "9");
		LivesListInfo.Data data = (LivesListInfo.Data) adapter.getItem(position);
		if (data != null) {
			detail.setClass(this, LiveDetialsActivity.class);
			// Only the entry's id is sent, under the "liveid" key. The detail screen receives no
			// other entry data.
			detail.putExtra("liveid", data.id);
			startActivity(detail);
		}
	}

	/**
	 * Builds the capture intent lazily and shares it with the upload dialog's OK button, so both
	 * open the same screen.
	 */
	class BtnTakePhotoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(LiveActivity.this, "8");
			if (intent2takephoto == null) {
				intent2takephoto = new Intent();
				intent2takephoto.setClass(LiveActivity.this,
						LiveChoicePhotoActivity.class);
			}
			startActivity(intent2takephoto);
		}

	}

}
