/*
 * Feeds a list view with live entries: setLives swaps in a list, update asks the view to redraw,
 * and getView fills each row's image and short address from the entry at that position. Rows are
 * reused through a holder stored as the view tag, and the image height given to the constructor is
 * applied only when a row is first inflated.
 */
package com.prisatix.clockweather.application.activity.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.live.LiveActivity;
import com.prisatix.clockweather.bean.LivesListInfo;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.threemobileweather.R;

import java.util.List;

public class LiveAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<LivesListInfo.Data> lives;
	private int height;

	public LiveAdapter(Context context, int height) {
		this.inflater = LayoutInflater.from(context);
		this.height = height;
	}

	public void setLives(List<LivesListInfo.Data> lives) {
		this.lives = lives;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows appear before setLives is called.
		return lives != null ? lives.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lives != null ? lives.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// With a null or empty list the given view is returned untouched, and that view may be
		// null.
		if (lives != null && lives.size() != 0) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.live_item, null);
				holder.imageView = (ImageView) view
						.findViewById(R.id.live_item_img);
				ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
				// Edits the existing layout params in place; recycled rows keep this height
				// because they are not inflated again.
				lp.height = this.height;
				holder.textView = (TextView) view.findViewById(R.id.live_item_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			LivesListInfo.Data data = lives.get(pos);
			// Each bind starts a download of the current entry's photo into the reused image view.
			BitmapUtil.downloadImage(holder.imageView, data.photo);
			holder.textView.setText(LiveActivity.getShortAddress(data.address));
		}
		return view;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

	public void update() {
		notifyDataSetChanged();
	}
}
