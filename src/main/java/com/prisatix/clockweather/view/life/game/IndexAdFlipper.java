/*
 * Shows a row of banner images in a ViewPager that can advance on its own every five seconds.
 * setBeans stores the list and posts MSG_SET_DATA, whose handling builds the dot indicators and
 * attaches MyAdapter. startFlip posts MSG_AD_BEGIN to start a ScrollTask on a background
 * scheduler, and each tick posts MSG_CHANGE_PAGE back to the handler's thread to move the pager.
 * currentItem is shared by ScrollTask and MyPageChangeListener, and both lock on viewPager while
 * touching it. linearDot and viewPager come from onFinishInflate, and the handler relies on them.
 */
package com.prisatix.clockweather.view.life.game;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prisatix.clockweather.bean.BannerBean;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IndexAdFlipper extends RelativeLayout {
	private Context mContext;
	private LayoutInflater layoutInflater;
	
	private String imageUrls[];
	private LinearLayout linearDot;
	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;
	private static final int MSG_CHANGE_PAGE = 10;
	private static final int MSG_SET_DATA = 11;
	private static final int MSG_AD_BEGIN = 12;
	
	/**
	 * 当前轮播页
	 */
	private int currentItem = 0;
	private ArrayList<BannerBean> mBannerBean = new ArrayList<BannerBean>();
	private MyAdapter mAdapter;

	public IndexAdFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexAdFlipper(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Page count, copied from the list in setBeans; both the adapter's count and the wrap-around
	 * in ScrollTask use it.
	 */
	int size = 0;
	
	public void setBeans(ArrayList<BannerBean> beans){
		// Only the first non-empty list is kept: once mBannerBean holds items, later calls are
		// ignored. The list starts empty, so the first call passes.
		if(mBannerBean == null || mBannerBean.size() <= 0){
			this.mBannerBean = beans;
			size = mBannerBean.size();
			// View setup is posted to the handler rather than done here, so it runs on the
			// handler's thread after the caller returns.
			handler.sendEmptyMessage(MSG_SET_DATA);
		}
	}
	
	public String[] getImgUrls(){
		return imageUrls;
	}
	
	@Override
	protected void onFinishInflate() {
		linearDot = (LinearLayout) findViewById(R.id.linearDot);
		viewPager = (ViewPager) findViewById(R.id.vp);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view, so all
	 * three messages run there, which lets ScrollTask move the pager from its background thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_PAGE:
				viewPager.setCurrentItem(currentItem);
				// getItemPosition returns POSITION_NONE, so this call makes the pager drop and
				// re-create its live pages, each reloading its image.
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_SET_DATA:
				for(int i = 0; i < size;i ++){
					layoutInflater.inflate(R.layout.ad_dot, linearDot, true);
					if(i == 0)
						linearDot.getChildAt(i).setBackgroundResource(R.drawable.g_pintu_ad_dot_cur);
					// The dots are built here and kept current by MyPageChangeListener, but the
					// strip is hidden.
					linearDot.setVisibility(View.GONE);
				}
				// The adapter and page listener are attached only when there is at least one
				// banner.
				if(mBannerBean.size() > 0){
					mAdapter = new MyAdapter();
					viewPager.setAdapter(mAdapter);
					viewPager.setOnPageChangeListener(new MyPageChangeListener());
				}
				break;
			case MSG_AD_BEGIN:
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
				// The first tick comes after five seconds, then one every five seconds.
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
				break;
			}
		};
	};
	
	private class MyAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return size;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imgAd = (ImageView) layoutInflater.inflate(R.layout.item_index_ad, null);
			setImageViewData(imgAd, position);
			container.addView(imgAd);
			return imgAd;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}
		
		public void setImageViewData(ImageView imageView,int index) {
			if (null != imageView) {
				String imgUrl = mBannerBean.get(index).mImageUrl;
				BitmapUtil.downloadImage(imageView, imgUrl,
						R.drawable.ad_defalut_bg);
			}
		}
		
	}

	/**
	 * 换页动画
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// Wraps to the first page after the last: with size 3 and currentItem 2, (2 + 1) %
				// 3 = 0.
				currentItem = (currentItem + 1) % size;
				handler.sendEmptyMessage(MSG_CHANGE_PAGE);
			}
		}
	}

	/**
	 * 当页面状态发生变化时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			synchronized (viewPager) {
				// Keeps manual swipes and the timer in step, so the next tick continues from the
				// page the user chose.
				currentItem = position;
			}
			// Unmarks the previously selected dot and marks the new one; oldPosition starts at 0,
			// matching the dot set as current in MSG_SET_DATA.
			linearDot.getChildAt(oldPosition).setBackgroundResource(R.drawable.g_pintu_ad_dot);
			linearDot.getChildAt(position).setBackgroundResource(R.drawable.g_pintu_ad_dot_cur);
			oldPosition = position;
		}
	}
	
	public void startFlip() {
		// The null check keeps a second scheduler from starting while one exists.
		if (scheduledExecutorService == null)
			handler.sendEmptyMessage(MSG_AD_BEGIN);
	}

	public void stopFlip() {
		if (scheduledExecutorService != null) {
			// No further ticks are scheduled after shutdown; clearing the field lets a later
			// startFlip create a fresh executor.
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	public int getViewPagerId() {
		// Returns 0 when called before onFinishInflate has found the pager.
		return viewPager != null ? viewPager.getId() : 0;
	}


}
