/*
 * Builds one row of a ranking table. Position 0 becomes the header row, with fixed column titles,
 * a top line and its own background. Every other position shows a player's rank, nickname, game
 * time and cleared level. Ranks 1 to 3 are shown as images in place of the rank number.
 */
package com.prisatix.clockweather.view.life.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.clockweather.bean.PinTuRank;
import com.prisatix.clockweather.utils.DateTimeUtil;
import com.prisatix.threemobileweather.R;

 public class GameRankingItem extends LinearLayout {
	Context context;
	// 布局填充服务
	LayoutInflater inflater;
	// 时间
	TextView time;
	//顶部
	ImageView top;
	// 昵称
	TextView nick;
	// 过关
	TextView gamelevel;
	// RANK
	TextView txt_rank;
	// RANK图标
	ImageView img_rank;
	public GameRankingItem(Context context,PinTuRank data,int position) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView(data,position);
	}

	/**
	 * 初始化
	 * @param data
	 * @param position 
	 */
	private void initView(PinTuRank data, int position) {
		View view = inflater.inflate(R.layout.game_ranking_item, this, true);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		top= (ImageView) view.findViewById(R.id.game_ranking_item_line_top);
		txt_rank = (TextView) view.findViewById(R.id.game_ranking_item_rank);
		img_rank = (ImageView) view.findViewById(R.id.game_ranking_item_img_rank);
		nick = (TextView) view.findViewById(R.id.game_ranking_item_nick);
		time = (TextView) view.findViewById(R.id.game_ranking_item_tiem);
		gamelevel = (TextView) view.findViewById(R.id.game_ranking_item_gamelevel);
		// The header is chosen by list position, not by rank, and this branch never reads data.
		if (position ==0) {
			top.setVisibility(View.VISIBLE);
			// The background is set on this row view, with one drawable for the header and another
			// for data rows.
			setBackgroundResource(R.drawable.g_pintu_rank_bg1);
			img_rank.setVisibility(View.GONE);
			txt_rank.setVisibility(View.VISIBLE);
			txt_rank.setText("排 名");
			nick.setText("用户名");
			time.setText("用时");
			gamelevel.setText("已过关");
		}else {
			top.setVisibility(View.GONE);
			setBackgroundResource(R.drawable.g_pintu_rank_bg2);
			int rank_n = data.rank;
			// Each case sets both views' visibility, so only one of the rank image and the rank
			// text shows. For example, rank 2 shows the second image, while rank 7 hides the image
			// and shows the text "7".
			switch (rank_n) {
			case 1:
				txt_rank.setText("");
				txt_rank.setVisibility(View.GONE);
				img_rank.setVisibility(View.VISIBLE);
				img_rank.setImageResource(R.drawable.g_pintu_img_rank1);
				break;
			case 2:
				txt_rank.setText("");
				txt_rank.setVisibility(View.GONE);
				img_rank.setVisibility(View.VISIBLE);
				img_rank.setImageResource(R.drawable.g_pintu_img_rank2);
				break;
			case 3:
				txt_rank.setText("");
				txt_rank.setVisibility(View.GONE);
				img_rank.setVisibility(View.VISIBLE);
				img_rank.setImageResource(R.drawable.g_pintu_img_rank3);
				break;
			default:
				img_rank.setVisibility(View.GONE);
				txt_rank.setVisibility(View.VISIBLE);
				// Appending "" turns the number into text. TextView.setText with a plain int would
				// instead look the value up as a resource id.
				txt_rank.setText(rank_n+"");
				break;
			}
			nick.setText(data.nick);
			// The game time is formatted with the minutes-and-seconds pattern.
			time.setText(DateTimeUtil.getSystemDateTime("mm:ss", data.gametime));
			// The level is turned into a string for the same reason as the rank text.
			gamelevel.setText(data.gamelevel+"");
		}
	}

	/**
	 * This constructor inflates nothing and leaves every child field null.
	 */
	public GameRankingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
