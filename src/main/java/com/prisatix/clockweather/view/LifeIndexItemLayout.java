/*
 * Fills one row with two life-index cards, each taking its text from an Index and its colours and
 * pictures from a keyword in the title. The child views are looked up in onFinishInflate, so
 * setIndexOne and setIndexTwo only work on a layout that has already been inflated. Each setter
 * writes the text, then calls setBgAndImgOrFont, which styles the card and records the chosen
 * drawable ids in the fields of that card. A click on a card opens IndexDialog with those recorded
 * ids and the title's current colour. The second card can be hidden when only one index is shown.
 */
package com.prisatix.clockweather.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.application.activity.life.IndexDialog;
import com.prisatix.clockweather.bean.Index;
import com.prisatix.threemobileweather.R;

/**
 *	生活指数的item
 */

public class LifeIndexItemLayout extends LinearLayout {
	/**
	 * Kept so the click listeners can open the dialog from this view's context.
	 */
	private Context context;
	/**
	 * Used to turn colour resource ids into colour values for the text views.
	 */
	private Resources res;
	private LinearLayout layoutOne,layoutTwo;
	private ImageView iconOne,iconTwo;
	private TextView titleOne,titleTwo,detailOne,detailTwo;
	/**
	 * Drawable ids last chosen for the first card; they stay 0 until a title matches one of the
	 * keywords.
	 */
	private int bgResIdOne , iconResIdOne ;
	private int bgResIdTwo , iconResIdTwo ;
	
