/*
 * Screen that fetches a list of comments from the server, shows them as rows, and lets the user
 * post a new comment of up to 100 characters. Three panels share one area: loading, failure and
 * content. onCreate shows one of them based on connectivity, and every outcome of the list request
 * ends in setCriticismContent, which hides loading and shows either failure or content. Posting
 * opens a progress dialog and sends the uid and the text. On success it clears the input and
 * requests the list again; on failure or timeout it shows a toast and closes the dialog.
 */
package com.prisatix.clockweather.application.activity.life.game;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.BaseInfo;
import com.prisatix.clockweather.bean.CriticismListInfo;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.life.game.GameCriticismItem;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameCriticismActivity extends BaseActivity {

	/**
	 * content, fail and loading overlap in one area, and each state change sets visibility on them
	 * so that only one shows.
	 */
	private FrameLayout content;
	private LoadDataFailLinearLayout fail;
	private LoadingDataLinearLayout loading;
	private LinearLayout linearLayout;
	
	private EditText editText;
	/**
	 * The largest length accepted when sending: text of 100 characters is posted, 101 is refused
	 * with a toast.
	 */
	private final int EDITTEXTLEN = 100;
	
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_criticism);
		initView();
		
		// With no network, no request is made and the failure panel shows with its button. A
		// failed or empty load later shows the same panel with the button hidden.
		if (NetUtil.isNetConnected(this)) {
			fail.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			getcriticismlistRequest(RequestName.GAMECRITICISMLIST);
		} else {
			content.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			fail.setVisibility(View.VISIBLE);
			fail.setButtonVisibility(true);
		}
	}

	/**
	 * 加载评论内容
	 * 
	 * @param criticismlist 请求地址
	 */
	private void getcriticismlistRequest(String action) {
		ParamUp requestParamUp = new ParamUp();
		requestParamUp.requestType = 1;
		RequestFactory<CriticismListInfo> factory = new RequestFactory<CriticismListInfo>(this);
		factory.request(action, requestParamUp, CriticismListInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {
			
			@Override
			public int OnResultHandle(Object resultData) {
				CriticismListInfo dataFromNet = (CriticismListInfo) resultData;
				// A null result returns -1 and the other cases return 0. Every branch still calls
				// setCriticismContent, so the loading panel is always taken down.
				if (dataFromNet == null) {
					setCriticismContent(null);
					return -1;
				} else if(dataFromNet.status == RespondType.SUCCESS){
					setCriticismContent(dataFromNet);
				} else {
					setCriticismContent(null);
				}
				return 0;
			}
		});
		// A timeout, given 30000 as its limit, is treated like a failed load and shows the failure
		// panel.
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			
			@Override
			public int OnTimeoutHandle() {
				setCriticismContent(null);
				return 0;
			}
		}, 30000);
	}
	
	/**
	 * A null info object, a null list and an empty list all lead to the same failure panel. Only a
	 * non-empty list builds rows.
	 */
	private void setCriticismContent(CriticismListInfo criticismlistinfo) {
		loading.setVisibility(View.GONE);
		//判断评论列表信息是否存在
		if(criticismlistinfo == null || criticismlistinfo.data == null || criticismlistinfo.data.size() == 0){
			content.setVisibility(View.GONE);
			fail.setVisibility(View.VISIBLE);
			fail.setButtonVisibility(false);
			return;
		}
		fail.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		// Old rows are cleared first, so the reload after a successful post replaces the list
		// instead of appending a second copy.
		linearLayout.removeAllViews();
		for (int i = 0; i < criticismlistinfo.data.size(); i++) {
			GameCriticismItem listItem = new GameCriticismItem(this,criticismlistinfo.data.get(i));
			linearLayout.addView(listItem);
		}
	}
	
	@Override
	public void initView() {
		CommonTitleView mCommonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		mCommonTitleView
				.setBackgroundResource(R.drawable.title_bg_weather);
		mCommonTitleView.setTitleContent(getString(R.string.game_criticism));
		mCommonTitleView.initBackButton(this);
		
		content = (FrameLayout) findViewById(R.id.game_criticism_content);
		fail = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);
		loading = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
		linearLayout = (LinearLayout) findViewById(R.id.game_criticism_linear);
		
		findViewById(R.id.criticism_linearlayout).setBackgroundColor(this.getResources().getColor(R.color.g_pintu_dialog_msg_bg));
		editText = (EditText) findViewById(R.id.criticism_editText);
		editText.setBackgroundResource(R.drawable.g_pintu_criticism_ev_bg);
		editText.setTextColor(this.getResources().getColor(R.color.white));
		editText.setHintTextColor(this.getResources().getColor(R.color.g_pintu_dialog_font));
		editText.setPadding(20, 5, 20, 5);
		button = (Button) findViewById(R.id.criticism_send_btn);
		// The label is emptied so that only the send selector drawable marks the button.
		button.setText("");
		button.setBackgroundResource(R.drawable.g_pintu_btn_send_seletor);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String editcontent = editText.getText().toString();
				// Only the completely empty string is refused; text made only of spaces, for
				// example "  " with length 2, passes and is sent.
				if(editcontent == null || editcontent.equals("")){
					ToastUtil.showToast(GameCriticismActivity.this, "请输入内容!!!", Toast.LENGTH_SHORT);
					return;
				}
				// length() counts UTF-16 chars, so a character outside the Basic Multilingual
				// Plane counts as two toward the 100 limit.
				if(editcontent.length() > EDITTEXTLEN){
					ToastUtil.showToast(GameCriticismActivity.this, "内容超过"+EDITTEXTLEN+"个字!", Toast.LENGTH_SHORT);
					return;
					}
				//发送评论内容
				sendCriticism(RequestName.POSTGAMECRITICISM,editcontent);
			}
		});
	}
	
	private void sendCriticism(String action,String content) {
		// The dialog opened here is closed on each outcome: null result, non-success status,
		// timeout, success through sendOK, or onDestroy.
		ProgressDialogUtil.showDialog(this, "发送中...");
		ParamUp requestParamUp = new ParamUp();
		requestParamUp.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// If getUid throws, the exception is printed and neither pair is added, because the
		// content pair comes after the uid pair.
		try {
			params.add(new BasicNameValuePair("uid", UserAccount.getInstance().getUid()));
			params.add(new BasicNameValuePair("content", content));
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParamUp.postRequestParams = params;
		RequestFactory<BaseInfo> factory = new RequestFactory<BaseInfo>(this);
		factory.request(action, requestParamUp, BaseInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {
			
			@Override
			public int OnResultHandle(Object resultData) {
				BaseInfo dataFromNet = (BaseInfo) resultData;
				if (dataFromNet == null) {
					ToastUtil.showToast(GameCriticismActivity.this, "发送失败,请稍后重试...", Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
					return -1;
				} else if(dataFromNet.status == RespondType.SUCCESS){
					sendOK();
				} else {
					ToastUtil.showToast(GameCriticismActivity.this, "发送失败,请稍后重试...", Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			
			@Override
			public int OnTimeoutHandle() {
				ToastUtil.showToast(GameCriticismActivity.this, "网络超时,请稍后重试...", Toast.LENGTH_SHORT);
				ProgressDialogUtil.dismissDialog();
				return 0;
			}
		}, 30000);
	}
	
	/**
	 * After a successful post the input is cleared and the whole list is fetched again, so the new
	 * comment appears only once the server returns it.
	 */
	private void sendOK() {
		ProgressDialogUtil.dismissDialog();
		ToastUtil.showToast(GameCriticismActivity.this, "评论成功", Toast.LENGTH_SHORT);
		editText.setText("");
		getcriticismlistRequest(RequestName.GAMECRITICISMLIST);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog left open when the screen is destroyed while a post is still
		// waiting for its answer.
		ProgressDialogUtil.dismissDialog();
	}
}
