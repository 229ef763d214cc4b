/*
 * Pairs a button background resource with its click listener for GameDialog; a zero resource hides
 * that button.
 */
package com.prisatix.clockweather.application.activity.life.game.dialog;

import android.view.View;

public class ButtonInfo
{
	public int bgRes;
	
	public View.OnClickListener clickListener;

	public ButtonInfo(int bg, View.OnClickListener listener)
	{
		bgRes =bg;
		clickListener = listener;
	}
}
