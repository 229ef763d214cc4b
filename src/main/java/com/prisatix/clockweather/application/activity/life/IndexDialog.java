/*
 * Shows one life-index entry (its name, value and description) in a dialog with a caller-chosen
 * background, image and text color. showIndexDialog keeps one static instance, builds a new one
 * when the caller's context differs, shows it and then fills in the content. Showing it runs
 * onCreate the first time, which inflates the layout and looks up the views that setContent writes
 * to. A tap on the content dismisses it, and a tap outside cancels it.
 */
package com.prisatix.clockweather.application.activity.life;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.bean.Index;
import com.prisatix.threemobileweather.R;

public class IndexDialog extends Dialog {

	/**
	 * Shared by every call to showIndexDialog and replaced whenever a call passes a different
	 * context.
	 */
	private static IndexDialog dialog;
	private ImageView imageView;
	private TextView title, des;
	/**
	 * Created from the constructor's context; showIndexDialog reads its context to decide whether
	 * the dialog can be reused.
	 */
	private LayoutInflater inflater;
	private View view;

	public IndexDialog(Context context) {
		super(context, R.style.life_index_dialog);
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.life_index_dialog, null);

		this.setContentView(view);

		WindowManager.LayoutParams layoutParams = this.getWindow()
				.getAttributes();
		DisplayMetrics dm = MainActivity.dm;

		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The sizes come from the screen metrics kept on MainActivity; for example, a 1080 by 1920
		// screen gives a height of 960 and a width of 1080.
		layoutParams.height = dm.heightPixels / 2;
		layoutParams.width = dm.widthPixels;
		this.setCanceledOnTouchOutside(true);
		initView();

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IndexDialog.this.dismiss();
			}
		});
	}

	private void initView() {
		imageView = (ImageView) view.findViewById(R.id.life_index_dialog_img);
		title = (TextView) view.findViewById(R.id.life_index_dialog_title);
		des = (TextView) view.findViewById(R.id.life_index_dialog_des);
	}

	/**
	 * view, imageView, title and des are only set once onCreate has run, so this must be called
	 * after show().
	 */
	private void setContent(Index index, int bg, int img, int color) {
		view.setBackgroundResource(bg);
		imageView.setImageResource(img);
		title.setTextColor(color);
		des.setTextColor(color);

		title.setText(index.t + "    " + index.zs);
		des.setText(index.d);
	}

	public static void showIndexDialog(Context context, Index index, int bg,
			int img, int color) {
		// The dialog is built with the caller's context and reused while the context stays the same;
		// a recreated screen gets a new one.
		if (dialog == null || dialog.inflater.getContext() != context) {
			dialog = new IndexDialog(context);

		}
		// show() comes first because on a fresh dialog it triggers onCreate, which creates the
		// views that setContent fills in.
		dialog.show();
		dialog.setContent(index, bg, img, color);

	}
}
