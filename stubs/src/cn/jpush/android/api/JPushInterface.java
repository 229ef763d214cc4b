/*
 * Stand-in for the JPush client SDK's JPushInterface (a push service; not served by any registry here).
 * init and the debug switch do nothing: the push server's part, delivering a custom message, is a
 * broadcast that a test or a run sends to the app's own receiver, with the action and extras named here.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
