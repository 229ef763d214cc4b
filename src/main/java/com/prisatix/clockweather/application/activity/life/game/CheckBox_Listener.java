/*
 * Ties a compound button to one ImageView, showing the image while the button is checked and
 * removing it from layout (GONE) while unchecked. The button's background selector is swapped at
 * the same time.
 */
package com.prisatix.clockweather.application.activity.life.game;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.prisatix.threemobileweather.R;

/**
 * 图像拼图功能菜单中切换图片显示与隐藏的监听
 *
 */
public class CheckBox_Listener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The view whose visibility follows the button's checked state; it is set only through the
     * constructor.
     */
    ImageView imageView;

    public CheckBox_Listener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView
                    .setBackgroundResource(R.drawable.g_pintu_btn_gbyt_seletor);
            imageView.setVisibility(View.VISIBLE);
        } else {
            buttonView
                    .setBackgroundResource(R.drawable.g_pintu_btn_dkyt_seletor);
            // GONE rather than INVISIBLE, so the image also gives up its space in the layout.
            imageView.setVisibility(View.GONE);
        }
    }
}
