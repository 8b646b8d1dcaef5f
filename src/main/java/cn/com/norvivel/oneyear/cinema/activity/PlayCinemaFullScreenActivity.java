/*
 * Plays the URI in the "video_url" extra full screen in a 4:3 box, starting from the "current"
 * extra or a position saved in instance state. onResume calls play. In play, the prepared listener
 * starts playback, seeks, and starts a thread that every 500 ms stores the position in current and
 * pushes it to the CinemaPlayerController. onPause stops playback and that thread. The status
 * field tracks INIT, START and STOP so the controller's play button can start, pause or resume,
 * while touches and volume keys are forwarded to the controller. Screen-off and Home-key
 * broadcasts finish the activity; both receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.widgets.CinemaPlayerController;
import cn.com.norvivel.oneyear.widgets.MyVideoView;

public class PlayCinemaFullScreenActivity extends Activity implements
		CinemaPlayerController.PlayerStateChangeListener {

	private static final String TAG = "PlayCinemaFullScreenActivity";
	public static final String EXTRA_VIDEO_URI = "video_url";
	
	/**
	 * Bundle key under which onSaveInstanceState stores current, the last polled position in
	 * milliseconds.
	 */
	public static final String KEY_CURRENT_POSITION = "current_position";

	private MyVideoView videoView;

	private static final int PLAY_STATUS_INIT = 0;
	private static final int PLAY_STATUS_START = 1;
	private static final int PLAY_STATUS_STOP = 2;
	/** 当前状态 */
	private int status = PLAY_STATUS_INIT;

	private int current = 0;

	/**
	 * Volatile because the UI thread writes it and the polling thread reads it in its loop
	 * condition.
	 */
	private volatile boolean isPlaying = false;

	private CinemaPlayerController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 记录播放视频时的上次播放记录
		Log.i(TAG, "savedInstanceState: " + savedInstanceState);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cinema_play_full_screen_activity);
		// The intent's start position is used unless a saved state holds a position greater than
		// zero, which then wins.
		current = getIntent().getIntExtra("current", 0);
		Log.i(TAG, "savedInstanceState: " + savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.getInt(KEY_CURRENT_POSITION, 0) > 0) {
				current = savedInstanceState.getInt(KEY_CURRENT_POSITION, 0);
			}
		}
		videoView = (MyVideoView) findViewById(R.id.full_screen_video);
		resizeVideoView();
		mController = (CinemaPlayerController) findViewById(R.id.player_controller);
		mController.setPlayerStateChangeListener(this);
		// 注册监听屏锁的广播
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, intentFilter); 
		
		IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homePressReceiver, homeKeyFilter);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume-----------------------");
		// onPause stopped playback, so resuming reloads the URI and seeks to the last polled
		// position.
		play(current);
		status = PLAY_STATUS_START;
		super.onResume();
	}

	private void resizeVideoView() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView
				.getLayoutParams();
		// If the screen is wider than 4:3 the box fits the height, else the width; e.g. 1920x1080
		// gives 0.5625 < 0.75, so 1440x1080, while 1080x1920 gives 1080x810.
		if (0.75f > (float) size.y / size.x) {
			lp = new FrameLayout.LayoutParams((int) ((float) size.y / 0.75f),
					size.y);
		} else {
			lp = new FrameLayout.LayoutParams(size.x, (int) (size.x * 0.75f));
		}

		lp.gravity = Gravity.CENTER;

		videoView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN is forwarded, so one tap triggers the controller once.
			mController.nextAction();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Volume keys return true, so they go to the controller instead of the default handling in
		// super.
		case KeyEvent.KEYCODE_VOLUME_UP:
			mController.setVolumUp();
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mController.setVolumDown();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onProgressChanged(int progress) {

	}

	@Override
	public void onProgressStopChanged(int progress) {
		// Seeks only while the video plays; a drag that ends while paused leaves the position
		// unchanged.
		if (videoView != null && videoView.isPlaying()) {
			videoView.seekTo(progress);
		}
	}

	@Override
	public void onVolumeChanged(int level) {

	}

	@Override
	public void onPlayClick() {
		// INIT starts from zero; START calls pause, which pauses; STOP also calls pause, which in
		// that state resumes, and then falls into the empty default.
		switch (status) {
		case PLAY_STATUS_INIT:
			play(0);// 准备时播放
			break;
		case PLAY_STATUS_START:
			pause();
			break;
		case PLAY_STATUS_STOP:
			pause();
		default:
			break;
		}
	}

	private void play(final int time) {
		// The URI is read again on every call; an empty one closes the activity instead of
		// playing.
		final String url = getIntent().getStringExtra(EXTRA_VIDEO_URI);
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		status = PLAY_STATUS_START;
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				// time is in milliseconds and is applied after start, so playback begins and then
				// jumps to it.
				videoView.seekTo(time);
				mController.setMaxProgress(videoView.getDuration());
				Log.d("max", videoView.getDuration() + "");
				// Polls the position every 500 ms until isPlaying is cleared by stop(), replay()
				// or an error. It is set here, before the thread starts, so a stop() that comes
				// first is not undone.
				isPlaying = true;
				new Thread() {
					public void run() {
						while (isPlaying) {
							current = videoView.getCurrentPosition();
							Log.d("current", current + "");
							mController.setProgress(current);
							try {
								sleep(500);
							} catch (InterruptedException e) {
								Log.e(TAG, "thread error", e);
							}
						}
					}
				}.start();
			}

		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// 播放结束
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resetting status to INIT makes the next play click reload from zero.
				status = PLAY_STATUS_INIT;
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// 播放错误
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Restarts from the beginning only when the error came while playing; a video that
				// never got prepared (unreachable or unsupported) would only fail again. Returning
				// false lets MediaPlayer also call the completion listener.
				if (isPlaying) {
					play(0);
				}
				isPlaying = false;
				return false;
			}
		});
	}

	private void replay() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.seekTo(0);
		} else {
			isPlaying = false;
			play(0);
		}
	}

	private void pause() {
		// Acts as a toggle: from STOP it resumes and marks START, otherwise it pauses only if the
		// view is actually playing.
		if (status == PLAY_STATUS_STOP) {
			videoView.start();
			status = PLAY_STATUS_START;
		} else if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			status = PLAY_STATUS_STOP;
		}
	}

	private void stop() {
		// Cleared before anything else so the polling thread leaves its loop within about 500 ms;
		// status returns to INIT only if the video was playing.
		isPlaying = false;
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
			status = PLAY_STATUS_INIT;
		}
	}

	@Override
	public void onExitFullScreenClick() {
		finish();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause-----------------------");
		// Stops playback and polling; onResume later rebuilds playback from current.
		stop();
		mController.showPauseBtn();
		super.onPause();
	}

	/**
	 * 监听屏幕关闭的广播接收器
	 */
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "mBatInfoReceiver-------------------------");
			// The receiver is registered only for ACTION_SCREEN_OFF, so turning the screen off
			// closes the player.
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				PlayCinemaFullScreenActivity.this.finish();
			}
		}
	};
    
	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		// A Home press comes as ACTION_CLOSE_SYSTEM_DIALOGS with this reason extra; other reasons,
		// or none, leave the activity open.
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// 短按Home键
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy-----------------------");
		try {
			// Both receivers were registered in onCreate, so they are removed here to pair with
			// it.
			unregisterReceiver(screenOffReceiver);
			unregisterReceiver(homePressReceiver);
		} catch (Exception e) {
			Log.e(TAG, "unregisterReceiver error", e);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "videoView.getCurrentPosition(): " + current);
		// current can lag the real position by up to one 500 ms polling interval.
		outState.putInt(KEY_CURRENT_POSITION, current);
	}

}
