/*
 * Feeds a list of recommended apps into list rows that show an icon, name, size and download
 * count, and opens a download dialog when a row is tapped. The caller hands over the list with
 * setAppData and then calls update so the list redraws. Until a list is set, the adapter reports
 * zero rows. The one DownloadDialog built in the constructor is shared by every row's click
 * handler.
 */
package com.prisatix.clockweather.application.activity.weather.recommend.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.weather.recommend.DownloadDialog;
import com.prisatix.clockweather.bean.RecommendListInfo;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.threemobileweather.R;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<RecommendListInfo.Recommend> data;

	/**
	 * Built once with the system download service, so all rows reuse the same dialog instance.
	 */
	private DownloadDialog downloadDialog;

	public RecommendAdapter(Activity context) {
		layoutInflater =LayoutInflater.from(context);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadDialog = new DownloadDialog(context,downloadManager);
	}

	public void setAppData(List<RecommendListInfo.Recommend> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn before setAppData is called.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getCount already reports zero for these cases, so a list view does not reach this
		// branch.
		if (data == null || data.size() == 0) {
			return convertView;
		}
		ViewHolder holder = null;

		// The four child views are inflated and looked up only for new rows; recycled rows get
		// their holder back from the view tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.recommend_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.img_life_item_1);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_life_item_1);
			holder.size = (TextView) convertView
					.findViewById(R.id.tv_life_item_2);
			holder.downcount = (TextView) convertView
					.findViewById(R.id.tv_life_item_3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		final RecommendListInfo.Recommend  recommend = data.get(position);

		//获取推荐图片
		BitmapUtil.downloadImage(holder.img, recommend.icon,R.drawable.recommend_app_default_img);

		// Server text may contain HTML markup, so it is rendered through Html.fromHtml.
		holder.title.setText(Html.fromHtml(recommend.appname));
		holder.size.setText(Html.fromHtml(recommend.size));
		holder.downcount
				.setText(Html.fromHtml(recommend.downcount) + "下载");
		// 下载APK处理
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进行下载
				downloadDialog.showDialog(recommend.appname,recommend.mapid);
			}
		});
		return convertView;
	}

	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's child views and is stored as the row view's tag.
	 */
	class ViewHolder {
		private ImageView img;

		private TextView title;

		private TextView size;

		private TextView downcount;

	}

}
