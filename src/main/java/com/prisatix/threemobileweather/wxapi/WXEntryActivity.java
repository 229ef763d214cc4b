package com.prisatix.threemobileweather.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

/**
 * 微信回调的Activity
 *
 */
public class WXEntryActivity extends WXCallbackActivity {
}
