/*
 * Shows a paged list of jokes below a header banner. onCreate picks the loading or the failure
 * view from the network state and, when online, requests the whole joke list once. The result is
 * kept in the static list, and addCurrentPageItems appends one page of 20 rows to mLayout, then
 * another page each time the scroll view reports reaching the bottom. A separate request fills the
 * header's title and image, and tapping the header opens the detail screen with id 0. loadFail and
 * loadSuccess decide which of the three views is visible.
 */
package com.prisatix.clockweather.application.activity.life.joke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.JokeAdInfo;
import com.prisatix.clockweather.bean.JokeListInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.life.JokeListItem;
import com.prisatix.clockweather.view.life.JokeScrollView;
import com.prisatix.threemobileweather.R;

import java.util.List;

public class JokeListActivity extends BaseActivity {

	private JokeScrollView jokeScrollView;
	private LoadingDataLinearLayout loadingDataLinearLayout;
	private LoadDataFailLinearLayout failLinearLayout;
	/**
	 * Rows appended per page: page n covers list indices n*20 up to, but not including, (n+1)*20.
	 */
	private static final int PAGECOUNT = 20;
	// 当前页
	private int currentPage = 0;
	/**
	 * Static, so the downloaded list is shared across instances. Each successful fetch replaces
	 * it.
	 */
	public static List<JokeListInfo.Data> list;
	private LinearLayout mLayout;
	// 详情页面
	public Intent intent;
	/**
	 * Set in initView to two thirds of the display width and kept static for other classes to
	 * read.
	 */
	public static int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangdenanren);
		intent = new Intent(this, DetailsActivity.class);
		initView();
		if (NetUtil.isNetConnected(this)) {
			jokeScrollView.setVisibility(View.GONE);
			failLinearLayout.setVisibility(View.GONE);
			loadingDataLinearLayout.setVisibility(View.VISIBLE);
			// Only the list is requested here, because initView has already sent the header banner
			// request.
			getJokesListRequest(RequestName.JOKES);
		} else {
			jokeScrollView.setVisibility(View.GONE);
			loadingDataLinearLayout.setVisibility(View.GONE);
			failLinearLayout.setVisibility(View.VISIBLE);
			// With no network the failure view shows its button. loadFail hides that button for
			// request failures.
			failLinearLayout.setButtonVisibility(true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.getImageLoader().clearMemoryCache();
	}

	/**
	 * 获取所有笑话
	 */
	private void getJokesListRequest(String action) {
		ParamUp requestParamUp = new ParamUp();
		requestParamUp.requestType = 1;
		// 请求工厂--->发送请求，获取数据
		RequestFactory<Object> factory = new RequestFactory<Object>(this);
		factory.request(action, requestParamUp, JokeListInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				JokeListInfo dataFromNet = (JokeListInfo) resultData;
				// A null result is handled like a failed status: the failure view is shown and no
				// rows are added.
				if (dataFromNet == null) {
					loadFail();
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					// The list is replaced, but currentPage is not reset, so rows start from the
					// current page (page 0 on the first load).
					list = dataFromNet.data;
					addCurrentPageItems();
				} else {
					loadFail();
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				// If no response arrives within 30 seconds, the failure view is shown.
				loadFail();
				return 0;
			}
		}, 30 * 1000);
	}

	/**
	 * 初始化控件和变量
	 */
	@Override
	public void initView() {
		// 标题栏设置
		CommonTitleView mCommonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		mCommonTitleView.setTitleContent(getString(R.string.joke));
		mCommonTitleView.initBackButton(this);
		// 正在加载的视图
		loadingDataLinearLayout = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
		// 无法获取数据的视图
		failLinearLayout = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);

		// 内容视图
		jokeScrollView = (JokeScrollView) findViewById(R.id.jokeScrollView);
		// 滑动到底部，加载更多
		jokeScrollView.setOnBorderListener(new JokeScrollView.OnBorderListener() {
			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// 加载下一页
				currentPage++;
				addCurrentPageItems();
			}
		});
		mLayout = (LinearLayout) findViewById(R.id.wangdenanren_linrar);

		View head = getLayoutInflater().inflate(
				R.layout.wangdenanren_header, null);
		ImageView img = (ImageView) head.findViewById(R.id.imageview_header_img);
		TextView title = (TextView) head.findViewById(R.id.textView_header_title);

		// The header views are passed in so the asynchronous ad response can fill them after this
		// method returns.
		getAdinfoRequest(RequestName.JOKEAD,img,title);
		ViewGroup.LayoutParams params = img.getLayoutParams();
		height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		// The image height is half the screen width. With a 1080 px width, height is 720 and the
		// image gets 540.
		params.height = height * 3 / 4;
		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same intent object is reused, so the "id" extra is overwritten on every tap.
				intent.putExtra("id", 0);
				startActivity(intent);
			}
		});
		// The header is added before any joke rows, so it stays at the top of mLayout.
		mLayout.addView(head);
		

	}

	private void addCurrentPageItems() {
		// A null or empty list is treated as a failure. This also applies when the user scrolls to
		// the bottom before any data has arrived.
		if (list != null && list.size() != 0) {
			loadSuccess();
			int jokeCount = list.size();
			// Both bounds apply. For currentPage 1 and 25 jokes, i runs from 20 to 24.
			for (int i = currentPage * PAGECOUNT; i < (currentPage + 1)
					* PAGECOUNT && i < jokeCount; i++) {
				JokeListItem jokeListItem = new JokeListItem(this, list.get(i));
				mLayout.addView(jokeListItem);
			}
		} else {
			loadFail();
		}
	}

	private void loadFail() {
		loadingDataLinearLayout.setVisibility(View.GONE);
		jokeScrollView.setVisibility(View.GONE);
		failLinearLayout.setVisibility(View.VISIBLE);
		// Failed requests show the failure view without its button. Only the offline case in
		// onCreate shows it.
		failLinearLayout.setButtonVisibility(false);
	}

	private void loadSuccess() {
		loadingDataLinearLayout.setVisibility(View.GONE);
		failLinearLayout.setVisibility(View.GONE);
		jokeScrollView.setVisibility(View.VISIBLE);
	}
	
	private void getAdinfoRequest(String action,final ImageView img,final TextView title) {
		ParamUp requestParamUp = new ParamUp();
		requestParamUp.requestType = 1;
		// 请求工厂--->发送请求，获取数据
		RequestFactory<Object> factory = new RequestFactory<Object>(this);
		factory.request(action, requestParamUp, JokeAdInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				JokeAdInfo dataFromNet = (JokeAdInfo) resultData;
				// A failed ad request leaves the header as inflated and does not touch the list
				// views.
				if (dataFromNet == null) {
					return -1;
				}
				if (dataFromNet.status == RespondType.SUCCESS) {
					// 标题
					title.setText(dataFromNet.data.title);
					// 加载图片
					BitmapUtil.downloadImage(img, dataFromNet.data.logo);
				}
				return 0;
			}
		});
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				// An ad timeout is ignored, so the joke list is not affected.
				return 0;
			}
		}, 30 * 1000);
	}
}
