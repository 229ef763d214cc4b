/*
 * Menu screen for jokes; its two buttons both open JokeListActivity through the same prepared
 * Intent, whichever one is tapped.
 */
package com.prisatix.clockweather.application.activity.life.joke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.threemobileweather.R;

public class JokeActivity extends BaseActivity implements View.OnClickListener
{
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joke);
        // Built once and reused by every click, so each tap starts JokeListActivity with no
        // extras.
        intent = new Intent(this,JokeListActivity.class);
        initView();
    }

    @Override
    public void initView()
    {
        final CommonTitleView mCommonTitleView = (CommonTitleView) this.findViewById(R.id.titleRelativeView);
        mCommonTitleView.setTitleContent(getString(R.string.joke));
        mCommonTitleView.initBackButton(this);
        
        findViewById(R.id.joke_btn_1).setOnClickListener(this);
        findViewById(R.id.joke_btn_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0)
    {
       startActivity(intent);       
    }
}
