/*
 * Shows one live post, fetched by the id in the "liveid" extra, then its comments, and lets the
 * user post a comment. onCreate checks connectivity and starts the details request. Every outcome
 * of that request ends in setContent, which either shows the failure view or fills the screen and
 * chains the comment-list request. setCriticismContent renders that list. Posting goes through
 * SendBtnClickListener and sendCriticism; on success sendOK clears the input and fetches the list
 * again. Both read the post id from detailsInfo, so the details must have loaded first.
 */
package com.prisatix.clockweather.application.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.BaseInfo;
import com.prisatix.clockweather.bean.CriticismListInfo;
import com.prisatix.clockweather.bean.LiveDetailsInfo;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.http.manager.RequestFactory.OnResultListener;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.live.CriticismListItem;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveDetialsActivity extends BaseActivity{

	/**
	 * Set only by a successful details response; null means not loaded or failed, which setContent
	 * shows as the failure view. The photo click, sendCriticism and sendOK read its photo and id.
	 */
	public LiveDetailsInfo detailsInfo;
	private LoadingDataLinearLayout load;
	private LoadDataFailLinearLayout load_fail;
	public FrameLayout contentLinear;
	private TextView content;
	private ImageView useravatar;
	private TextView nick;
	private TextView address;
	private TextView livetime;
	private TextView criticismnum;
	public LinearLayout linearLayout;
	EditText editText;
	private Button send;
	private ImageView photo;
	
	/**
	 * Post id from the intent, sent as the "id" parameter of the details request.
	 */
	public String liveid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livedetails);
		
		liveid = getIntent().getStringExtra("liveid");
		
		initView();
		
		// Offline, no request is made and the failure view keeps its button visible; a failed
		// request later hides that button instead.
		if(NetUtil.isNetConnected(this)){
			load_fail.setVisibility(View.GONE);
			contentLinear.setVisibility(View.GONE);
			load.setVisibility(View.VISIBLE);
			getLiveDetailsRequest(RequestName.LIVESDETAILS, liveid);
		}else{
			load.setVisibility(View.GONE);
			contentLinear.setVisibility(View.GONE);
			load_fail.setVisibility(View.VISIBLE);
			load_fail.setButtonVisibility(true);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that a pending comment post may have left open.
		ProgressDialogUtil.dismissDialog();
		detailsInfo = null;
		System.gc();
	}
	private void getLiveDetailsRequest(String action,String liveId){
		// Cleared first so that every failure path, which calls setContent without storing a
		// result, is shown as the failure view rather than earlier data.
		detailsInfo = null;
		ParamUp requestParamUp = new ParamUp();
		// 网络请求类型
		requestParamUp.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {
			params.add(new BasicNameValuePair("id", liveId));
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestParamUp.postRequestParams = params;

		// 请求处理类
		RequestFactory<LiveDetailsInfo> factory = new RequestFactory<LiveDetailsInfo>(
				this);
		factory.request(action, requestParamUp, LiveDetailsInfo.class);
		// A null result, an error status and the timeout below all end in setContent; only the
		// success branch stores the result first.
		factory.SetOnResultListener(new OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				LiveDetailsInfo dataFromNet = (LiveDetailsInfo) resultData;
				if (dataFromNet == null) {// 网络异常
					setContent();
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					detailsInfo = dataFromNet;
					setContent();
				} else {// 错误
					setContent();
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				setContent();
				return 0;
			}
		}, 30000);
	}
	private void setContent() {
		load.setVisibility(View.GONE);
		// Null here covers the network error, error status and timeout cases; the failure view's
		// button stays hidden on this path.
		if(detailsInfo == null){
			contentLinear.setVisibility(View.GONE);
			load_fail.setVisibility(View.VISIBLE);
			load_fail.setButtonVisibility(false);
		}else{
			load_fail.setVisibility(View.GONE);
			contentLinear.setVisibility(View.VISIBLE);
			if(detailsInfo.content == null || detailsInfo.content.equals("")){
				content.setVisibility(View.GONE);
			}else{
				content.setVisibility(View.VISIBLE);
				content.setText(detailsInfo.content);
			}
			// An empty avatar URL leaves the view as laid out; otherwise the URL is passed to the
			// download together with R.drawable.avatar_default.
			if(detailsInfo.avatar != null && !detailsInfo.avatar.equals("")){
				BitmapUtil.downloadImage(useravatar, detailsInfo.avatar, R.drawable.avatar_default);
			}
			// A missing or empty nick falls back to the fixed anonymous label.
			if(detailsInfo.nick == null || detailsInfo.nick.equals("")){
				nick.setText("匿名网友");
			}else{
				nick.setText(detailsInfo.nick);
			}
			address.setText(LiveActivity.getShortAddress(detailsInfo.address));
			livetime.setText(DateTimeUtil.getSystemDateTime("yyyy-MM-dd kk:mm", detailsInfo.createtime)+"   来自"+getString(R.string.app_name)+"客户端");
			BitmapUtil.downloadImage(photo, detailsInfo.photo);
			// The comment list is requested only after the details have loaded, using
			// detailsInfo.id rather than the intent's liveid.
			ProgressDialogUtil.dismissDialog();
			//加载评论列表
			getcriticismlistRequest(RequestName.CRITICISMLIST, detailsInfo.id);
		}
		
	}
	/**
	 * Fetches the comments for a post id; a null result, an error status and a timeout each reach
	 * setCriticismContent with null.
	 */
	private void getcriticismlistRequest(String action,String id){
		ParamUp requestParamUp = new ParamUp();
		// 网络请求类型
		requestParamUp.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {
			params.add(new BasicNameValuePair("id", id));
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestParamUp.postRequestParams = params;

		// 请求处理类
		RequestFactory<CriticismListInfo> factory = new RequestFactory<CriticismListInfo>(
				this);
		factory.request(action, requestParamUp, CriticismListInfo.class);
		factory.SetOnResultListener(new OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				CriticismListInfo dataFromNet = (CriticismListInfo) resultData;
				if (dataFromNet == null) {// 网络异常
					setCriticismContent(null);
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					setCriticismContent(dataFromNet);
				} else {// 错误
					setCriticismContent(null);
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				setCriticismContent(null);
				return 0;
			}
		}, 30000);
		
	}
	private void setCriticismContent(CriticismListInfo dataFromNet){
		// Null, a null data list and an empty list all show a count of 0; only a non-empty result
		// clears and rebuilds the list container.
		if(dataFromNet == null || dataFromNet.data == null || dataFromNet.data.size() == 0){
			criticismnum.setText("评论: 0");
		}else{
			int size = dataFromNet.data.size();
			criticismnum.setText("评论: "+size);
			// Cleared so a refetch after posting replaces the list instead of appending. For three
			// comments the count reads "评论: 3" and three CriticismListItem views are added in list
			// order.
			linearLayout.removeAllViews();
			for(int i = 0; i < size;i++){
				CriticismListItem listItem = new CriticismListItem(this, dataFromNet.data.get(i));
				linearLayout.addView(listItem);
			}
		}
	}
	@Override
	public void initView() {
		CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		commonTitleView.setTitleContent("实景正文");
		
		commonTitleView.initBackButton(this);
		
		load = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
		load_fail = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);
		
		contentLinear = (FrameLayout) findViewById(R.id.live_detail_loading_linearlayout);
		
		content = (TextView) findViewById(R.id.live_details_content);
		
		useravatar = (ImageView) findViewById(R.id.live_detail_useravatar);
		nick = (TextView) findViewById(R.id.live_detail_usernick);
		address = (TextView) findViewById(R.id.live_detail_useraddress);
		livetime = (TextView) findViewById(R.id.live_details_tv_livetime);
		
		photo = (ImageView) findViewById(R.id.live_details_photo);
		// Opens LivePtotoActivity, passing detailsInfo.photo as the "photourl" extra that activity
		// reads.
		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveDetialsActivity.this, LivePtotoActivity.class);
				intent.putExtra("photourl", detailsInfo.photo);
				startActivity(intent);
			}
		});
		criticismnum = (TextView) findViewById(R.id.live_details_tv_criticismnum);
		findViewById(R.id.criticism_linearlayout).setBackgroundColor(getResources().getColor(R.color.more_item_press));
		//评论
		editText = (EditText) findViewById(R.id.criticism_editText);
		linearLayout = (LinearLayout) findViewById(R.id.live_details_criticismlist_linear);
		send = (Button) findViewById(R.id.criticism_send_btn);
		send.setOnClickListener(new SendBtnClickListener());
	}
	class SendBtnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			String content = editText.getText().toString();
			// Only an exactly empty string is rejected; text made only of spaces is still sent.
			if(content == null || content.equals("")){
				ToastUtil.showToast(LiveDetialsActivity.this, "请输入内容!!!", Toast.LENGTH_SHORT);
			}else{
				sendCriticism(RequestName.POSTCRITICISM, content);
			}
		}
	}
	/**
	 * Posts the post id, the current user's uid and the text. The progress dialog shown first is
	 * dismissed on every outcome: directly on null, error status and timeout, and through sendOK
	 * on success.
	 */
	private void sendCriticism(String action,String content){
		ProgressDialogUtil.showDialog(this, "发送中...");
		
		ParamUp requestParamUp = new ParamUp();
		// 网络请求类型
		requestParamUp.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// An exception while building the parameters is only logged; the request is still sent
		// with whatever was added.
		try {
			params.add(new BasicNameValuePair("id", detailsInfo.id));
			params.add(new BasicNameValuePair("uid", UserAccount.getInstance().getUid()));
			params.add(new BasicNameValuePair("content", content));
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestParamUp.postRequestParams = params;

		// 请求处理类
		RequestFactory<BaseInfo> factory = new RequestFactory<BaseInfo>(
				this);
		factory.request(action, requestParamUp, BaseInfo.class);
		factory.SetOnResultListener(new OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				BaseInfo dataFromNet = (BaseInfo) resultData;
				if (dataFromNet == null) {// 网络异常
					ToastUtil.showToast(LiveDetialsActivity.this, "发送失败,请稍后重试...", Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					sendOK();
				} else {// 错误
					ToastUtil.showToast(LiveDetialsActivity.this, "发送失败,请稍后重试...", Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				ToastUtil.showToast(LiveDetialsActivity.this, "网络超时,请稍后重试...", Toast.LENGTH_SHORT);
				ProgressDialogUtil.dismissDialog();
				return 0;
			}
		}, 30000);
		
	}
	/**
	 * Clears the input and requests the comment list again, so the new comment and the updated
	 * count appear.
	 */
	private void sendOK(){
		ProgressDialogUtil.dismissDialog();
		ToastUtil.showToast(this, "评论成功", Toast.LENGTH_SHORT);
		editText.setText("");
		//更新评论列表
		getcriticismlistRequest(RequestName.CRITICISMLIST, detailsInfo.id);
	}
}
