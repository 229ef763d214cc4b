/*
 * Plain ScrollView subclass with only the XML-inflation constructor, so it can be used from
 * layouts but not built in code with a Context alone.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
