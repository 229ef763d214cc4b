/*
 * Prize-wheel screen: on creation it loads a sound and asks the server for this user's draw result
 * and password. Tapping the start image starts the wheel, a looping sound and a background thread,
 * which waits five seconds and posts message 100. The handler then gives the view its award,
 * choosing 0 or 3 at random when no winning result is held, and calls setRoating(true). When the
 * view reports through showEndRotate, message 101 arrives; the handler stops the sound, restores
 * the start image and shows a dialog whose OK button closes the screen. drawprize is shared by the
 * network callback, the handler and the end dialog.
 */
package com.prisatix.clockweather.application.activity.life.game;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.application.activity.life.game.dialog.ButtonInfo;
import com.prisatix.clockweather.application.activity.life.game.dialog.GameDialog;
import com.prisatix.clockweather.bean.GamePrizeInfo;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.life.game.GamePrizeView;
import com.prisatix.threemobileweather.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GamePrizeActivity extends BaseActivity implements GamePrizeView.RotateListener {
    GamePrizeView gamePrizeView;
    ImageView imageView, imageView2;
    private Thread mthread;
    private SoundPool soundPool = null;
    private int soundId = 0;
    /**
     * The stream id that play() returns, kept so that the looping sound can be stopped when the
     * wheel ends.
     */
    private int playSourceId = 0;//播放id,用于停止播放
    /**
     * Stays -1 until a successful server answer arrives. The values -1, 0 and 3 are all handled as
     * "no win" both below and in the 100 branch.
     */
    int drawprize = -1;//奖品id
    String password = "";
    /**
     * Created during field initialisation with no looper argument, so it runs on the looper of the
     * thread that builds the activity. Messages posted from MyThread are therefore handled there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 界面已销毁时忽略延迟到达的消息
            if (gamePrizeView == null) {
                return;
            }
            // The end dialog needs both message 101 and a view whose rotation is no longer
            // enabled.
            if (!gamePrizeView.isRotateEnabled() && msg.what == 101) {
                // 隐藏旋转
                isstart = false;
                mthread = null;
                Log.e("game_end", "game over");
                soundPool.stop(playSourceId);
                // 将按钮设置成亮的状态
                imageView.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.GONE);
                String msgtitle, msgcontent;
                // Any value other than -1, 0 or 3 produces the winning text, built from the prize
                // string passed to showEndRotate and the password from the server.
                if (drawprize == -1 || drawprize == 0 || drawprize == 3) {
                	msgtitle = "温馨提示";
					msgcontent = "亲，没有抽中哦，别灰心继续过关，机会多多。";
				} else {
					msgtitle = "恭喜中奖";
					msgcontent = "亲,恭喜您获得"+prize+"话费充值卡,稍后会有工作人员和你联系!\n请确保您注册账号时的电话号码和邮箱正确\n您的充值卡密码是 :"+password;
				}
               
                ButtonInfo okButtonInfo = new ButtonInfo(R.drawable.g_pintu_btn_ok_seletor,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GamePrizeActivity.this.finish();
                            }
                        });
                GameDialog.showDialog(GamePrizeActivity.this, msgtitle, msgcontent,
                        null, okButtonInfo,
                        null);
            }
            // Message 100 is acted on only while isRoating() is false. If the server has not
            // answered by then, a random no-win value is filled in here.
            if (msg.what == 100 && !gamePrizeView.isRoating()) {
            	if (drawprize == -1 || drawprize == 0 || drawprize == 3) {
					//随机产生奖品
					double roll = 10 * Math.random();
					if ((int)roll > 5) {
						drawprize = 3;
					}else {
						drawprize = 0;
					}
				}
                Log.e("game_end", "game 即将 over");
                gamePrizeView.setAwards(drawprize);
                gamePrizeView.setRoating(true);
            }
        }
    };
    /**
     * The text passed to showEndRotate, used in the winning message.
     */
    private String prize = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_prize);
        initView();
        // 设置游戏音频
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.music, 1);
        getprizerequest(RequestName.PRIZERESULT);
    }
    
    private void getprizerequest(String action) {
    	ParamUp requestParamUp = new ParamUp();
		requestParamUp.requestType = 1;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("uid", UserAccount.getInstance().getUid()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestParamUp.postRequestParams = params;
		RequestFactory<GamePrizeInfo> factory = new RequestFactory<GamePrizeInfo>(this);
		factory.request(action, requestParamUp, GamePrizeInfo.class);
		factory.SetOnResultListener(new RequestFactory.OnResultListener() {
			@Override
			public int OnResultHandle(Object resultData) {
				GamePrizeInfo dataFromNet = (GamePrizeInfo) resultData;
				if (dataFromNet == null) {
					return -1;
				} else if(dataFromNet.status == RespondType.SUCCESS && drawprize == -1){
					// An answer that comes after the wheel was given its award is dropped, so the
					// result shown is the sector the wheel stops on.
					drawprize = dataFromNet.result;
					password = dataFromNet.password;
				}
				return 0;
			}
		});
		// A timeout changes nothing. drawprize stays -1, so message 100 later picks a random
		// no-win value.
		factory.SetOnTimeoutListener(new HttpTimeoutListener() {
			
			@Override
			public int OnTimeoutHandle() {
				return 0;
			}
		}, 30000);
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mthread!=null) {
			mthread = null;
		}
        if (soundPool != null) {
			soundPool.stop(soundId);
			soundPool.release();
			soundPool = null;
		}
        if (gamePrizeView != null) {
			gamePrizeView.rotateDisable();
			gamePrizeView.stopRotate();
			// Nulling this reference is what lets the handler drop a message 100 or 101 that
			// arrives after the screen is destroyed.
			gamePrizeView = null;
		}
        imageView = null;
        imageView2 = null;
        GameDialog.dismissDialog(this);
        System.gc();
    }

    @Override
    public void initView() {
        CommonTitleView mCommonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
        mCommonTitleView.setTitleContent(getString(R.string.game_prize));
        mCommonTitleView.initBackButton(this);
        gamePrizeView = (GamePrizeView) findViewById(R.id.game_prize_gameprizeview);
        gamePrizeView.initAll();
        imageView = (ImageView) findViewById(R.id.game_prize_img1);
        imageView2 = (ImageView) findViewById(R.id.game_prize_img2);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While rotation is enabled, further taps are ignored, so a spin never starts a
                // second timer thread.
                if (!gamePrizeView.isRotateEnabled()) {
                    // 隐藏去旋转
                    imageView.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);
                    isstart = true;
                    // 创建线程
                    mthread = new Thread(new MyThread());
                    mthread.start();// 启动
                    begin(50, 8, false);
                }
            }
        });
        gamePrizeView.setonRotateListener(this);
        gamePrizeView.start();
    }

    public void begin(float speed, int awards, boolean roate) {
        gamePrizeView.setDirection(speed, awards, roate);
        gamePrizeView.rotateEnable();
        // Loop count -1 repeats the sound until it is stopped by stream id when message 101 is
        // handled.
        playSourceId = soundPool.play(soundId, 1, 1, 0, -1, 1);
    }

    @Override
    public void showEndRotate(String content) {
        // If this is called on the handler's thread, the message is handled only after this method
        // returns, so prize is already set when the dialog text is built.
        handler.sendEmptyMessage(101);
        prize = content;
    }

    /**
     * Set to true on the tap just before MyThread starts, and back to false when the end message
     * is handled.
     */
    private boolean isstart = false;

    /**
     * Checks isstart once, then sleeps five seconds and posts message 100. Clearing mthread
     * elsewhere does not interrupt this sleep.
     */
    class MyThread implements Runnable {
        @Override
        public void run() {
            // 在 按钮点击处调用
            if (isstart) {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 利用 主线程Looper
                handler.sendEmptyMessage(100);
            }
        }
    }

}
