/*
 * Full-screen playback controls: play/pause and back buttons, a seek bar with a floating time
 * label, and a volume view. Every user action goes to one PlayerStateChangeListener, and the host
 * pushes state in through setMaxProgress, setProgress and showPauseBtn. The controls fade in and
 * out over 300 ms. A shared ten-second countdown fades them out once the user stops interacting:
 * clicks and seek drags cancel it and restart it when the interaction ends. isShow changes only
 * when a fade finishes, so show and hide do nothing when already in that state.
 */
package cn.com.norvivel.oneyear.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.utils.PixelUtil;

/**
 * 电影播放器控制器
 */
public class CinemaPlayerController extends LinearLayout implements
		View.OnClickListener {

	private Context mContext;
	private View mView;
	private Button mBtnPlay;
	private Button mBtnPause;
	private Button mBtnBack;
	private SeekBar mBarProgress;
	private VolumeView volumeView;
	private TextView mTvTime;

	/**
	 * Becomes true only when a fade-in ends and false only when a fade-out ends.
	 */
	private boolean isShow;

	/**
	 * 显示/隐藏视图的默认动画执行时间
	 */
	public static final int DEFAULT_ANIM_DURATION = 300;
	/**
	 * 默认进度条最大值
	 */
	public static final int DEFAULT_PROGRESS_MAX = 100;
	/**
	 * 默认音量最大值
	 */
	public static final int DEFAULT_VOLUME_MAX = 10;
	
	/**
	 * Divisor used to place the time label, kept equal to the seek bar's max by setMaxProgress; it
	 * must stay above zero because onProgressChanged divides by it.
	 */
	private int maxProgress;

	public CinemaPlayerController(Context context) {
		super(context);
		initView(context);
	}

	public CinemaPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CinemaPlayerController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the layout into this view, wires the listeners, then fades the controls in, which
	 * starts the auto-hide countdown once the fade ends.
	 */
	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.cinema_player_view, this);
		mBtnPlay = (Button) mView.findViewById(R.id.player_btn_play);
		mBtnPause = (Button) findViewById(R.id.player_btn_pause);
		mBtnBack = (Button) findViewById(R.id.player_btn_back);
		mBarProgress = (SeekBar) mView.findViewById(R.id.player_bar_progress);
		volumeView = (VolumeView) mView.findViewById(R.id.full_screen_volume);
		mTvTime = (TextView) mView.findViewById(R.id.player_tv_time);
		
		maxProgress = DEFAULT_PROGRESS_MAX;
		mBarProgress.setMax(DEFAULT_PROGRESS_MAX);
		mBarProgress.setOnSeekBarChangeListener(progressBarChangeListener);
		mBtnPlay.setOnClickListener(this);
		mBtnPause.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		// The view starts GONE with isShow false so that the show() call below passes its guard.
		mView.setVisibility(GONE);
		isShow = false;
		show();
	}

	private SeekBar.OnSeekBarChangeListener progressBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			coutDownTimer.start();
			if (mPlayerStateChangeListener != null) {
				mPlayerStateChangeListener.onProgressStopChanged(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags pause auto-hide and notify the listener; calls to setProgress still
			// move the label below.
			if(fromUser){
				coutDownTimer.cancel();
				if(mPlayerStateChangeListener != null){
					mPlayerStateChangeListener.onProgressChanged(progress);
				}
			}
			// keep the time label centred above the current thumb position; the product is taken in
			// long, as width times milliseconds passes the int range in a film of half an hour
			int left = mBarProgress.getLeft() + (int) ((long) mBarProgress.getWidth() * progress / maxProgress) - mTvTime.getWidth() / 2;
			// Example: bar left 40, width 1000, progress 30000 of 60000, label width 80 gives a
			// left margin of 40 + 500 - 40 = 500. The 30 dp bottom margin lifts the label above
			// the bar.
			ViewGroup.MarginLayoutParams marginParams = new MarginLayoutParams(mTvTime.getWidth(), mTvTime.getHeight());
			marginParams.setMargins(left, 0, 0, PixelUtil.dip2px(getContext(), 30.0f));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout1);
			mTvTime.setLayoutParams(layoutParams);
			mTvTime.setText(formatTime(progress));
		}

	};
	
	/**
	 * Single-shot timer whose interval equals its total, so onTick has nothing to do; start()
	 * always restarts the full ten seconds.
	 */
	private CountDownTimer coutDownTimer = new CountDownTimer(10 * 1000, 10 * 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
		@Override
		public void onFinish() {
			hide();
		}
	};

	@Override
	public void onClick(View v) {
		// Cancelling first and restarting at the end gives the user a full ten seconds after any
		// click.
		coutDownTimer.cancel();
		switch (v.getId()) {
		// The buttons swap only when a listener is set.
		case R.id.player_btn_play:
			if (mPlayerStateChangeListener != null) {
				mPlayerStateChangeListener.onPlayClick();
				mBtnPause.setVisibility(VISIBLE);
				mBtnPlay.setVisibility(GONE);
			}
			break;
		case R.id.player_btn_pause:
			if (mPlayerStateChangeListener != null) {
				mPlayerStateChangeListener.onPlayClick();
				mBtnPlay.setVisibility(VISIBLE);
				mBtnPause.setVisibility(GONE);
			}
			break;
		case R.id.player_btn_back:
			if (mPlayerStateChangeListener != null) {
				mPlayerStateChangeListener.onExitFullScreenClick();
			}
			break;
		}
		coutDownTimer.start();
	}
	
	public void showPauseBtn(){
		if(mBtnPause.getVisibility() != VISIBLE){
			mBtnPause.setVisibility(VISIBLE);
			mBtnPlay.setVisibility(GONE);
		}
	}

	public void nextAction() {
		if(isShow){
			hide();
		}else {
			show();
		}
	}

	public void show() {
		if (!isShow) {
			mView.animate()
				.alpha(1)
				.setDuration(DEFAULT_ANIM_DURATION)
				.setStartDelay(0)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						mView.setVisibility(View.VISIBLE);
						// Alpha is reset to 0 at the start so the fade begins from transparent.
						mView.setAlpha(0);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						isShow = true;
						// The countdown starts only after the fade-in has completed.
						coutDownTimer.start();
					}
				});
		}
	}

	public void hide() {
		if (isShow) {
			mView.animate()
				.alpha(0)
				.setDuration(DEFAULT_ANIM_DURATION)
				.setStartDelay(0)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// GONE after the fade so the hidden controls stop taking touches.
						mView.setVisibility(View.GONE);
						isShow = false;
					}
				});
		}
	}
	
	/**
	 * Sets the bar maximum and the label divisor together, in the milliseconds that formatTime
	 * reads.
	 */
	public void setMaxProgress(int time) {
		mBarProgress.setMax(time);
		maxProgress = time;
	}

	public void setProgress(int time) {
		mBarProgress.setProgress(time);
	}

	public void setPlayState(boolean isPlay) {
		if (isPlay) {
			mBtnPlay.setText("播放");
		} else {
			mBtnPlay.setText("暂停");
		}
	}

	/**
	 * Milliseconds to mm:ss, each part zero-padded to two digits, with minutes not wrapped into
	 * hours. Example: 754000 gives minutes 12, seconds (754000 - 720000) / 1000 = 34, so "12:34";
	 * 3725000 gives "62:05".
	 */
	public static String formatTime(int time) {
		String result = "";
		int minutes = time / 60000;
		if (minutes < 10) {
			result += "0" + minutes;
		} else {
			result += "" + minutes;
		}

		int seconds = (time - (minutes * 60 * 1000)) / 1000;
		if (seconds < 10) {
			result += ":0" + seconds;
		} else {
			result += ":" + seconds;
		}
		return result;
	}
	
	public void setVolumDown(){
		volumeView.setVolumDown();
	}
	
	public void setVolumUp(){
		volumeView.setVolumUp();
	}

	public static interface PlayerStateChangeListener {
		public void onPlayClick();

		public void onExitFullScreenClick();

		public void onProgressChanged(int progress);

		public void onVolumeChanged(int volume);
		
		public void onProgressStopChanged(int progress);
	}

	private PlayerStateChangeListener mPlayerStateChangeListener;

	public void setPlayerStateChangeListener(
			PlayerStateChangeListener playerStateChangeListener) {
		this.mPlayerStateChangeListener = playerStateChangeListener;
	}

}
