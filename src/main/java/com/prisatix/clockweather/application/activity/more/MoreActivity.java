/*
 * A "more" settings screen that binds its rows to click handlers and a persisted on/off switch,
 * then sends a version-update request whose reply shows or hides a new-version label. On every
 * resume it walks the cache directory, sums file sizes into the shared fileSize field, shows the
 * total in MB, and enables the clear row only when the total is above zero. Clearing first empties
 * the image loader's memory and disc caches on a background thread. Then, on the UI thread, it
 * deletes the tree under the same file field, re-measures the size and closes the progress dialog.
 */
package com.prisatix.clockweather.application.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prisatix.clockweather.application.manage.VesionUpdateRequest;
import com.prisatix.clockweather.bean.VersionUpdateInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.SystemUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.SlipButton;
import com.prisatix.threemobileweather.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更多Activity
 * 
 */
public class MoreActivity extends Activity implements OnClickListener
{
	
	/**
	 * 左右滑动按钮
	 */
	private SlipButton onOff = null; 
	
	/**
	 * SettingManager，设置封装类
	 */
	private SettingManager settingManager;
	
	/**
	 * 检查更新
	 */
	private TextView newVersionText;
	
	/**
	 * 清除缓存
	 */
	private FrameLayout clearCache;
	
	/**
	 * 缓存容量数值
	 */
	private TextView cache_size;
	
	/**
	 * Cache directory found by the last loadCacheData; clearCache's onPostExecute deletes from
	 * this field, so it depends on onResume having run first.
	 */
	private File file;
	
	// 缓存的大小
	private long fileSize = 0;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // Must run before the request below, because setContent writes to newVersionText, which
        // initView binds.
        initView();
        
