/*
 * Shows a paged game leaderboard of at most three pages. onCreate checks connectivity, then either
 * shows the loading view and requests page 1, or shows the failure view with its button.
 * getGameRankinglistRequest posts the page number. Its result and timeout callbacks both end in
 * setRankingContent, which fills the list or falls back to the failure view. The static pagernum
 * is shared by the request, the previous/next click handlers and initNextPager, which decides
 * whether the pager bar is appended and which of its buttons are enabled.
 */
package com.prisatix.clockweather.application.activity.life.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.GameRankInfo;
import com.prisatix.clockweather.bean.PinTuRank;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.LoadDataFailLinearLayout;
import com.prisatix.clockweather.view.LoadingDataLinearLayout;
import com.prisatix.clockweather.view.MyScrollView;
import com.prisatix.clockweather.view.life.game.GameRankingItem;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameRankingActivity extends BaseActivity
{

    // 背景
    private FrameLayout frameLayout;

    /**
     * Scroll view holding the ranking rows; it is hidden while loading and on failure, and shown
     * only when rows arrive.
     */
    private MyScrollView content;

    // 加载数据中
    private LoadingDataLinearLayout loading;

    // 加载失败
    private LoadDataFailLinearLayout fail;

    /**
     * Current page, static so it is shared by every instance; onCreate resets it to 1, the pager
     * handlers keep it within 1 to 3, and onDestroy sets it to 0.
     */
    public static int pagernum;

    /**
     * Row count at which a page counts as full; the count compared against it includes the blank
     * row inserted in setRankingContent.
     */
    public final int PAGERTOTAL = 30;

    // 显示排行内容
    private LinearLayout linearLayout;

    // 上一页 下一页
    private LinearLayout linear_next;

    private Button lastpager;

    private Button nextpager;

    /**
     * Kept in a field so setBg and onDestroy can drop the background image; it is null after the
     * out-of-memory fallback.
     */
    Drawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_ranking);
        // Reset here so each new screen starts at page 1, whatever an earlier instance left in the
        // static field.
        pagernum = 1;
        initView();
        setBg();
        if (NetUtil.isNetConnected(this))
        {
            fail.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            getGameRankinglistRequest(RequestName.GAMERANKING, pagernum);
        }
        else
        {
            content.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            fail.setVisibility(View.VISIBLE);
            // Offline, the failure view keeps its button visible, unlike a failed load, where
            // setRankingContent hides it.
            fail.setButtonVisibility(true);
        }
    }

    private void setBg()
    {
        try
        {
            // Loading the large background can throw OutOfMemoryError; the catch falls back to a
            // plain background color so the screen still opens.
            drawable = getResources().getDrawable(R.drawable.g_pintu_rank_bg);
            frameLayout.setBackground(drawable);
        }
        catch (OutOfMemoryError e)
        {
            drawable = null;
            frameLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
        }
    }

    private void getGameRankinglistRequest(String action, int pagernum)
    {

        ParamUp requestParamUp = new ParamUp();
        requestParamUp.requestType = 1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try
        {
            // The page number is sent as a decimal string, e.g. page 2 becomes "2".
            params.add(new BasicNameValuePair("pageid", pagernum + ""));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        requestParamUp.postRequestParams = params;

        RequestFactory<GameRankInfo> factory = new RequestFactory<GameRankInfo>(this);
        factory.request(action, requestParamUp, GameRankInfo.class);
        factory.SetOnResultListener(new RequestFactory.OnResultListener()
        {
            @Override
            public int OnResultHandle(Object resultData)
            {
                int result = -1;
                GameRankInfo dataFromNet = (GameRankInfo) resultData;
                // 数据解析错误
                if (dataFromNet == null)
                {
                    // A null result means the response could not be parsed; the handler returns -1
                    // and shows the failure view.
                    setRankingContent(null);
                    result = -1;
                }
                else
                {
                    // 加载成功
                    if (dataFromNet.status == RespondType.SUCCESS)
                    {
                        setRankingContent(dataFromNet.data);
                    }
                    else
                    {
                        setRankingContent(null);
                    }
                    // Any parsed response returns 0, even when the status is not SUCCESS; in that
                    // case the failure view was already shown above.
                    result = 0;
                }
                return result;
            }
        });
        // If no result arrives within 30 * 1000 ms, i.e. 30 seconds, the same failure path as a
        // bad response is taken.
        factory.SetOnTimeoutListener(new HttpTimeoutListener()
        {

            @Override
            public int OnTimeoutHandle()
            {
                setRankingContent(null);
                return 0;
            }
        }, 30 * 1000);

    }

    private void setRankingContent(List<PinTuRank> data)
    {
        // Loading is hidden first on both paths, so every callback leaves either the list or the
        // failure view showing.
        loading.setVisibility(View.GONE);
        if (data != null && data.size() != 0)
        {
            fail.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            // Clearing also detaches the reused pager bar, so it can be added again at the end
            // without still having a parent.
            linearLayout.removeAllViews();
            // An empty PinTuRank is placed at index 0, so it is drawn as item 0 and shifts each
            // real entry's index by one; it also counts toward rankingnum, e.g. 29 entries give
            // 30.
            data.add(0, new PinTuRank());
            int rankingnum = data.size();
            for (int i = 0; i < rankingnum; i++)
            {
                GameRankingItem item = new GameRankingItem(this, data.get(i), i);
                linearLayout.addView(item);
            }
            // Uses the static page number as it stands when the response arrives, already changed
            // by the pager button that sent the request.
            initNextPager(pagernum, rankingnum);
        }
        else
        {
            content.setVisibility(View.GONE);
            fail.setVisibility(View.VISIBLE);
            // An empty list or a failed load hides the failure view's button, unlike the offline
            // case in onCreate.
            fail.setButtonVisibility(false);
        }

    }

    @Override
    public void initView()
    {
        final CommonTitleView mCommonTitleView = (CommonTitleView) this.findViewById(R.id.titleRelativeView);
        mCommonTitleView.setBackgroundResource(R.drawable.title_bg_weather);
        mCommonTitleView.setTitleContent(getString(R.string.game_ranking));
        mCommonTitleView.initBackButton(this);
        loading = (LoadingDataLinearLayout) findViewById(R.id.loading_data_linear);
        fail = (LoadDataFailLinearLayout) findViewById(R.id.load_data_fail_linear);
        // 滚动视图
        content = (MyScrollView) findViewById(R.id.pintu_rank_scrollView);
        frameLayout = (FrameLayout) findViewById(R.id.pintu_rank_framelayout);
        linearLayout = (LinearLayout) findViewById(R.id.game_ranking_linear);
        // The pager bar is inflated once without a parent and reused for every page; initNextPager
        // appends it below the rows.
        linear_next = (LinearLayout) getLayoutInflater().inflate(R.layout.game_ranking_next_linear, null);
        lastpager = (Button) linear_next.findViewById(R.id.game_ranking_linear_lastpager);
        nextpager = (Button) linear_next.findViewById(R.id.game_ranking_linear_nextpager);
        lastpager.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Decrement first, then clamp: on page 1 the value drops to 0, is set back to 1,
                // and no request is sent.
                pagernum--;
                if (pagernum < 1)
                {
                    pagernum = 1;
                }
                else
                {
                    getGameRankinglistRequest(RequestName.GAMERANKING, pagernum);
                }

            }
        });
        nextpager.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same pattern, capped at page 3: from page 3 it becomes 4, is set back to 3, and
                // nothing is requested.
                pagernum++;
                if (pagernum > 3)
                {
                    pagernum = 3;
                }
                else
                {
                    getGameRankinglistRequest(RequestName.GAMERANKING, pagernum);
                }

            }
        });
    }

    // 总3页 首次请求第一页 恰好一页有满30个items则加上下一页的布局
    private void initNextPager(int pagernum, int rankingnum)
    {

        // The parameter shadows the static field. A first page under 30 rows has no further pages,
        // so the bar is left out; e.g. 12 rows on page 1 returns here.
        if (pagernum == 1 && rankingnum < PAGERTOTAL)
        {
            // 不展示下一页直接返回不添加
            return;
        }
        // Pages outside 1 to 3 get no bar.
        if (pagernum > 3 || pagernum < 1)
        {
            return;
        }
        // Button states by case: a full page 1 enables only next; a short page 2 enables only
        // previous; a full page 2 enables both; page 3 enables only previous.
        if (pagernum == 1 && rankingnum >= PAGERTOTAL)
        {
            lastpager.setEnabled(false);
            nextpager.setEnabled(true);
        }
        else
        {
            if (pagernum == 2 && rankingnum < PAGERTOTAL)
            {
                lastpager.setEnabled(true);
                nextpager.setEnabled(false);
            }
            else
            {
                if (pagernum == 2 && rankingnum >= PAGERTOTAL)
                {
                    lastpager.setEnabled(true);
                    nextpager.setEnabled(true);
                }
                else
                {
                    if (pagernum == 3)
                    {
                        lastpager.setEnabled(true);
                        nextpager.setEnabled(false);
                    }
                }
            }
        }
        // The bar goes after the ranking rows, so it sits at the bottom of the scroll view.
        linearLayout.addView(linear_next);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared page number; the next onCreate sets it back to 1.
        pagernum = 0;
        drawable = null;
    }

}
