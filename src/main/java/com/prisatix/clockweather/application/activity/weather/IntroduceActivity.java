/*
 * Runs a four-page swipeable introduction: each page is an inflated layout showing one bitmap from
 * loadImg, and a row of indicator dots marks the current page. onCreate must call loadImg before
 * initView, since initView hands the bitmaps to the pages' image views. onPageSelected keeps the
 * dots in step with the pager and hides them on the last page. That page's button opens
 * MainActivity with isLocationJump set to true and closes this screen, and onDestroy recycles the
 * four bitmaps.
 */
package com.prisatix.clockweather.application.activity.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisatix.clockweather.application.activity.MainActivity;
import com.prisatix.clockweather.application.activity.weather.adapter.IntroduceAdapter;
import com.prisatix.clockweather.utils.MemoryExceptionImgUtils;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private Bitmap img1,img2,img3,img4;
	private ViewPager pager;
	private LinearLayout linearDot;
	/**
	 * Index of the currently highlighted dot; starts at 0 to match the dot highlighted at the end
	 * of initView.
	 */
	private int oldPosition = 0;
	List<View> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		// Order matters: initView reads img1 to img4, so reversing these calls would give the
		// pages null bitmaps.
		loadImg();
		initView();
	}
	
	private void loadImg(){
		img1=MemoryExceptionImgUtils.getBitmapResId2File(480, 800, R.drawable.fristenter_img1, this);
		img2=MemoryExceptionImgUtils.getBitmapResId2File(480, 800, R.drawable.fristenter_img2, this);
		img3=MemoryExceptionImgUtils.getBitmapResId2File(480, 800, R.drawable.fristenter_img3, this);
		img4=MemoryExceptionImgUtils.getBitmapResId2File(480, 800, R.drawable.fristenter_img4, this);
	}
	
	private void initView(){
		LayoutInflater inflater=getLayoutInflater();
		pager=(ViewPager)findViewById(R.id.introduce_viewPager);
		linearDot=(LinearLayout)findViewById(R.id.introduce_linearDot);
		list=new ArrayList<View>();
		
		View view=inflater.inflate(R.layout.introduce_1, null);
		ImageView iv=(ImageView)view.findViewById(R.id.introduce_img1);
		iv.setImageBitmap(img1);
		list.add(view);
		
		View view2=inflater.inflate(R.layout.introduce_2, null);
		ImageView iv2=(ImageView)view2.findViewById(R.id.introduce_img2);
		iv2.setImageBitmap(img2);
		list.add(view2);
		
		View view3=inflater.inflate(R.layout.introduce_3, null);
		ImageView iv3=(ImageView)view3.findViewById(R.id.introduce_img3);
		iv3.setImageBitmap(img3);
		list.add(view3);
		
		View view4=inflater.inflate(R.layout.introduce_4, null);
		ImageView iv4=(ImageView)view4.findViewById(R.id.introduce_img4);
		iv4.setImageBitmap(img4);
		Button button=(Button)view4.findViewById(R.id.button1);
		button.setOnClickListener(this);
		list.add(view4);
		
		// one indicator dot per page
		for(int i=0;i<list.size();i++){
			// Attaching to linearDot adds each dot in page order, so child i is the dot for page
			// i, which onPageSelected relies on.
			inflater.inflate(R.layout.fristenter_ad_dot, linearDot, true);
		}
		pager.setAdapter(new IntroduceAdapter(list));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(this);
		if(linearDot.getChildCount() > 0){
			linearDot.getChildAt(0).setBackgroundResource(R.drawable.fristenter_dot_cur);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(img1!=null){
			img1.recycle();
			img1=null;
		}
		if(img2!=null){
			img2.recycle();
			img2=null;
		}
		if(img3!=null){
			img3.recycle();
			img3=null;
		}
		if(img4!=null){
			img4.recycle();
			img4=null;
		}
		pager=null;
		list.clear();
		list=null;
		System.gc();
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent(IntroduceActivity.this, MainActivity.class);
		intent.putExtra("isLocationJump", true);
		startActivity(intent);
		// Finishing removes the introduction from the back stack, so Back from MainActivity does
		// not return here.
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// With four pages, position 3 hides the dots; swiping back to 2 shows them again.
		if(position == list.size() -1){
			linearDot.setVisibility(View.GONE);
		}
		else{
			linearDot.setVisibility(View.VISIBLE);
		}
		// Restore the previous dot before highlighting the new one, e.g. moving from page 1 to 2
		// resets dot 1, highlights dot 2 and stores 2.
		linearDot.getChildAt(oldPosition).setBackgroundResource(R.drawable.fristenter_dot);
		linearDot.getChildAt(position).setBackgroundResource(R.drawable.fristenter_dot_cur);
		oldPosition = position;
	
	}
}
