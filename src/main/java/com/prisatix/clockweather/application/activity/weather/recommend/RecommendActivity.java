/*
 * Lists recommended apps that the user has not installed yet. onCreate checks the network, then
 * either shows a loading view and starts a background request, or shows the failure view with its
 * button. The background task downloads gzip JSON and parses it into RecommendListInfo. It then
 * drops each app whose package matches an installed non-system package. On the UI thread
 * setContent shows what is left through the adapter, or shows the failure view without its button.
 * onDestroy nulls the adapter, which makes a late result get ignored.
 */
package com.prisatix.clockweather.application.activity.weather.recommend;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.weather.recommend.adapter.RecommendAdapter;
import com.prisatix.clockweather.bean.RecommendListInfo;
import com.prisatix.clockweather.bean.RecommendListInfo.Recommend;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.threemobileweather.R;

import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class RecommendActivity extends BaseActivity
{
	/**
	 * The list request appends a function id and query parameters to this base.
	 */
	public static String URL = "http://appstore.example:8090/market/cache/common?funid=";
    CommonTitleView commonTitleView;
    private LoadingDataLinearLayout load;
    private LoadDataFailLinearLayout load_fail;
    private ListView recommendListView;
    private RecommendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        adapter = new RecommendAdapter(this);
        initView();
		if (NetUtil.isNetConnected(this)) {
			load_fail.setVisibility(View.GONE);
			load.setVisibility(View.VISIBLE);
			// The two values become params[0] (typeid) and params[1] (pageid) in doInBackground.
			getRecommendRequest(101,1);
		} else {
			load_fail.setVisibility(View.VISIBLE);
			load_fail.setButtonVisibility(true);
		}
    }
    
	private void getRecommendRequest(int typeid ,int pageId) {
		new AsyncTask<Integer, Void, List<Recommend>>() {
			@Override
			protected List<Recommend> doInBackground(Integer... params) {
				StringBuffer url = new StringBuffer();
				try {
					// With typeid 101 and pageid 1 the url becomes URL +
					// "1&channelid=100&markettag=taidian&pv=1&typeid=101&pageid=1&must=1".
					url.append(URL+1)
					.append("&channelid=100")
					.append("&markettag=taidian").append("&pv=1")
					.append("&typeid="+params[0])
					.append("&pageid="+params[1])
					.append("&must=1");	
				} catch (Exception e) {
					e.printStackTrace();
				}
				return request(url.toString());
			}

			// Same download as in DownloadDialog: the body is always gunzipped, and any exception
			// yields "".
			public String get(String url) {
				HttpGet get = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				get.addHeader("accept-encoding", "gzip, deflate");// 得到的json数据是压缩过的，不解压无法识别
				ByteArrayBuffer bt = new ByteArrayBuffer(4096);
				String resultString = "";
				try {
					HttpEntity he = client.execute(get).getEntity();
					GZIPInputStream gis = new GZIPInputStream(he.getContent());
					int l;
					byte[] tmp = new byte[4096];
					while ((l = gis.read(tmp)) != -1) {
						bt.append(tmp, 0, l);
					}
					gis.close();
					resultString = new String(bt.toByteArray(), "utf-8");
				} catch (Exception e) {
					Log.i("ERR", e.toString());
				}
				client.getConnectionManager().shutdown();
				return resultString;
			}
			
			private List<Recommend> request(String url){
				List<Recommend> list = null;
				String json = get(url);
				if (json != null && !json.equals("")) {
					RecommendListInfo info = JsonUtil.parseJStr2Object(RecommendListInfo.class, json);
					if(info!=null){
						if(info.apps!=null && info.apps.size()>0){
							List<PackageInfo> appsInfos = getPackageManager().getInstalledPackages(0);
							// Removes system packages in place; i-- after a removal makes the
							// element that shifted into slot i get checked next, e.g. system apps
							// at 2 and 3 are both removed.
							for (int i = 0; i < appsInfos.size(); i++) {
								PackageInfo item = appsInfos.get(i);
								if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
									appsInfos.remove(i);
					                i--;	
					            } 
							}
							// Removes each recommendation whose package name matches a remaining
							// installed package, then breaks and steps i back so the next item is
							// not skipped. A recommended app that is present only as a system
							// package stays in the list.
							for (int i = 0; i < info.apps.size(); i++) {
								Recommend recommend = info.apps.get(i);
								for (int j = 0; j < appsInfos.size(); j++) {
									PackageInfo item = appsInfos.get(j);
									if(recommend.packagename.equals(item.packageName)){
										info.apps.remove(i);//去除用户已安装的应用
										i--;
										break;
									}
								}
							}
							// The list may be empty after filtering; setContent treats that the
							// same as null.
							list = info.apps;
						}
					}
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(List<Recommend> result) {
				super.onPostExecute(result);
				// onDestroy has dropped the adapter when the screen was left before the answer.
				if (adapter != null) {
					setContent(result);
				}
			}
		}.execute(new Integer[] { typeid, pageId });
	}
	
	private void setContent(List<Recommend> recommend){
		load.setVisibility(View.GONE);
		// For null or empty results the failure view shows with its button hidden, unlike the
		// no-network case in onCreate.
		if(recommend!=null && recommend.size()!=0 ){
			load_fail.setVisibility(View.GONE);
			recommendListView.setVisibility(View.VISIBLE);
			recommendListView.setAdapter(adapter);
			adapter.setAppData(recommend);
			adapter.update();
		}else{
			recommendListView.setVisibility(View.GONE);
			load_fail.setVisibility(View.VISIBLE);
			load_fail.setButtonVisibility(false);
		}
	}

    @Override
    public void initView() {
    	commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		commonTitleView.initBackButton(this);
		commonTitleView.setTitleContent(getString(R.string.app_comm));
		load = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
		load_fail = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);
		recommendListView = (ListView) findViewById(R.id.recommend_listview_main);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	adapter = null;
    	System.gc();
    }
}
