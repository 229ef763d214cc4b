/*
 * Builds one comment row. It inflates the comment layout into itself, loads the poster's avatar,
 * and shows either the nickname or a fixed anonymous label. It also shows the comment text and a
 * creation time split over two lines. All work is done by the data constructor.
 */
package com.prisatix.clockweather.view.life.game;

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

public class GameCriticismItem extends LinearLayout{
	private LayoutInflater layoutInflater;
	// 头像
	private MyImageView avatar;
	// 昵称
	private TextView nick;
	// 内容
	private TextView content;
	// 时间
	private TextView createtime;

	public GameCriticismItem(Context context,CriticismListInfo.Data data) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		initView(data);
	}

	/**
	 * This constructor inflates nothing and leaves every child field null.
	 */
	public GameCriticismItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化
	 */
	private void initView(CriticismListInfo.Data data){
		// The inflated layout is attached to this view, and the call returns this view.
		View view = layoutInflater.inflate(R.layout.game_criticism_item, this, true);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		avatar = (MyImageView) view.findViewById(R.id.game_criticism_item_avatar);
		nick = (TextView) view.findViewById(R.id.game_criticism_item_nick);
		content = (TextView) view.findViewById(R.id.game_criticism_item_content);
		createtime = (TextView) view.findViewById(R.id.game_criticism_item_creattime);

		// The avatar is downloaded only for a non-null, non-empty address. Otherwise the image
		// view keeps whatever the layout gives it.
		if (data.avatar !=null && !data.avatar.equals("")){
			BitmapUtil.downloadImage(avatar,data.avatar,R.drawable.avatar_default);
		}
		// A null or empty nickname falls back to the fixed anonymous label.
		if (data.nick !=null && !data.nick.equals("")){
			nick.setText(data.nick);
		}else{
			nick.setText("匿名网友");
		}
		content.setText(data.content);

		// The newline in the pattern puts the date and the time on separate lines.
		createtime.setText(DateTimeUtil.getSystemDateTime("yyyy-MM-dd\nkk:mm", data.createtime));
	}
}
