/*
 * Adds no behaviour to LinearLayout; its three constructors pass straight through, so the class
 * can be named in XML layouts or built in code.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LoadingDataLinearLayout extends LinearLayout {

	public LoadingDataLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingDataLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingDataLinearLayout(Context context) {
		super(context);
	}

}
