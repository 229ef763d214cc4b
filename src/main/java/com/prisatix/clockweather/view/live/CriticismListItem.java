/*
 * Builds one comment row from a CriticismListInfo.Data entry: inflates the row layout into itself,
 * then fills avatar, nickname, text and time. All setup happens in the data constructor; the
 * AttributeSet constructor inflates nothing and leaves the child fields null.
 */
package com.prisatix.clockweather.view.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.bean.CriticismListInfo;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.clockweather.view.MyImageView;
import com.prisatix.threemobileweather.R;

public class CriticismListItem extends LinearLayout {
	private LayoutInflater layoutInflater;
	private MyImageView avatar;
	private TextView nick;
	private TextView content;
	private TextView createtime;

	public CriticismListItem(Context context,CriticismListInfo.Data data) {
		super(context);
		this.layoutInflater = LayoutInflater.from(context);
		initView(data);
	}

	public CriticismListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView(CriticismListInfo.Data data) {
		// With attachToRoot true, inflate returns the root, so view is this layout and the layout
		// params below apply to the row itself.
		View view = layoutInflater.inflate(
				R.layout.live_detail_criticism_item, this,true);
		avatar = (MyImageView) view.findViewById(R.id.live_detail_criticism_item_avatar);
		nick = (TextView) view.findViewById(R.id.live_detail_criticism_item_nick);
		content = (TextView) view.findViewById(R.id.live_detail_criticism_item_content);
		createtime = (TextView) view.findViewById(R.id.live_detail_criticism_item_creattime);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// A null or empty avatar skips the download, leaving whatever the layout shows.
		if(data.avatar != null && !data.avatar.equals("")){
			BitmapUtil.downloadImage(avatar, data.avatar,R.drawable.avatar_default);
		}
		if(data.nick != null && !data.nick.equals("")){
			nick.setText(data.nick);
		}else{
			// Fallback label shown when no nickname is given.
			nick.setText("匿名网友");
		}
		content.setText(data.content);
		// The pattern gives month-day and time, where kk counts hours from 1 to 24.
		createtime.setText(DateTimeUtil.getSystemDateTime("MM-dd kk:mm", data.createtime));
	}
}
