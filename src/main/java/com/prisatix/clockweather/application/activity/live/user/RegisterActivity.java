/*
 * Runs the registration form: it validates input in a fixed order, posts the account data through
 * RequestFactory, and reacts to the server's isregister flag. onClick checks the account, nick,
 * password and confirmation in turn and stops with a toast at the first failure. Only when all of
 * them pass does it open a progress dialog and call userRegisterRequest. The reply handlers and
 * onDestroy close that dialog, and a successful registration finishes the screen. The phone number
 * and email are sent as typed, with no checks.
 */
package com.prisatix.clockweather.application.activity.live.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.UserRegisterInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText account, nick, password, password_ok, phonenumber, email;
	private RadioGroup radioGroup_sex;
	private Button register;
	/**
	 * This default is sent when the user never touches the radio group; after a change it holds
	 * the checked button's label text.
	 */
	private String sex = "男";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	public void initView() {
		CommonTitleView mCommonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
		mCommonTitleView.setTitleContent(getString(R.string.register));
		mCommonTitleView.initBackButton(this);
		account = (EditText) findViewById(R.id.userregister_editText_account);
		nick = (EditText) findViewById(R.id.userregister_editText_nick);
		password = (EditText) findViewById(R.id.userregister_editText_password);
		password_ok = (EditText) findViewById(R.id.userregister_editText_password_ok);
		phonenumber = (EditText) findViewById(R.id.userregister_editText_phonenumber);
		email = (EditText) findViewById(R.id.userregister_editText_email);
		radioGroup_sex = (RadioGroup) findViewById(R.id.userregister_radioGroup);

		radioGroup_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Looks up the checked button by the group's checked id and takes its
						// visible label as the sex value sent to the server.
						RadioButton rb = (RadioButton) findViewById(group
								.getCheckedRadioButtonId()); // 获得RadioGroup中被选中的单选框的句柄
						sex = rb.getText().toString();
					}
				});

		register = (Button) findViewById(R.id.userregister_btn_register);
		register.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userregister_btn_register:
			// Checks in order: the account is non-empty with at least 6 characters, the nick is
			// non-empty with at least 3, the password is non-empty with at least 8, and the
			// confirmation is non-empty and equal to the password. For example, account "abcdef"
			// with nick "ab" stops at the nick length check.
			if (account.getText().toString() != null
					&& !account.getText().toString().equals("")) {
				if (account.getText().toString().length() < 6) {
					ToastUtil.showToast(RegisterActivity.this, "账号长度至少是6位字符",Toast.LENGTH_SHORT);
				} else {
					if (nick.getText().toString() != null
							&& !nick.getText().toString().equals("")) {
						if (nick.getText().toString().length() < 3) {
							ToastUtil.showToast(RegisterActivity.this,
									"昵称长度至少是6位字符",Toast.LENGTH_SHORT);
						} else {
							if (password.getText().toString() != null
									&& !password.getText().toString()
											.equals("")) {
								if (password.getText().toString().length() < 8) {
									ToastUtil.showToast(RegisterActivity.this,
											"密码长度至少是8位字符",Toast.LENGTH_SHORT);
								} else {
									if (password_ok.getText().toString() != null
											&& !password_ok.getText()
													.toString().equals("")) {
										// Compared with equals, so case and whitespace must match
										// exactly.
										if (!password.getText().toString()
												.equals(password_ok.getText().toString())) {
											ToastUtil.showToast(RegisterActivity.this, "两次输入的密码不一致,请重新输入!",Toast.LENGTH_SHORT);
										} else {
											ProgressDialogUtil.showDialog(
													this, "注册中,请稍后...");
											userRegisterRequest(RequestName.USERREGISTER);
										}
									} else {
										ToastUtil.showToast(
												RegisterActivity.this, "请再次输入密码!",Toast.LENGTH_SHORT);
									}
								}
							} else {
								ToastUtil.showToast(RegisterActivity.this,
										"请输入密码!",Toast.LENGTH_SHORT);
							}
						}
					} else {
						ToastUtil.showToast(RegisterActivity.this, "请输入昵称!",Toast.LENGTH_SHORT);
					}
				}
			} else {
				ToastUtil.showToast(RegisterActivity.this, "请输入账号!",Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	private void userRegisterRequest(String action) {

		ParamUp requestParamUp = new ParamUp();

		requestParamUp.requestType = 1;
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Each field is sent as its current text, so phonenumber and email may be empty strings.
		try {
			params.add(new BasicNameValuePair("account", account.getText()
					.toString()));
			params.add(new BasicNameValuePair("password", password.getText()
					.toString()));
			params.add(new BasicNameValuePair("nick", nick.getText().toString()));
			params.add(new BasicNameValuePair("sex", sex));
			params.add(new BasicNameValuePair("phonenumber", phonenumber
					.getText().toString()));
			params.add(new BasicNameValuePair("email", email.getText()
					.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestParamUp.postRequestParams = params;

		RequestFactory<Object> factory = new RequestFactory(
				RegisterActivity.this);
		factory.request(action, requestParamUp, UserRegisterInfo.class);
		// The listeners are set after request has been issued, so they see the reply only if the
		// factory delivers it after this method returns.
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {

			@Override
			public int OnResultHandle(Object resultData) {
				UserRegisterInfo dataFromNet = (UserRegisterInfo) resultData;

				// -1 is returned only for a null reply; every reply that parsed returns 0 after it
				// is handled.
				if (dataFromNet == null) {
					ToastUtil.showToast(RegisterActivity.this, "注册失败,请稍后重试...",Toast.LENGTH_SHORT);
					ProgressDialogUtil.dismissDialog();
					return -1;
				} else {
					// Only a SUCCESS status reaches register; any other status shows the generic
					// failure toast and closes the dialog.
					if (dataFromNet.status == RespondType.SUCCESS) {
						RegisterActivity.this.register(dataFromNet);
					} else {
						ToastUtil.showToast(RegisterActivity.this, "注册失败,请稍后重试...",Toast.LENGTH_SHORT);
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
				ToastUtil.showToast(RegisterActivity.this, "网络超时,请稍后重试...",Toast.LENGTH_SHORT);
				ProgressDialogUtil.dismissDialog();
				return 0;
			}

		}, 30000);
	}

	private void register(UserRegisterInfo dataFromNet) {
		ProgressDialogUtil.dismissDialog();
		// isregister 1 means the account is taken, and the form stays open so a new account can be
		// entered; 0 finishes the screen. Any other value only closes the dialog.
		if (dataFromNet.isregister == 1) {
			ToastUtil.showToast(RegisterActivity.this, "该账号已经被注册过了,请重新输入账号!",Toast.LENGTH_LONG);
		} else if (dataFromNet.isregister == 0) {
			// 注册成功
			ToastUtil.showToast(RegisterActivity.this, "注册成功!",Toast.LENGTH_LONG);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtil.dismissDialog();
		// Asks for a garbage collection after the screen is torn down; the VM is free to ignore
		// the request.
		System.gc();
	}

}
