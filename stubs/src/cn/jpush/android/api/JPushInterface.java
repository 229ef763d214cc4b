/*
 * Stand-in for the JPush client SDK's JPushInterface (a push service; not served by any registry here).
 * init and the debug switch do nothing: the push server's part, delivering a custom message, is a
 * broadcast that a test or a run sends to the app's own receiver.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