        // 获取服务器是否有新版本
        int versionCode = SystemUtil.getVersionCode(MoreActivity.this);
        // The check runs automatically on every create, with "threemobile" as the channel; its
        // reply only updates the label and shows no dialog.
        getNewVersionUpdateRequest(RequestName.version_update, versionCode + "", VersionUpdateInfo.class, "threemobile");
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Re-measured on every resume, so the label reflects changes made while the screen was
    	// away.
    	loadCacheData();
    }
    
    private void loadCacheData() 
    {
    	// getCacheSize adds into this field, so without the reset each resume would add the new
    	// total to the old one.
    	fileSize = 0;
    	file = getCacheDir();
    	
    	if(file != null && file.exists()) 
    	{
    		getCacheSize(file);
    	}
    	
    	DecimalFormat df = new DecimalFormat("#0.00");
    	// Bytes to MB, e.g. 3,145,728 / 1024 / 1024 = 3.0, which "#0.00" formats as "3.00"; zero
    	// bytes shows "0.00".
    	double sizeMb = (double)fileSize / 1024 / 1024;
    	// The "$" in the string resource is the placeholder for the formatted number.
    	cache_size.setText(getString(R.string.more_cache_size).replace("$", df.format(sizeMb)));
    	
    	// A missing, empty or zero-byte directory leaves the clear row disabled.
    	if(fileSize > 0) {
    		clearCache.setEnabled(true);
    	} else {
    		clearCache.setEnabled(false);
    	}
    }
    /**
     * 获取文件夹大小
     * 
     * @param file
     */
    private void getCacheSize(File file) 
	{
		// Recurses depth first: each file adds its length, and a directory adds its children's
		// totals. A null or empty listing adds nothing.
		if (file.isFile())
		{
			fileSize += file.length();
		}
		else
		{
			File[] listFiles = file.listFiles();
			if (listFiles != null && listFiles.length != 0)
			{
				for (File f : listFiles)
				{
					getCacheSize(f);
				}
			}
		}
	}
    
    /**
	 * 获取新版本更新
	 * @param url
	 * @param versioncode
	 * @param cls
	 * @param channel
	 */
	private void getNewVersionUpdateRequest(String url, String versioncode, Class<VersionUpdateInfo> cls, final String channel)
	{
		ParamUp params = new ParamUp();
		// The arguments are sent as POST name/value pairs through postRequestParams.
		params.requestType = 1;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		try
		{
			nvps.add(new BasicNameValuePair("versioncode", versioncode));
			nvps.add(new BasicNameValuePair("channel", channel));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		params.postRequestParams = nvps;
		RequestFactory requestFactory = new RequestFactory<VersionUpdateInfo>(MoreActivity.this);
		requestFactory.request(url, params, cls);
		requestFactory.SetOnResultListener(new RequestFactory.OnResultListener()
		{
			
			@Override
			public int OnResultHandle(Object resultData)
			{
				// Returns -1 only when the reply is null; a reply whose status is not SUCCESS
				// returns 0 and leaves the label as it was.
				int errorType = 0;
				VersionUpdateInfo dataFromNet = (VersionUpdateInfo) resultData;
				if (dataFromNet == null)
				{
					errorType = -1;
				}else{
					if(dataFromNet.status==RespondType.SUCCESS){
						setContent(dataFromNet);
					}
				}
				return errorType;
			}
		});
		// Timeout of 30 * 1000 = 30,000 ms; the handler only returns 0, so a timeout leaves the
		// label unchanged.
		requestFactory.SetOnTimeoutListener(new HttpTimeoutListener()
		{

			@Override
			public int OnTimeoutHandle()
			{
				int errorType = 0;
				return errorType;
			}
		}, 30 * 1000);

	}

	/**
	 * 设置显示数据
	 * @param dataFromNet
	 */
	private void setContent(VersionUpdateInfo dataFromNet) {
		// A null data part changes nothing. isHaveNew == 1 shows the label as the prefix string
		// plus the version, and any other value hides it and clears its text.
		if(dataFromNet.data!=null){
			if(dataFromNet.data.isHaveNew == 1){
				newVersionText.setVisibility(View.VISIBLE);
				newVersionText.setText(getString(R.string.have_new_version)+dataFromNet.data.version);
			}else{
				newVersionText.setVisibility(View.GONE);
				newVersionText.setText("");
				
			}
		}
		
	}

	/**
	 * Binds the title and the row click handlers, then sets up the switch; each row id in onClick
	 * must be registered here to be handled.
	 */
	public void initView()
    {
    	CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
        commonTitleView.setTitleContent(getString(R.string.more));
        
        findViewById(R.id.more_bar_time_set).setOnClickListener(this);
        findViewById(R.id.more_bar_update).setOnClickListener(this);
        findViewById(R.id.more_bar_tickling).setOnClickListener(this);
        findViewById(R.id.more_bar_about).setOnClickListener(this);
        
        clearCache = (FrameLayout)findViewById(R.id.more_bar_clear);
        // Stays disabled until loadCacheData measures a non-zero size.
        clearCache.setEnabled(false);
        clearCache.setOnClickListener(this);
        
        newVersionText = (TextView) findViewById(R.id.more_bar_update_newtext);
        
        cache_size = (TextView)findViewById(R.id.more_bar_cache_size);
        
        initOnOff();
    }
    
    /**
     * 初始化左右滑动开关
     */
    private void initOnOff() {
    	onOff = (SlipButton) findViewById(R.id.splitbutton);
        settingManager = SettingManager.getInstance(this);
        // The default " " is not "0", so the switch starts on until something stores "0"; any
        // stored value other than "0" also counts as on.
        if(((String) settingManager.readSetting("onOff", " ")).equals("0")){
        	onOff.setCheck(false);
        }else{
        	onOff.setCheck(true);
        }
        
        // Each toggle is written at once as "1" (on) or "0" (off), the value initOnOff reads on
        // the next create.
        onOff.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState)
			{
				if(CheckState){
					settingManager.writeSetting("onOff", "1");
				}else{
					settingManager.writeSetting("onOff", "0");
				}
			}
		});
	}
    
    @Override
    public void onClick(View v)
    {
    	// Shared by the in-app screens; the date-settings case builds its own system intent
    	// instead.
    	Intent intent = new Intent();
    	switch (v.getId())
        {
    	case R.id.more_bar_about:// 关于我们
    		intent.setClass(this, AboutActivity.class);
    		startActivity(intent);
        	break;
        case R.id.more_bar_update://检查更新
        	// Offline, the manual check stops at the toast before logging the analytics event or
        	// showing the dialog.
        	if (!NetUtil.isNetConnected(this))
    		{
    			ToastUtil.showToast(this,getString(R.string.please_check_the_network),Toast.LENGTH_LONG);
    			return;
    		}
        	
        	MobclickAgent.onEvent(this,"15");
        	
        	//显示等待框
			ProgressDialogUtil.showDialog(this, getString(R.string.check_update));
        	
			// 获取服务器是否有新版本
            int versionCode = SystemUtil.getVersionCode(MoreActivity.this);
            
            // The manual check goes through VesionUpdateRequest with argument 2, not through the
            // RequestFactory path that onCreate uses.
            VesionUpdateRequest versionUpdateRequest = new VesionUpdateRequest(this);
            // 请求手动检查更新
            versionUpdateRequest.checkUpdate(versionCode, 2);
			break;
        case R.id.more_bar_tickling://意见反馈
        	MobclickAgent.onEvent(this,"16");
        	intent.setClass(this, FeedBackActivity.class);
        	startActivity(intent);
        	
        	break;
        case R.id.more_bar_time_set://时间设置
        	Intent systemIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
        	startActivity(systemIntent);
			
        	break;
        
        case R.id.more_bar_clear://清除缓存
        	MobclickAgent.onEvent(this,"14");
        	// The dialog is shown before the task starts, and the task's onPostExecute closes it.
        	ProgressDialogUtil.showDialog(this, "清理中...");
        	clearCache();
        	break;
        }
    	
    }
    
    /**
     * 清理缓存
     */
    private void clearCache() 
    {
    	// The background step only clears the image loader caches. File deletion and re-measuring
    	// run in onPostExecute on the UI thread, where touching the views is allowed.
    	new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				BitmapUtil.getImageLoader().clearMemoryCache();
				BitmapUtil.getImageLoader().clearDiscCache();
				try
				{
					// Holds the background step for one extra second before onPostExecute runs.
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// 删除文件夹
				if(file != null && file.exists()) 
				{
					deleteCache(file);
					// Re-measuring updates the size label and disables the clear row once the
					// directory is empty.
					loadCacheData();
				}
				ProgressDialogUtil.dismissDialog();
			}
			
		}.execute();
	}
    
    /**
     * 删除缓存
     * 
     * @param file
     */
    private void deleteCache(File file) 
    {
		// Each child is emptied by recursion before it is deleted, since File.delete fails on a
		// non-empty directory. The top directory itself is deleted only when it has no children or
		// cannot be listed.
		if (file.isFile())
		{
			file.delete();
		} else
		{
			File[] listFiles = file.listFiles();
			if (listFiles != null && listFiles.length > 0)
			{
				for (File f : listFiles)
				{
					deleteCache(f);
					f.delete();
				}
			} else
			{
				file.delete();
			}
		}
	}
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Closes any progress dialog still open from a manual check or a clear before the activity
    	// goes away.
    	ProgressDialogUtil.dismissDialog();
    }
    
}