	public LifeIndexItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.res = context.getResources();
	}

	public LifeIndexItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.res = context.getResources();
	}

	public LifeIndexItemLayout(Context context) {
		super(context);
		this.context = context;
		this.res = context.getResources();
	}
	
	@Override
	protected void onFinishInflate() {
		// Every setter below uses these fields, so calling a setter before inflation finishes
		// would hit null views.
		super.onFinishInflate();
		//初始化控件
		this.layoutOne = (LinearLayout) this.findViewById(R.id.life_index_item_l1);
		this.layoutTwo = (LinearLayout) this.findViewById(R.id.life_index_item_l2);
		this.iconOne = (ImageView) this.findViewById(R.id.life_index_item_i1);
		this.iconTwo = (ImageView) this.findViewById(R.id.life_index_item_i2);
		this.titleOne = (TextView) this.findViewById(R.id.life_index_item_t1);
		this.titleTwo = (TextView) this.findViewById(R.id.life_index_item_t2);
		this.detailOne = (TextView) this.findViewById(R.id.life_index_item_z1);
		this.detailTwo = (TextView) this.findViewById(R.id.life_index_item_z2);
	}

	/**
	 * 为item设置第一部分的生活指数内容
	 */
	public void setIndexOne(final Index index){
		//设置level值
		this.titleOne.setText(index.t);
		// The title comes from index.t and the detail from index.zs; index.t is also the string
		// matched against the keywords below.
		this.detailOne.setText(index.zs);
		//根据指数类型，设置背景和字体颜色
		this.setBgAndImgOrFont(index.t, layoutOne, iconOne, titleOne, detailOne,1);
		// Each call replaces the earlier listener, and the listener reads bgResIdOne and
		// iconResIdOne only at click time, so it always uses the ids of the latest styling.
		this.layoutOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The colour passed is the one setBgAndImgOrFont set, or the text view's own
				// colour when no keyword matched.
				IndexDialog.showIndexDialog(context, index, bgResIdOne, iconResIdOne, titleOne.getCurrentTextColor());
			}
		});
	}
	
	/**
	 * 为item设置第二部分的生活指数
	 */
	public void setIndexTwo(final Index index){
		//设置level值
		this.titleTwo.setText(index.t);
		this.detailTwo.setText(index.zs);
		//根据指数类型，设置背景和字体颜色
		this.setBgAndImgOrFont(index.t, layoutTwo, iconTwo, titleTwo, detailTwo,2);
		this.layoutTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IndexDialog.showIndexDialog(context, index, bgResIdTwo, iconResIdTwo, titleTwo.getCurrentTextColor());
			}
		});
	}
	
	
	/**
	 * 根据指数类型，设置背景和字体颜色,并记录当前控件背景和图片资源id
	 * @param type 1-表示第一个图标，2-表示第二个图标
	 */
	private void setBgAndImgOrFont(String title,LinearLayout layout,ImageView icon,TextView titleView,TextView detailView,int type){
		// Keywords are tried in this order and the first contained one wins, so a title holding
		// both the first and second keyword gets the first style. When none match, the background,
		// icon, colours and recorded ids keep whatever they held before. A null title throws here.
		if(title.contains("雨伞")){
			layout.setBackgroundResource(R.drawable.life_index_bg_yusan);
			icon.setImageResource(R.drawable.life_index_icon_yusan);
			titleView.setTextColor(res.getColor(R.color.life_index_color_yusan));
			detailView.setTextColor(res.getColor(R.color.life_index_color_yusan));
			// type picks which card's fields record the ids; any value other than 1 or 2 still
			// styles the views but records nothing.
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_yusan;
					iconResIdOne = R.drawable.life_index_icon_yusan;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_yusan;
					iconResIdTwo = R.drawable.life_index_icon_yusan;
					break;
			}
			
		}else if(title.contains("穿衣")){
			layout.setBackgroundResource(R.drawable.life_index_bg_chuanyi);
			icon.setImageResource(R.drawable.life_index_icon_chuanyi);
			titleView.setTextColor(res.getColor(R.color.life_index_color_chuanyi));
			detailView.setTextColor(res.getColor(R.color.life_index_color_chuanyi));
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_chuanyi;
					iconResIdOne = R.drawable.life_index_icon_chuanyi;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_chuanyi;
					iconResIdTwo = R.drawable.life_index_icon_chuanyi;
					break;
			}
			
		}else if(title.contains("化妆")){
			layout.setBackgroundResource(R.drawable.life_index_bg_huazhuang);
			icon.setImageResource(R.drawable.life_index_icon_huazhuang);
			titleView.setTextColor(res.getColor(R.color.life_index_color_huazhuang));
			detailView.setTextColor(res.getColor(R.color.life_index_color_huazhuang));
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_huazhuang;
					iconResIdOne = R.drawable.life_index_icon_huazhuang;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_huazhuang;
					iconResIdTwo = R.drawable.life_index_icon_huazhuang;
					break;
			}
			
		}else if(title.contains("洗车")){
			layout.setBackgroundResource(R.drawable.life_index_bg_xiche);
			icon.setImageResource(R.drawable.life_index_icon_xiche);
			titleView.setTextColor(res.getColor(R.color.life_index_color_xiche));
			detailView.setTextColor(res.getColor(R.color.life_index_color_xiche));
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_xiche;
					iconResIdOne = R.drawable.life_index_icon_xiche;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_xiche;
					iconResIdTwo = R.drawable.life_index_icon_xiche;
					break;
			}
			
		}else if(title.contains("旅游")){
			layout.setBackgroundResource(R.drawable.life_index_bg_lvyou);
			icon.setImageResource(R.drawable.life_index_icon_lvyou);
			titleView.setTextColor(res.getColor(R.color.life_index_color_lvyou));
			detailView.setTextColor(res.getColor(R.color.life_index_color_lvyou));
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_lvyou;
					iconResIdOne = R.drawable.life_index_icon_lvyou;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_lvyou;
					iconResIdTwo = R.drawable.life_index_icon_lvyou;
					break;
			}
			
		}else if(title.contains("感冒")){
			layout.setBackgroundResource(R.drawable.life_index_bg_ganmao);
			icon.setImageResource(R.drawable.life_index_icon_ganmao);
			titleView.setTextColor(res.getColor(R.color.life_index_color_ganmao));
			detailView.setTextColor(res.getColor(R.color.life_index_color_ganmao));
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_ganmao;
					iconResIdOne = R.drawable.life_index_icon_ganmao;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_ganmao;
					iconResIdTwo = R.drawable.life_index_icon_ganmao;
					break;
			}
			
		}else if(title.contains("运动")){
			layout.setBackgroundResource(R.drawable.life_index_bg_yundong);
			icon.setImageResource(R.drawable.life_index_icon_yundong);
			titleView.setTextColor(res.getColor(R.color.life_index_color_yundong));
			detailView.setTextColor(res.getColor(R.color.life_index_color_yundong));
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_yundong;
					iconResIdOne = R.drawable.life_index_icon_yundong;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_yundong;
					iconResIdTwo = R.drawable.life_index_icon_yundong;
					break;
			}
			
		}else if(title.contains("紫外")){
			layout.setBackgroundResource(R.drawable.life_index_bg_ziwaixian);
			icon.setImageResource(R.drawable.life_index_icon_ziwaixian);
			titleView.setTextColor(res.getColor(R.color.life_index_color_ziwaixian));
			detailView.setTextColor(res.getColor(R.color.life_index_color_ziwaixian));
			switch(type){
			case 1:bgResIdOne = R.drawable.life_index_bg_ziwaixian;
					iconResIdOne = R.drawable.life_index_icon_ziwaixian;
					break;
			case 2:bgResIdTwo = R.drawable.life_index_bg_ziwaixian;
					iconResIdTwo = R.drawable.life_index_icon_ziwaixian;
					break;
			}
		}
	}

	/**
	 * 设置第二部分LinearLayout的Visibility
	 * @param visible true-可见，false-隐藏
	 */
	public void setLinearLayout2Visibility(boolean visible){
		// GONE, not INVISIBLE, so the hidden card takes up no space in the row.
		if(visible)
			this.layoutTwo.setVisibility(View.VISIBLE);
		else
			this.layoutTwo.setVisibility(View.GONE);
	}
	
}
