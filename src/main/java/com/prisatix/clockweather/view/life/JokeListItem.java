/*
 * Builds one list row for a joke entry. It inflates a row layout into itself and fills in the
 * image, the title and the formatted update time. A click opens the details screen with the
 * entry's id. All setup is done by the data constructor.
 */
package com.prisatix.clockweather.view.life;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.life.joke.DetailsActivity;
import com.prisatix.clockweather.bean.JokeListInfo;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.threemobileweather.R;

public class JokeListItem extends LinearLayout {
	public Context context;
	// 布局填充服务
	private LayoutInflater inflater;
	// 加载图片
	private ImageView img;
	// 标题
	private TextView textView;
	// 时间
	private TextView time;
	public JokeListItem(Context context, JokeListInfo.Data data) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initview(data);
	}
	/**
	 * 初始化
	 * @param data 
	 */
	private void initview(final JokeListInfo.Data data) {
		// With attachToRoot set to true, the layout is added as a child of this view and the call
		// returns this view itself. The layout params and background below therefore apply to the
		// row.
		View view = inflater.inflate(R.layout.list_item, this, true);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 5, 5, 0);
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.userlivelist_item_selector);
		textView = (TextView) view.findViewById(R.id.textView_item_title);
		time = (TextView) view.findViewById(R.id.textView_item_time);
		img = (ImageView) view.findViewById(R.id.imageview_item_img);
		// 下载图片
		BitmapUtil.downloadImage(img,
				data.logo, R.drawable.recommend_app_default_img);
		textView.setText(data.title);
		time.setText(DateTimeUtil.getSystemDateTime("yyyy-MM-dd kk:mm",
				data.updatetime));
		setOnClickListener(new OnClickListener() {
			// The Intent is created on the first click and kept, so later clicks reuse it and
			// overwrite the same extras.
			Intent intent;
			@Override
			public void onClick(View v) {
				if (intent==null) {
					intent = new Intent(context,DetailsActivity.class);
				}
				// Each launch carries the fixed value 1 under "id" and the entry's own id under
				// "jokeid".
				intent.putExtra("id", 1);
				intent.putExtra("jokeid", data.id);
				context.startActivity(intent);
			}
		});
	}
	/**
	 * This constructor inflates nothing and leaves the inflater and child fields null.
	 */
	public JokeListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
