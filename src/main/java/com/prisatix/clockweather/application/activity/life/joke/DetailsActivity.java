/*
 * Shows one joke or one advert entry in detail. onCreate reads "id" and "jokeid" from the intent
 * and, when online, picks the request by id. getJokeDetailRequest posts the joke id, while
 * getAdDetailRequest sends no parameters. Both route their result and their 30-second timeout into
 * a setter that fills the title, time, HTML content and image, or switches to the failure view.
 * loadSuccess and loadFail each set all three of the loading, failure and content views, so every
 * finished request leaves exactly one of them showing.
 */
package com.prisatix.clockweather.application.activity.life.joke;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.JokeAdDetilInfo;
import com.prisatix.clockweather.bean.JokeDetailsInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.MyScrollView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetailsActivity extends BaseActivity {

	// 加载数据中
	private LoadingDataLinearLayout loadingDataLinearLayout;
	// 加载失败
	private LoadDataFailLinearLayout failLinearLayout;

	private MyScrollView myScrollView;
	private TextView title;
	private TextView time;
	private TextView content;
	private ImageView img;
	/**
	 * Static, so each new instance overwrites the values of the last opened item.
	 */
	public static String jokeid;
	public static int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// A missing extra gives -1, which takes the joke path; only an id of exactly 0 requests
		// the advert detail.
		id = getIntent().getIntExtra("id", -1);
		jokeid = getIntent().getStringExtra("jokeid");
		initView();

		if (NetUtil.isNetConnected(this)) {
			loadingDataLinearLayout.setVisibility(View.VISIBLE);

			if (id == 0) {
				getAdDetailRequest(RequestName.JOKEADDEIL);
			} else {
				getJokeDetailRequest(RequestName.JOKEDETAILS, jokeid);
			}

		} else {
			failLinearLayout.setVisibility(View.VISIBLE);
			// Offline, the failure view keeps its button visible, while loadFail hides it after a
			// failed load.
			failLinearLayout.setButtonVisibility(true);
		}
	}

	private void getJokeDetailRequest(String action,final String jokeid)
	{
		
		 ParamUp requestParamUp = new ParamUp();
	     requestParamUp.requestType = 1;
	     List<NameValuePair> params = new ArrayList<NameValuePair>();
		   try
	        {
			 // The value comes from the "jokeid" extra and is posted under the key "id".
			 params.add(new BasicNameValuePair("id", jokeid));
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        requestParamUp.postRequestParams = params;
	    
	        RequestFactory<JokeDetailsInfo> factory = new  RequestFactory<JokeDetailsInfo>(this);
	        factory.request(action, requestParamUp, JokeDetailsInfo.class);
	        factory.SetOnResultListener(new RequestFactory.OnResultListener()
	        {
	            @Override
	            public int OnResultHandle(Object resultData)
	            {
	                int result = -1;
	                JokeDetailsInfo dataFromNet = (JokeDetailsInfo)resultData;
	              
	                // 数据解析错误
	                if (dataFromNet == null)
	                {
	                    setjokeContent(null);
	                    // A parse failure returns -1; any parsed response returns 0, and a
	                    // non-SUCCESS status is still routed to the failure view.
	                    result =-1;
	                }
	                else
	                {
	                    // 加载成功
	                    if (dataFromNet.status == RespondType.SUCCESS)
	                    {
	                     
	                    	setjokeContent(dataFromNet);
	                    }
	                    else
	                    {
	                    
	                    	setjokeContent(null);	                    	
	                    }
	                    result =0;
	                }
	                return result;
	            }
	        });
	        // After 30 * 1000 ms without a result, the same failure path runs.
	        factory.SetOnTimeoutListener(new HttpTimeoutListener()
	        {

	            @Override
	            public int OnTimeoutHandle()
	            {           	
	            	setjokeContent(null);
	                return 0;
	            }
	        }, 30 * 1000);
		
	}
	private void setjokeContent(JokeDetailsInfo dataFromNet){
		
		 if(dataFromNet != null)
		 {
			 // A successful status with no data body still counts as a failure.
			 if(dataFromNet.data!=null)
			 {
				 loadSuccess();
				 title.setText(dataFromNet.data.title);
				 // The timestamp is formatted by DateTimeUtil with the pattern "yyyy-MM-dd kk:mm";
				 // the joke view shows updatetime, while the advert view shows createtime.
				 time.setText(DateTimeUtil.getSystemDateTime("yyyy-MM-dd kk:mm", dataFromNet.data.updatetime));
				 // Null or empty content leaves the text view as it was; non-empty content is
				 // parsed as HTML, so its tags render as formatting.
				 if(dataFromNet.data.content != null && !dataFromNet.data.content.equals("")){
			        content.setText(Html.fromHtml(dataFromNet.data.content));
				 }
	      
	            // The logo is loaded into the image view on every successful response.
	            BitmapUtil.downloadImage(img, dataFromNet.data.logo);
			 }else{
				 loadFail();
			 }		 
		 }else{
			 loadFail();
		 }
		
	}
	private void loadFail(){
		
		loadingDataLinearLayout.setVisibility(View.GONE);
		myScrollView.setVisibility(View.GONE);
		failLinearLayout.setVisibility(View.VISIBLE);
		failLinearLayout.setButtonVisibility(false);
		
	}
	private void loadSuccess(){
		loadingDataLinearLayout.setVisibility(View.GONE);
		failLinearLayout.setVisibility(View.GONE);
		myScrollView.setVisibility(View.VISIBLE);
	}
	private void getAdDetailRequest(String action)
	{
		
		 ParamUp requestParamUp = new ParamUp();
	     // Uses request type 1 as the joke request does, but sets no post parameters, so the
	     // advert detail is requested without any id.
	     requestParamUp.requestType = 1;
	  
	    
	        RequestFactory<JokeAdDetilInfo> factory = new  RequestFactory<JokeAdDetilInfo>(this);
	        factory.request(action, requestParamUp, JokeAdDetilInfo.class);
	        factory.SetOnResultListener(new RequestFactory.OnResultListener()
	        {
	            @Override
	            public int OnResultHandle(Object resultData)
	            {
	                int result = -1;
	                JokeAdDetilInfo dataFromNet = (JokeAdDetilInfo)resultData;
	              
	                // 数据解析错误
	                if (dataFromNet == null)
	                {
	                    setadcontent(null);
	                    result =-1;
	                }
	                else
	                {
	                    // 加载成功
	                    if (dataFromNet.status == RespondType.SUCCESS)
	                    {
	                    	setadcontent(dataFromNet);
	                    }
	                    else
	                    {
	                    	setadcontent(null);     	                    	
	                    }
	                    result =0;
	                }
	                return result;
	            }
	        });
	        factory.SetOnTimeoutListener(new HttpTimeoutListener()
	        {

	            @Override
	            public int OnTimeoutHandle()
	            {           	
	            	setadcontent(null);
	                return 0;
	            }
	        }, 30 * 1000);
		
	}
	/**
	 * Mirrors setjokeContent field by field, except the time, which comes from createtime.
	 */
	private void setadcontent(JokeAdDetilInfo dataFromNet){
		
		 if(dataFromNet != null)
		 {
			 if(dataFromNet.data!=null)
			 {
				 loadSuccess();
				 title.setText(dataFromNet.data.title);
				 time.setText(DateTimeUtil.getSystemDateTime("yyyy-MM-dd kk:mm", dataFromNet.data.createtime));
				 if(dataFromNet.data.content != null && !dataFromNet.data.content.equals("")){
			        content.setText(Html.fromHtml(dataFromNet.data.content));
				 }
	      
	            BitmapUtil.downloadImage(img, dataFromNet.data.logo);
			 }else{
				 loadFail();
			 }		 
		 }else{
			 loadFail();
		 }
		
	}

	@Override
	public void initView() {
		final CommonTitleView mCommonTitleView = (CommonTitleView) this
				.findViewById(R.id.titleRelativeView);
		mCommonTitleView.setTitleContent(getString(R.string.joke));
		mCommonTitleView.initBackButton(this);

		loadingDataLinearLayout = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
		failLinearLayout = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);
		myScrollView=(MyScrollView)findViewById(R.id.ac_jokedetail_myscrollview);
		
		title = (TextView) findViewById(R.id.textView_detail_title);
		time = (TextView) findViewById(R.id.textView_detail_time);
		content = (TextView) findViewById(R.id.textView_detail_content);
		img = (ImageView) findViewById(R.id.imageview_detail_img);
		ViewGroup.LayoutParams params=img.getLayoutParams();
		// The image height is taken from JokeListActivity's static height and written into the
		// existing layout params before the first layout.
		params.height=JokeListActivity.height;
	}

}
