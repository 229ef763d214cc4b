/*
 * Shows the photo whose URL arrives in the "photourl" extra and attaches PhotoView zoom handling
 * to it on touch.
 */
package com.prisatix.clockweather.application.activity.live;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.threemobileweather.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LivePtotoActivity extends BaseActivity{

	private String photourl;
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livephoto);
		
		photourl = getIntent().getStringExtra("photourl");
		
		// Shows the zoom hint only while the shared LiveActivity.isToastShow flag is set, then
		// clears it so later openings skip the hint.
		if(LiveActivity.isToastShow){
			ToastUtil.showToast(this, "亲,点击图片可以进行缩放哦!", Toast.LENGTH_LONG);
			LiveActivity.isToastShow = false;
		}
		
		initView();
		
		setPhoto2Imageview();
	}
	
	private void setPhoto2Imageview(){
		BitmapUtil.downloadImage(imageView, photourl);
	}

	@Override
	public void initView() {
		imageView = (ImageView) findViewById(R.id.live_photo_imageView);
		imageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Each touch builds a new PhotoViewAttacher on the image; returning false leaves
				// the event unconsumed by this listener.
				attacher = new PhotoViewAttacher(imageView);
				return false;
			}
		});
	}
	PhotoViewAttacher attacher;
}
