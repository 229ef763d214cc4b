/*
 * Builds one clickable row for a user's live post from UserLiveListInfo.Data: inflates the layout
 * into itself, fills address, photo and time, and opens LiveDetialsActivity with the entry's id
 * when tapped. Only the data constructor does this setup; the AttributeSet constructor leaves the
 * fields null.
 */
package com.prisatix.clockweather.view.live;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.live.LiveDetialsActivity;
import com.prisatix.clockweather.bean.UserLiveListInfo;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.threemobileweather.R;

public class UserLiveListItem extends LinearLayout {
	private LayoutInflater layoutInflater;
	public TextView address;
	public TextView time;
	public ImageView photo;

	public UserLiveListItem(Context context, UserLiveListInfo.Data data) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		init(context,data);
	}

	public UserLiveListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(final Context context, final UserLiveListInfo.Data data) {
		// view is this layout, since inflate returns the root when attachToRoot is true.
		View view = layoutInflater.inflate(R.layout.user_live_list_item, this,true);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Margins are 5 on the left, top and right and 0 at the bottom, in pixels as setMargins
		// takes them.
		params.setMargins(5, 5, 5, 0);
		view.setLayoutParams(params);
		photo = (ImageView) view.findViewById(R.id.user_livelist_item_img);
		address =  (TextView) view.findViewById(R.id.user_livelist_item_address);
		time = (TextView) view.findViewById(R.id.user_livelist_item_time);
		address.setText(data.address);
		BitmapUtil.downloadImage(photo, data.photo, R.drawable.recommend_app_default_img);
		time.setText(DateTimeUtil.getSystemDateTime("yyyy-MM-dd kk:mm", data.createtime));
		view.setBackgroundResource(R.drawable.userlivelist_item_selector);
		view.setOnClickListener(new OnClickListener() {
			// Created on the first click and reused; putExtra replaces the "liveid" value each
			// time, so repeat clicks send the same id.
			Intent intent;
			@Override
			public void onClick(View v) {
				if(intent == null){
					intent = new Intent(context,LiveDetialsActivity.class);
				}
				intent.putExtra("liveid", data.id);
				context.startActivity(intent);
			}
		});
	}
}
