/*
 * Builds the Authorization value for a request by signing its parameters with SHA1 and an app or
 * user secret.
 */
package com.prisatix.clockweather.http.logic;

import com.prisatix.clockweather.bean.LoginInfo;
import com.prisatix.clockweather.manager.UserManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class Controller {

	/**
	 * 获取签名
	 */
	public static String getSig(List<NameValuePair> param, boolean isNeedToken) throws Exception {
		String sig = "";
		if(param != null) {
			for(int i = 0; i < param.size(); i++) {
				NameValuePair pair = param.get(i);
				// Pairs are joined in list order with no separator, so the same parameters in
				// another order give another signature.
				sig += pair.getName() + "=" + pair.getValue();
			}
		}
		// Example: pairs a=1 and b=2 give "a=1b=2appkey=" plus APP_KEY before the secret is added.
		sig += "appkey=" + HttpApp.APP_KEY;
		SHA1 sha = new SHA1();
		String auth = null;
		// Needs a logged-in user, since the user's secret and token come from UserManager.
		if(isNeedToken) {
			LoginInfo loginInfo = UserManager.GetLoginUserInfo();
			sig += loginInfo.data.secret;
			sig = sha.getDigestOfString(sig.getBytes());
			auth = "token=" + loginInfo.data.token + ",appkey=" + HttpApp.APP_KEY + ",sig=" + sig;
		} else {
			sig += HttpApp.APP_SECRET;
			sig = sha.getDigestOfString(sig.getBytes());
			auth = "appkey=" + HttpApp.APP_KEY + ",sig=" + sig;
		}
		return auth;
	}
}
