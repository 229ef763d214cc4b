/*
 * Runs the login screen: it checks that account and password are non-empty, posts them through
 * RequestFactory, and handles the reply. A progress dialog opens before the request and is closed
 * on a null reply, a non-success status, a timeout, inside login, and in onDestroy. On success the
 * uid, nick and avatar are written both to SettingManager and to the UserAccount singleton, and
 * UserCenterActivity.isAccountChange is set. The intent extra "code" decides whether the game
 * prize screen opens after login.
 */
package com.prisatix.clockweather.application.activity.live.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.life.game.GamePrizeActivity;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.bean.UserLoginInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText account, password;
	private Button login;
	private TextView goregister;
	/**
	 * Read from the launching intent and -1 when absent; only the value 74575 changes what happens
	 * after a successful login.
	 */
	public int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		code = getIntent().getIntExtra("code", -1);
		initView();
	}

	@Override
	public void initView() {
		CommonTitleView mCommonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		mCommonTitleView.setTitleContent(getString(R.string.login));
		mCommonTitleView.initBackButton(this);
		account = (EditText) findViewById(R.id.userlogin_editText_account);
		password = (EditText) findViewById(R.id.userlogin_editText_password);
		login = (Button) findViewById(R.id.userlogin_btn_login);
		login.setOnClickListener(this);

		goregister = (TextView) findViewById(R.id.userlogin_tv_register);
		goregister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.userlogin_btn_login) {
			// Only the empty string is rejected, so input made of spaces passes this check.
			if (account.getText().toString() != null
					&& !account.getText().toString().equals("")) {
				if (password.getText().toString() != null
						&& !password.getText().toString().equals("")) {
					// The dialog opened here stays up until the reply, timeout or onDestroy path
					// closes it.
					ProgressDialogUtil.showDialog(this, "登录中,请稍后...");
					userLoginRequest(RequestName.USERLOGIN);
				} else {
					ToastUtil.showToast(this, "请输入密码!",Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.showToast(this, "请输入账号!",Toast.LENGTH_SHORT);
			}
		} else if (v.getId() == R.id.userlogin_tv_register) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
	}

	private void userLoginRequest(String action) {

		ParamUp requestParamUp = new ParamUp();

		requestParamUp.requestType = 1;
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {
			params.add(new BasicNameValuePair("account", account.getText()
					.toString()));
			params.add(new BasicNameValuePair("password", password.getText()
					.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestParamUp.postRequestParams = params;

		RequestFactory<Object> factory = new RequestFactory(
				LoginActivity.this);
		factory.request(action, requestParamUp, UserLoginInfo.class);
		// The listeners are attached after request has been issued, so they see the reply only if
		// the factory delivers it after this method returns.
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {

			@Override
			public int OnResultHandle(Object resultData) {
				UserLoginInfo dataFromNet = (UserLoginInfo) resultData;

				if (dataFromNet == null) {
					// 失败
					ToastUtil.showToast(LoginActivity.this, "登录失败,请稍后重试...",Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
					// -1 is returned only for a null reply; every reply that parsed returns 0,
					// whatever its status.
					return -1;
				} else {
					// Any status other than RespondType.SUCCESS gets the same generic failure
					// toast as a null reply.
					if (dataFromNet.status == RespondType.SUCCESS) {
						LoginActivity.this.login(dataFromNet);
					} else {
						// 失败
						ToastUtil.showToast(LoginActivity.this, "登录失败,请稍后重试...",Toast.LENGTH_SHORT);
						ProgressDialogUtil.dismissDialog();
					}
					return 0;
				}
			}
		});
		// 30000 is passed as the timeout value; on expiry the user gets a timeout toast and the
		// dialog closes.
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {

			@Override
			public int OnTimeoutHandle() {
				ToastUtil.showToast(LoginActivity.this, "网络超时,请稍后重试...",Toast.LENGTH_SHORT);
				ProgressDialogUtil.dismissDialog();
				return 0;
			}

		}, 30000);
	}

	private void login(UserLoginInfo dataFromNet) {
		ProgressDialogUtil.dismissDialog();
		// The checks run in order: missing account, then wrong password, then the islogin flag,
		// but only when both earlier flags are 1. Flag values other than 0 and 1 fall through with
		// no toast.
		if (dataFromNet.data.accountIsExist == 0) {
			ToastUtil.showToast(LoginActivity.this, "您输入的账号不存在!",Toast.LENGTH_SHORT);
		} else if (dataFromNet.data.passwordIsRight == 0) {
			ToastUtil.showToast(LoginActivity.this, "您的密码不正确,请重新输入!",Toast.LENGTH_SHORT);
		} else if (dataFromNet.data.accountIsExist == 1
				&& dataFromNet.data.passwordIsRight == 1) {
			// islogin 1 is treated as a failure and 0 as success; the activity finishes only in
			// the 0 case.
			if (dataFromNet.data.islogin == 1) {
				ToastUtil.showToast(LoginActivity.this, "登录失败,请重新登录!",Toast.LENGTH_SHORT);
			} else if (dataFromNet.data.islogin == 0) {
				// 登录成功
				ToastUtil.showToast(LoginActivity.this, "登录成功!",Toast.LENGTH_SHORT);
				UserCenterActivity.isAccountChange = true;
				// Stored under the keys uid, nick and avator, then mirrored into the UserAccount
				// singleton.
				SettingManager.getInstance(LoginActivity.this).writeSetting("uid",
						dataFromNet.data.uid);
				SettingManager.getInstance(LoginActivity.this).writeSetting("nick",
						dataFromNet.data.nick);
				SettingManager.getInstance(LoginActivity.this).writeSetting("avator",
						dataFromNet.data.avatarurl);

				UserAccount.getInstance().setUid(dataFromNet.data.uid);
				UserAccount.getInstance().setNick(dataFromNet.data.nick);
				UserAccount.getInstance().setAvatar(dataFromNet.data.avatarurl);
				// With code 74575 the prize screen is started for a result and this activity then
				// finishes at once; with any other code it simply finishes.
				if (code == 74575) {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, GamePrizeActivity.class);
					LoginActivity.this.startActivityForResult(intent, 74575);
					finish();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that is still open if the screen goes away before a reply
		// arrives.
		ProgressDialogUtil.dismissDialog();
	}

}
