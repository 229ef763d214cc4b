/*
 * Collects feedback text and optional contact details and sends them to the server. A commit tap
 * checks for non-blank feedback and a network, shows a progress dialog, and calls requestFeedback,
 * which encodes both fields into a query string. The result handler closes the dialog and toasts
 * success or failure.
 */
package com.prisatix.clockweather.application.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.BaseInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.InternetUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>
 * 吐槽页面
 * </p>
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_feedback;
    private EditText edit_contact_information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    @Override
    public void initView() {
        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
        commonTitleView.setTitleContent(getString(R.string.tickling));
        commonTitleView.initBackButton(this);

        findViewById(R.id.commit).setOnClickListener(this);
        edit_feedback = (EditText) findViewById(R.id.edit_feedback);
        edit_contact_information = (EditText) findViewById(R.id.edit_contact_information);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.commit:
            // Blank or whitespace-only feedback stops here with a prompt; the contact field may
            // stay empty.
            if (edit_feedback.getText().toString().trim().equals("")) {
                ToastUtil.showToast(this,
                        getString(R.string.write_feedback),
                        Toast.LENGTH_SHORT);
                return;
            }

            int isHaveNet = InternetUtil.isNetwork(this);
            // A return of 0 is treated as no connection, and nothing is sent.
            if (isHaveNet == 0) {
                ToastUtil.showToast(this,
                        getString(R.string.please_check_the_network),
                        Toast.LENGTH_LONG);
                return;
            }

            // Opened before the request; closed by the result handler, or by onDestroy if the
            // screen exits first.
            ProgressDialogUtil.showDialog(this,
                    getString(R.string.effort_send_feedback));
            // 发送请求
            requestFeedback(RequestName.feedback, edit_feedback.getText()
                    .toString(), edit_contact_information.getText().toString(),
                    BaseInfo.class);
            break;
        }
    }

    // 发送请求
    private void requestFeedback(String requestUrl, String content,
            String contact, Class clazz) {

        ParamUp requestParams = new ParamUp();
        requestParams.requestType = 0;

        try {
            // Both fields are URL-encoded as UTF-8 so spaces and ampersands cannot break the
            // query: content "a b&c" becomes "a+b%26c", and an empty contact gives "contact=".
            requestParams.getRequestParams = "content="
                    + URLEncoder.encode(content, "UTF-8")
                    + "&contact="
                    + URLEncoder.encode(contact, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestFactory<BaseInfo> requestFactory = new RequestFactory<BaseInfo>(
                this);

        requestFactory.request(requestUrl, requestParams, clazz);
        requestFactory
                .SetOnResultListener(new RequestFactory.OnResultListener() {

                    @Override
                    public int OnResultHandle(Object result) {
                        // Closing the dialog before examining the result makes every result path
                        // end it.
                        ProgressDialogUtil.dismissDialog();
                        BaseInfo dataFromNet = (BaseInfo) result;
                        if (dataFromNet == null) {
                            ToastUtil.showToast(FeedBackActivity.this, "发送失败",
                                    Toast.LENGTH_SHORT);
                            return -1;
                        }

                        // Only RespondType.SUCCESS counts as sent; any other status shows the same
                        // failure toast as a null result.
                        int status = dataFromNet.status;

                        if (status == RespondType.SUCCESS) {
                            ToastUtil
                                    .showToast(FeedBackActivity.this,
                                            "发送成功,谢谢您的反馈!",
                                            Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(FeedBackActivity.this, "发送失败",
                                    Toast.LENGTH_SHORT);
                        }

                        return 0;
                    }
                });
        requestFactory.SetOnTimeoutListener(new HttpTimeoutListener() {
            @Override
            public int OnTimeoutHandle() {
                // Runs after the 30000 ms timeout and shows the failure toast.
                ToastUtil.showToast(FeedBackActivity.this, "发送失败",
                        Toast.LENGTH_SHORT);
                return 0;
            }
        }, 30000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that may still be open when the screen exits before the answer
        // arrives.
        ProgressDialogUtil.dismissDialog();

    }
}
