/*
 * Asks the server whether a newer app version exists and, if so, shows an update dialog that can
 * also offer one recommended third-party app. checkUpdate stores the prompt mode and sends the
 * version request, and its result listener calls showUpdateDialog. That method builds the dialog
 * and starts an AsyncTask that fetches the recommendation list, skips apps that are already
 * installed and adds a checkbox for the first one left. The update button queues the new APK
 * directly, while the recommended-app button posts a message to handler, which queues the app held
 * in the recommend field.
 */
package com.prisatix.clockweather.application.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.weather.recommend.RecommendActivity;
import com.prisatix.clockweather.bean.DownloadManagerInfo;
import com.prisatix.clockweather.bean.RecommendListInfo;
import com.prisatix.clockweather.bean.VersionUpdateInfo;
import com.prisatix.clockweather.http.jsonutil.JsonUtil;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.DownloadApkUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.threemobileweather.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * description 版本更新接口
 */
public class VesionUpdateRequest {

	/**
	 * 1:没有新版本时不提示
	 */
	public int type = -1;

	/**
	 * Used for dialogs, system services, the installed-package list and downloads; a dialog is
	 * shown only while it is not finishing.
	 */
	public Activity activity;

	/**
	 * Message code that the recommended-app button posts to handler.
	 */
	private final int DOWNLOAD_APK = 0;

	private DownloadManager downloadManager;


	private LayoutInflater layoutInflater;

	/**
	 * Mirrors the recommended-app checkbox; it starts true to match the box, which is checked when
	 * it is added.
	 */
	private boolean isCheckedRecommendApp = true;

	/**
	 * Filled in by the task's onPostExecute; it stays null when no uninstalled app is found, and
	 * the handler then does nothing.
	 */
	private RecommendListInfo.Recommend recommend = null;


	public VesionUpdateRequest(Activity activity) {

		this.activity = activity;
		layoutInflater= LayoutInflater.from(activity);
		downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

	}

	/**
	 * description 检测应用的版本是否最新
	 * @param versioncode
	 */
	public void checkUpdate(int versioncode,int type) {
		// Stored before the request so that showUpdateDialog, which runs later from the result
		// listener, reads the mode for this check.
		this.type = type;
		requestVersionUpdate(RequestName.version_update,
				versioncode + "", VersionUpdateInfo.class,
				"threemobile");
	};

	/**
	 * description 在线版本最新的进行选择更新版本
	 */
	private void showUpdateDialog(final VersionUpdateInfo info) {
		int isHaveNew = info.data.isHaveNew;
		int utype = info.data.utype;

		// 不检测版本更新
		if (type == 1 && isHaveNew == 0) {
			return;
		}

		// Keeps a late response from building a dialog on an activity that is closing.
		if (activity != null && !activity.isFinishing()) {
			if (isHaveNew == 1) {
				// 有版本更新
				final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

				// Back and outside touches cannot dismiss it; only the optional layout has its own
				// cancel button.
				alertDialog.setCancelable(false);

				// The dialog is shown before its window content is replaced, so AlertDialog's
				// layout setup on first show does not override the custom layout.
				alertDialog.show();

				Window window = alertDialog.getWindow();
				// utype 1 picks the optional layout with a cancel button, and 2 picks the forced
				// layout, which has none.
				switch (utype) {
					case 1:
						// 代表可选的更新
						window.setContentView(R.layout.dialg_visonupdate);
						Button btnCancel = (Button) window
								.findViewById(R.id.cancel);
						btnCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								alertDialog.cancel();

							}
						});
						break;
					case 2:
						// 代表强制更新
						window.setContentView(R.layout.dialg_visonupdate_force);
						break;
				}

				// Looked up on whichever layout the switch set, so both layouts must share these
				// ids.
				TextView txtVersionName = (TextView) window
						.findViewById(R.id.txt_dialg_vesion);

				TextView txtApkSize = (TextView) window
						.findViewById(R.id.txt_dialg_size);

				TextView txtVersionContent = (TextView) window
						.findViewById(R.id.txt_dialg_content);


				Button btnOkUpdate = (Button) window
						.findViewById(R.id.ok_update);

				btnOkUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// moduleType 2 is one of the types DownLoadCompleteReceiver passes to
						// installApk when the download finishes.
						DownloadManagerInfo dmInfo = new DownloadManagerInfo();
						dmInfo.downloadManager = downloadManager;
						dmInfo.apktitle = info.data.appname;
						dmInfo.downloadurl = info.data.downloadurl;
						dmInfo.moduleType = 2;
						DownloadApkUtil.downloadApk(activity, dmInfo);
					}
				});

				txtVersionName.setText("版本:" + info.data.version);

				txtApkSize.setText("大小:" + info.data.apksize);

				txtVersionContent.setText(info.data.summary);

				Button btnDownloadApk = (Button) window
						.findViewById(R.id.ok_download_apk);

				btnDownloadApk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						//选择了下载第三方推荐应用

						if(isCheckedRecommendApp){
							// Goes through handler, which reads the recommend field when the
							// message is handled rather than when the button is tapped.
							handler.sendEmptyMessage(DOWNLOAD_APK);
						}else{
							ToastUtil.showToast(activity, "亲,您没有选择应用!", Toast.LENGTH_SHORT);
						}


					}
				});

				LinearLayout linearApp = (LinearLayout) window
						.findViewById(R.id.linear_dialg_app);

				// Requests type id 101, page 1; the checkbox goes into linearApp, and the task
				// enables btnDownloadApk once it has an app to offer.
				getRecommendRequest(101, 1, linearApp, btnDownloadApk);

			} else {
				// 没有版本更新
				ToastUtil.showToast(activity,
						activity.getString(R.string.no_new_version),
						Toast.LENGTH_LONG);
			}
		}

	}


	private void getRecommendRequest(int typeid, int pageId,
			final LinearLayout linearApp, final Button btnOkUpdate) {

		// Network access and the package scan run off the UI thread in doInBackground; view
		// changes happen in onPostExecute on the UI thread.
		AsyncTask<Integer, Void, RecommendListInfo.Recommend> task = new AsyncTask<Integer, Void, RecommendListInfo.Recommend>() {

			@Override
			protected RecommendListInfo.Recommend doInBackground(Integer... arg0) {

				StringBuffer url = new StringBuffer();
				try {
					// The URL is RecommendActivity.URL followed by 1 and fixed channel, market, pv
					// and must parameters, then the type and page ids from the execute arguments,
					// for example typeid=101 and pageid=1.
					url.append(RecommendActivity.URL+1).append("&channelid=100")
							.append("&markettag=taidian").append("&pv=1")
							.append("&typeid=" + arg0[0])
							.append("&pageid=" + arg0[1]).append("&must=1");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return request(url.toString());
			}

			/**
			 *   获取请求到的URL内容
			 * */
			private String get(String url) {
				// Asks for gzip and always reads the body through GZIPInputStream, so a body that
				// is not gzip throws inside the try and the method returns the empty string.
				HttpGet get = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				get.addHeader("accept-encoding", "gzip, deflate");
				// The body is copied 4096 bytes at a time into a growable buffer and then decoded
				// as UTF-8.
				ByteArrayBuffer bt = new ByteArrayBuffer(4096);
				String resultString = "";
				byte[] tmp = new byte[4096];
				try {
					HttpResponse response = client.execute(get);
					HttpEntity he = response.getEntity();
					GZIPInputStream gis = new GZIPInputStream(he.getContent());
					int l;
					while ((l = gis.read(tmp)) != -1) {
						bt.append(tmp, 0, l);
					}
					gis.close();
					resultString = new String(bt.toByteArray(), "utf-8");
				} catch (Exception e) {
					Log.i("ERR", e.toString());
				}
				// Reached on both success and failure, because the catch swallows errors, so the
				// connection is always shut down.
				client.getConnectionManager().shutdown();
				return resultString;
			}

			/**
			 * 请求
			 * */
			private RecommendListInfo.Recommend request(String url) {
				RecommendListInfo.Recommend recommend = null;
				String json = get(url);
				// An empty string from get means the request failed, so no parsing is tried.
				if (json != null && !json.equals("")) {
					// 解析json字符串，将其转换成对象
					RecommendListInfo info = JsonUtil.parseJStr2Object(
							RecommendListInfo.class, json);

					if (info != null) {
						// 数据出来底
						if (info.apps != null && info.apps.size() > 0) {
							PackageManager pm = activity.getPackageManager();
							// 过滤全部安装的应用
							List<PackageInfo> paklist = pm
									.getInstalledPackages(0);

							// Removes system apps from the installed list; i steps back after each
							// removal so the element that shifts into slot i is still checked.
							for (int i = 0; i < paklist.size(); i++) {
								PackageInfo pi = paklist.get(i);
								// 过滤掉系统app  FLAG_SYSTEM表示系统应用
								if ((pi.applicationInfo.flags & pi.applicationInfo.FLAG_SYSTEM) != 0) {
									paklist.remove(i);
									i--;
									continue;
								}
							}

							// Returns the first app, in server order, whose package name matches
							// no remaining installed package; with apps A (installed) and B (not
							// installed), B is returned.
							for (int i = 0; i < info.apps.size(); i++) {

								recommend = info.apps.get(i);
								// 只推荐尚未安装的应用
								boolean installed = false;
								for (int j = 0; j < paklist.size(); j++) {
									PackageInfo pi = paklist.get(j);
									if (recommend.packagename
											.equals(pi.packageName)) {
										installed = true;
										break;
									}
								}
								if (!installed) {
									return recommend;
								}
							}
							// Every listed app is already installed, so null is returned and no
							// checkbox is added.
							recommend = null;
						}
					}
				}
				return recommend;
			}

			@Override
			protected void onPostExecute(RecommendListInfo.Recommend result) {
				super.onPostExecute(result);
				if (result != null) {
					// The recommended-app button is enabled only when an app was found.
					btnOkUpdate.setEnabled(true);
					recommend = result;
					CheckBox cbox = (CheckBox) layoutInflater.inflate(R.layout.dialg_visonupdate_checkbox, null);

					cbox.setText(" "+result.appname);


					// Keeps isCheckedRecommendApp in step with the box, so unchecking it makes the
					// button show a toast instead of downloading.
					cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							isCheckedRecommendApp = isChecked;
						}
					});

					cbox.setChecked(true);
					linearApp.addView(cbox);

				}
			}
		};

		task.execute(typeid, pageId);
	}

	private void requestVersionUpdate(String action, String versioncode,
			Class clazz, String channel) {

		ParamUp requestParams = new ParamUp();

		// Request type 0 with a query string; only the version code is URL-encoded, so "12" with
		// channel threemobile gives versioncode=12&channel=threemobile.
		requestParams.requestType = 0;
		try {
			requestParams.getRequestParams = "versioncode="
					+ URLEncoder.encode(versioncode, "UTF-8") + "&channel="
					+ channel;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestFactory<VersionUpdateInfo> requestFactory = new RequestFactory<VersionUpdateInfo>(
				activity);
		requestFactory.request(action, requestParams, clazz);
		requestFactory
				.SetOnResultListener(new RequestFactory.OnResultListener() {
					// A null result returns -1; a SUCCESS status opens the dialog; any other
					// status returns 0 and shows nothing.
					@Override
					public int OnResultHandle(Object resultData) {
						int handleState = 0;
						ProgressDialogUtil.dismissDialog();
						VersionUpdateInfo dataFromNet = (VersionUpdateInfo) resultData;
						if (dataFromNet == null) {
							handleState = -1;
						} else {
							if (dataFromNet.status == RespondType.SUCCESS) {
								ProgressDialogUtil.dismissDialog();
								showUpdateDialog(dataFromNet);
							}
						}
						return handleState;
					}
				});
		// 30000 ms timeout; the timeout handler takes no action and returns 0.
		requestFactory.SetOnTimeoutListener(new HttpTimeoutListener() {
			@Override
			public int OnTimeoutHandle() {
				return 0;
			}
		}, 30000);
		return;
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds this
	 * object; that thread must have one, such as the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DOWNLOAD_APK:
					// Null when the task found nothing or has not finished yet; the tap then does
					// nothing.
					if (recommend != null) {
						DownloadManagerInfo dmInfo = new DownloadManagerInfo();
						dmInfo.downloadManager = downloadManager;
						dmInfo.apktitle = recommend.appname;
						dmInfo.downloadurl = recommend.downloadurl;
						dmInfo.moduleType = 2;
						DownloadApkUtil.downloadApk(activity, dmInfo);
					}
					break;
				default:
					break;
			}
		}
	};

}
