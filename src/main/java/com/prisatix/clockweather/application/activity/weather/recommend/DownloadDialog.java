/*
 * Shows the details of one recommended app in a dialog and starts its download. showDialog opens
 * the dialog with a loading view and starts a background request keyed by the app id. The
 * request's result fills the summary and download url and enables the download button, or shows a
 * failure text instead. A download click hands a DownloadManagerInfo to DownloadApkUtil and closes
 * the dialog, but only while the static isDownload flag is true.
 */
package com.prisatix.clockweather.application.activity.weather.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.clockweather.bean.DownloadManagerInfo;
import com.prisatix.clockweather.bean.RecommendDetailInfo;
import com.prisatix.clockweather.bean.RecommendDetailInfo.Detail;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.utils.DownloadApkUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.MyScrollView;
import com.prisatix.threemobileweather.R;

import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class DownloadDialog extends Dialog
{
    private Activity activity;
    private Button cancel;
    private Button downloadapk;
    private TextView title;
    private TextView content;
    private MyScrollView myScrollView;
    /**
     * Stays null until a detail response carries a non-empty url; the download button is disabled
     * until then.
     */
    private String downloadurl;
    private DownloadManager downloadManager;
    /**
     * Static, so all dialogs share it; the constructor resets it to true, and a download click
     * only proceeds while it is true.
     */
    public static boolean isDownload = true;
    private String apktitle;
    private LoadingDataLinearLayout loadingDataLinearLayout;
    /**
     * The detail request appends a function id and fixed query parameters to this base.
     */
    private static String URL = "http://appstore.example:8090/market/cache/common?funid=";
    
    public DownloadDialog(Activity context, DownloadManager downloadManager) {
        super(context, R.style.downloaddialog);
        this.activity = context;
        this.downloadManager = downloadManager;
        isDownload = true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_downloadapk);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        setParams(lay);// 设置dialog属性
        setCanceledOnTouchOutside(true);// 点击dialog以外区域可取消
        initView();
    	
    }
    
    private void initView(){
    	
    	title = (TextView) findViewById(R.id.activity_life_downloadapk_title);
    	content = (TextView) findViewById(R.id.activity_life_downloadapk_content);
    	downloadapk = (Button) findViewById(R.id.activity_life_downloadapk_download);
    	myScrollView = (MyScrollView) findViewById(R.id.activity_life_downloadapk_content_scrollview);
    	loadingDataLinearLayout = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
    	downloadapk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the flag is false, nothing is queued and the user only gets a toast asking
				// them to wait.
				if(isDownload){
					MobclickAgent.onEvent(activity, "17"); // 用户主动点击下载多少次
					DownloadManagerInfo info = new DownloadManagerInfo();
					info.downloadurl = downloadurl;
					info.moduleType = 1;
					info.downloadManager = downloadManager;
					info.apktitle = apktitle;
					DownloadApkUtil.downloadApk(activity, info);
					// Dismissed right after the hand-off, so each dialog queues at most one
					// download.
					dismiss();
				}else{
					ToastUtil.showToast(activity, "请等待当前任务下载完成!", Toast.LENGTH_SHORT);
				}
			}
		});
    	cancel = (Button) findViewById(R.id.activity_life_downloadapk_cancle);
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
    }
    
    /**
     * The title is stored for the download request, while the body text and url arrive later from
     * getRecommendDetailRequest.
     */
    public void showDialog(String title ,String appid) {
    	this.apktitle = title;
        // Must run before the views are touched: initView, which assigns title, downloadapk and
        // the other views, is called from onCreate, and that runs on the first show.
        show();
    	this.title.setText(title);
    	// Disabled so a click cannot queue a download before downloadurl is filled in.
    	downloadapk.setEnabled(false);
    	myScrollView.setVisibility(View.GONE);
    	loadingDataLinearLayout.setVisibility(View.VISIBLE);
    	getRecommendDetailRequest(appid);
    }
    
    private void getRecommendDetailRequest(String appid){
		// doInBackground runs off the UI thread, and onPostExecute runs back on the UI thread,
		// where the views may be changed.
		new AsyncTask<String, Void, Detail>(){
			@Override
			protected Detail doInBackground(String... params) {
				StringBuffer url = new StringBuffer();
				try {
					// For appid "abc" the url becomes URL +
					// "2&channelid=100&markettag=taidian&pv=1&mapid=abc&must=1".
					url.append(URL+2)
					.append("&channelid=100")
					.append("&markettag=taidian")
					.append("&pv=1")
					.append("&mapid="+params[0])
					.append("&must=1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return request(url.toString());
			}
			
			private Detail request(String url){
				Detail detail = null;
				// get returns "" on any failure, so this check also covers network and
				// decompression errors, and detail stays null.
				String json = get(url);
				if (json != null && !json.equals("")) {
					RecommendDetailInfo detailInfo = JsonUtil.parseJStr2Object(RecommendDetailInfo.class, json);
					if(detailInfo!=null){
						detail = detailInfo.appinfo;
					}
				}
				return detail;
			}
			
			private String get(String url){
              HttpGet get = new HttpGet(url);
              HttpClient client = new DefaultHttpClient();
              // The body is always read through GZIPInputStream, so a response that is not gzip
              // throws inside the try and the result stays "".
              get.addHeader("accept-encoding", "gzip, deflate");//得到的json数据是压缩过的，不解压无法识别
              ByteArrayBuffer bt = new ByteArrayBuffer(4096);
              String resultString = "";
              try {
                  HttpEntity he = client.execute(get).getEntity();
                  GZIPInputStream gis = new GZIPInputStream(he.getContent());//解压gzip
                  int l;
                  byte[] tmp = new byte[4096];
                   // Reads in chunks of up to 4096 bytes; the ByteArrayBuffer grows to hold the
                   // whole body.
                   while((l=gis.read(tmp))!=-1) {
                          bt.append(tmp, 0, l);
                       }
                   gis.close();
                     // The bytes are decoded as UTF-8 only after the full body is read, so a
                     // multi-byte character split across two chunks stays intact.
                     resultString=new String(bt.toByteArray(),"utf-8");
              } catch (Exception e) {
                  Log.i("ERR",e.toString());
              }
              // Runs after the try, whether or not the request failed.
              client.getConnectionManager().shutdown();
              return resultString;
			}
			
			@Override
			protected void onPostExecute(Detail result) {
				super.onPostExecute(result);
				loadingDataLinearLayout.setVisibility(View.GONE);
				myScrollView.setVisibility(View.VISIBLE);
				// Both summary and downloadurl must be non-null and non-empty; otherwise the
				// failure text shows and the button stays disabled.
				if(result!=null && result.summary!=null && result.downloadurl!=null && !result.summary.equals("") 
						&& !result.downloadurl.equals("")){
					downloadurl = result.downloadurl;
					// The summary is HTML and is rendered as styled text.
					content.setText(Html.fromHtml(result.summary));
					downloadapk.setEnabled(true);
				}else{
					content.setText(R.string.load_data_fail);
				}
			}
		}.execute(new String[]{appid});
    }
    
    /**
     * The dialog is as wide as the screen, taken from the display metrics, and as tall as its
     * content.
     */
    private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lay.width = dm.widthPixels;
    }
}
