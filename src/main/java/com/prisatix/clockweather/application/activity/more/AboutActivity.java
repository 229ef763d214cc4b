/*
 * Shows the app version plus a phone number and web address, first from settings and then from the
 * server. onCreate reads the cached pair into fields, binds the views, and starts a request. The
 * result handler writes any changed server value back to settings and displays the current pair.
 */
package com.prisatix.clockweather.application.activity.more;

import android.os.Bundle;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.AboutInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.SystemUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

/**
 * <p>
 * 关于页面
 * </p>
 * 
 */
public class AboutActivity extends BaseActivity {

    private TextView txtVcode;
    private TextView txtPhone;
    private TextView txtNetwork;

    private String phone;
    private String network;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Cached values under "aboutPhone" and "aboutNetwork", an empty string when never stored;
        // these are what a failed or null request shows.
        phone = (String) SettingManager.getInstance(this).readSetting(
                "aboutPhone", "");
        network = (String) SettingManager.getInstance(this).readSetting(
                "aboutNetwork", "");
        initView();
        requestAbout(RequestName.about, AboutInfo.class);
    }

    @Override
    public void initView() {
        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
        commonTitleView.setTitleContent(getString(R.string.about));
        commonTitleView.initBackButton(this);

        txtVcode = (TextView) findViewById(R.id.txt_vCode);
        String versionName = SystemUtil.getVersionName(AboutActivity.this);
        txtVcode.setText(versionName);
        txtPhone = (TextView) findViewById(R.id.about_text_1);
        txtNetwork = (TextView) findViewById(R.id.about_text_2);
    }

    // 发送请求
    private void requestAbout(String requestUrl, Class clazz) {

        ParamUp requestParams = new ParamUp();
        // requestType 0 with no parameters set: the request is just the URL.
        requestParams.requestType = 0;

        RequestFactory<AboutInfo> requestFactory = new RequestFactory<AboutInfo>(
                this);
        requestFactory.request(requestUrl, requestParams, clazz);
        requestFactory
                .SetOnResultListener(new RequestFactory.OnResultListener() {

                    @Override
                    public int OnResultHandle(Object result) {
                        AboutInfo dataFromNet = (AboutInfo) result;
                        // A null result shows the cached pair and returns -1.
                        if (dataFromNet == null) {
                            txtPhone.setText(phone);
                            txtNetwork.setText(network);
                            return -1;
                        }

                        int status = dataFromNet.status;
                        String message = dataFromNet.message;

                        if (status == RespondType.SUCCESS) {
                            String serverPhone = dataFromNet.data.phone;
                            String serverNetwork = dataFromNet.data.url;
                            // The server value is trimmed for the comparison but stored untrimmed:
                            // cached "123" against server " 123 " writes nothing, while cached ""
                            // against " 123 " stores " 123 ".
                            if (!serverPhone.trim().equals(phone)) {
                                SettingManager.getInstance(AboutActivity.this)
                                        .writeSetting("aboutPhone", serverPhone);
                                phone = serverPhone;
                            }
                            if (!serverNetwork.trim().equals(network)) {
                                SettingManager.getInstance(AboutActivity.this)
                                        .writeSetting("aboutNetwork", serverNetwork);
                                network = serverNetwork;
                            }
                        }
                        // Reached on success and on any other status; for a non-success status the
                        // cached pair is shown unchanged.
                        txtPhone.setText(phone);
                        txtNetwork.setText(network);
                        return 0;
                    }
                });

        requestFactory.SetOnTimeoutListener(new HttpTimeoutListener() {
            @Override
            public int OnTimeoutHandle() {
                // On timeout the views are left as they are, which is blank until some result
                // arrives.
                return 0;
            }
        }, 30000);
    }

}
