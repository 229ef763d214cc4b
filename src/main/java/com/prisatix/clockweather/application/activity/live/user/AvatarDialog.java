/*
 * Shows a bottom-anchored popup with take-photo, album and cancel buttons, kept as one static
 * instance. Callers use showDialog to create or reuse it and attach the two action listeners,
 * dismissDialog to hide it while keeping it, and destroyDialog to drop it so that the next
 * showDialog builds a new one with the new caller's context. The cancel button only dismisses the
 * dialog.
 */
package com.prisatix.clockweather.application.activity.live.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.threemobileweather.R;

public class AvatarDialog extends Dialog {
	private Button takePhotoButton, xiangCeButton, cancelButton;
	private LayoutInflater inflater;
	/**
	 * Shared by all callers; it stays set after dismissDialog and is cleared only by
	 * destroyDialog.
	 */
	private static AvatarDialog dialog;

	public AvatarDialog(Context context) {
		super(context, R.style.downloaddialog);
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = inflater
				.inflate(R.layout.usercenter_dialog, null);
		setContentView(view);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width comes from display metrics held statically by MainActivity, so that field must
		// be filled before this dialog is first shown.
		DisplayMetrics dm = MainActivity.dm;
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		// Touches outside do not close the dialog; the cancel button or a dismiss call is needed.
		setCanceledOnTouchOutside(false);
		initView(view);
	}

	private void initView(View view) {
		takePhotoButton = (Button) view
				.findViewById(R.id.usercenter_dialog_btn_takephoto);
		xiangCeButton = (Button) view
				.findViewById(R.id.usercenter_dialog_btn_xiangce);
		cancelButton = (Button) view.findViewById(R.id.usercenter_dialog_btn_cancle);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AvatarDialog.this.dismiss();
			}
		});
	}

	private void setClickListener(View.OnClickListener takePhotoListener,
			View.OnClickListener xiangCeListener) {
		// The buttons are null until onCreate has run initView; the null checks turn an early call
		// into a no-op instead of a crash.
		if (takePhotoButton != null) {
			takePhotoButton.setOnClickListener(takePhotoListener);
		}
		if (xiangCeButton != null) {
			xiangCeButton.setOnClickListener(xiangCeListener);
		}
	}

	/**
	 * Reuses the shared dialog, so the first caller's context stays in use until destroyDialog.
	 * show() must come before setClickListener because the buttons only exist after onCreate.
	 */
	public static void showDialog(Context context, View.OnClickListener takePhotoListener,
			View.OnClickListener xiangCeListener) {
		if (dialog == null) {
			dialog = new AvatarDialog(context);
		}
		// On a reused instance onCreate does not run again, so the buttons found on the first show
		// receive the new listeners.
		dialog.show();
		dialog.setClickListener(takePhotoListener, xiangCeListener);
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void destroyDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the reference lets the next showDialog build a dialog for its own context.
			dialog = null;
		}
	}

}
