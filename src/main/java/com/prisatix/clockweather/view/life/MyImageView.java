/*
 * Image tile carrying an int index that is set at construction, can be changed later and is read
 * back through getIndex.
 */
package com.prisatix.clockweather.view.life;

import android.content.Context;
import android.widget.ImageView;

/**
 * 拼图块：index 是这块图片原来的位置（行*10+列）
 */
public class MyImageView extends ImageView {
	private int index;

	public MyImageView(Context context, int index) {
		super(context);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
