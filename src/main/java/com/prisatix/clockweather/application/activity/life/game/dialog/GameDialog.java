/*
 * Shows a game dialog with a title, a message and up to three image buttons. It cannot be
 * cancelled by the user. It is kept as a single static instance tied to one activity. showDialog
 * reuses that instance for the same activity, or dismisses it and builds a new one for another
 * activity, then shows it and fills it from ButtonInfo values. Only the button listeners or the
 * dismissDialog methods can close it.
 */
package com.prisatix.clockweather.application.activity.life.game.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prisatix.threemobileweather.R;

public class GameDialog extends Dialog
{
	/**
	 * Public so callers can reach the buttons directly after showDialog; they stay null until
	 * onCreate has run.
	 */
	public Button button1;
	public Button button2;
	public Button button3;
	private TextView title, msg;
	/**
	 * Static and reused while showDialog is given the same activity. A dialog of another activity
	 * is dismissed and a new one built.
	 */
	private static GameDialog dialog = null;
	private Activity activity;

	public GameDialog(Activity activity)
	{
		super(activity, R.style.downloaddialog);
		this.activity = activity;
	}

	public static void showDialog(Activity activity, String dialogTitle,
			String dialogMsg,ButtonInfo info1,
			ButtonInfo info2,ButtonInfo info3)
	{
		if (dialog != null && dialog.activity != activity)
			dismissDialog();
		if (dialog == null)
			dialog = new GameDialog(activity);

		// show() comes first because the first show runs onCreate, which finds the text views and
		// buttons that setContent writes to.
		dialog.show();
		dialog.setContent(dialogTitle,dialogMsg,info1,info2,info3);
	}
	private void setContent(String dialogTitle,String dialogMsg,
							ButtonInfo info1,
							ButtonInfo info2,ButtonInfo info3)
	{
		title.setText(dialogTitle);
		msg.setText(dialogMsg);
		// A null info or a zero background resource makes the button INVISIBLE rather than GONE,
		// so it still keeps its place in the layout.
		if(info1==null || info1.bgRes==0)
			button1.setVisibility(View.INVISIBLE);
		else{
			button1.setVisibility(View.VISIBLE);
			button1.setBackgroundResource(info1.bgRes);
			button1.setOnClickListener(info1.clickListener);
		}
		
		if(info2==null || info2.bgRes==0)
			button2.setVisibility(View.INVISIBLE);
		else{
			button2.setVisibility(View.VISIBLE);
			button2.setBackgroundResource(info2.bgRes);
			button2.setOnClickListener(info2.clickListener);
		}
		
		if(info3==null || info3.bgRes==0)
			button3.setVisibility(View.INVISIBLE);
		else{
			button3.setVisibility(View.VISIBLE);
			button3.setBackgroundResource(info3.bgRes);
			button3.setOnClickListener(info3.clickListener);
		}
	}

	public static void dismissDialog()
	{
		if (dialog != null)
			dialog.dismiss();
		// Cleared even when nothing was showing, so the next showDialog always builds a fresh
		// dialog.
		dialog = null;
	}

	/**
	 * Dismisses the dialog only when it belongs to the given activity.
	 */
	public static void dismissDialog(Activity activity)
	{
		if (dialog != null && dialog.activity == activity)
			dismissDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamedialog);
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		setParams(lay);
		// Neither the back key nor a touch outside closes the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	private void initView()
	{
		title = (TextView) findViewById(R.id.gamedialog_title);
		msg = (TextView) findViewById(R.id.gamedialog_msg);
		button1 = (Button) findViewById(R.id.gamedialog_btn1);
		button2 = (Button) findViewById(R.id.gamedialog_btn2);
		button3 = (Button) findViewById(R.id.gamedialog_btn3);
	}

	private void setParams(WindowManager.LayoutParams lay)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog spans the full screen width, taken from the activity's display metrics, with
		// its height fitted to the content.
		lay.width = dm.widthPixels;
	}

}
