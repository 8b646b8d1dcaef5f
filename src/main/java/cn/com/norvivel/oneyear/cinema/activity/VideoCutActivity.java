/*
 * Lets the user pick a start time and a crop region of a video, previews that stretch, and hands
 * both to a cut task. onCreate checks the path, initView fits the video into a 4:3 box inside a
 * horizontal or vertical scroll view, and a background task fills a strip with thumbnails.
 * Dragging the seek thumb or scrolling the strip sets startTime from pixel offsets and seeks the
 * player there, and updateThread pauses playback once the window's full length has played. The
 * MediaPlayer is prepared when the TextureView's surface arrives and stopped when it is destroyed.
 * When a surface arrives again, the player is re-prepared and resumes from the saved position.
 * Tapping finish clamps startTime and turns the scroll offset into video pixels for
 * CropAndCutVideoTo10sTask.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.utils.CropAndCutVideoTo10sTask;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import com.baidu.mobstat.StatActivity;

import java.io.File;

public class VideoCutActivity extends StatActivity implements
		View.OnClickListener, CommonConst, View.OnTouchListener,
		TextureView.SurfaceTextureListener {
	private static final String TAG = "VideoCutActivity";
	/**
	 * Ids given to the play button and texture view built in code, so onClick and onTouch can tell
	 * them apart from layout views.
	 */
	private static final int playBtnId = 101;
	private static final int videoId = 100;

	/**
	 * Records which scroll view initView built around the video; getPoint and
	 * getLeftTopCoordinateOfVideo read only that one.
	 */
	private static final int SCROLL_STATUS_NORMAL = 1;
	private static final int SCROLL_STATUS_HORIZONTAL = 2;

	/**
	 * Height of the preview box, three quarters of the screen width, e.g. 810 px on a 1080 px
	 * screen.
	 */
	private int videoParentHeight = 0;
	/**
	 * Display width and height of the video in pixels, swapped in initView when the stream is
	 * rotated by 90 or 270 degrees.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int screenWidth = 0;

	private HorizontalScrollView horizontalScrollView;
	private ScrollView vScrollView;
	private RelativeLayout finishLayout;
	private RelativeLayout backLayout;
	private LinearLayout frameListLayout;
	private ImageView seekThumb;
	private FrameLayout frameLayout;
	private RelativeLayout rlScrollParent;
	private TextureView videoPlayer;
	private Button playBtn;

	private HorizontalScrollView scrollView;
	private String videoPath;
	private Surface viewSurface;

	/**
	 * duration and startTime are in milliseconds. duration is set by the extraction task, and
	 * startTime is the start of the window to play and cut.
	 */
	private int duration;
	private int startTime;
	/**
	 * X of the last touch on the seek thumb, used to turn each move event into a horizontal delta.
	 */
	private float lastPosition;
	private MediaPlayer mediaPlayer;
	private Handler handler = new Handler();
	private Point screenSize;

	private int SCROLL_STATUS = SCROLL_STATUS_NORMAL;

	/**
	 * Playback position saved when the surface is destroyed; play seeks back to it once and then
	 * clears it.
	 */
	private int currentPosition = 0;

	/**
	 * Runs once: an AsyncTask can execute only a single time, which is why onPause cancels it only
	 * when finishing.
	 */
	public AsyncTask<Void, Bitmap, Void> extractFramesFromVideo = new AsyncTask<Void, Bitmap, Void>() {

		@Override
		protected void onPreExecute() {
			ProgressHelper.getInstance().show(VideoCutActivity.this, null);
		};

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Metadata duration is in milliseconds, while getFrameAtTime takes microseconds,
				// hence the multiplications by 1000.
				MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
				mRetriever.setDataSource(videoPath);
				duration = Integer.valueOf(mRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

				// one thumbnail for every 5 seconds of video
				int frameCount = (int) Math.ceil(duration / (double) VIDEO_FRAME_INTERVAL);
				for (int i = 0; i < frameCount; i++) {
					Bitmap bitmap;
					// The last thumbnail is taken at the very end of the video rather than at its
					// interval slot, so the strip ends on the final frame.
					if (i == frameCount - 1) {
						bitmap = mRetriever.getFrameAtTime(
								duration * 1000,
								MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					} else {
						bitmap = mRetriever
								.getFrameAtTime(
										i
												* VIDEO_FRAME_INTERVAL
												* 1000,
										MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					}

					if (bitmap != null) {
						// Shrinks each frame to a 100 by 100 px thumbnail. The full frame is
						// recycled unless the call handed the same bitmap back, which must stay
						// alive for display.
						Bitmap result = ThumbnailUtils
								.extractThumbnail(
										bitmap,
										100,
										100);

						if (result != bitmap) {
							bitmap.recycle();
						}

						publishProgress(result);
					}
				}
				// Not reached if extraction throws, since the catch only logs.
				mRetriever.release();
			} catch (Exception e) {
				Log.e(TAG, "extractFramesFromVideo-doInBackground", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... bitmap) {
			try {
				// Runs on the UI thread, so views can be added here as each thumbnail arrives.
				addFrame(bitmap[0]);
			} catch (Exception e) {
				Log.e(TAG, "extractFramesFromVideo-onProgressUpdate", e);
			}
		};

		@Override
		protected void onPostExecute(Void result) {
			try {
				ProgressHelper.getInstance().cancel(VideoCutActivity.this);
			} catch (Exception e) {
				Log.e(TAG, "extractFramesFromVideo-onPostExecute", e);
			}
		};
	};

	/**
	 * Polls every 100 ms while playing. Once the position reaches startTime plus the maximum
	 * record length, it pauses and shows the play button. It stops rescheduling as soon as the
	 * player is no longer playing.
	 */
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			if (isReachTheEndSide()) {
				mediaPlayer.pause();

				playBtn.setVisibility(View.VISIBLE);
				handler.removeCallbacks(updateThread);
			}

			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(updateThread, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_cut_activity);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The preview box has a 4:3 shape: full screen width by three quarters of it.
		videoParentHeight = screenWidth * 3 / 4;

		videoPath = CinemaResources.videoInfo.getPath();
		// Without a readable file nothing can be shown or cut, so the screen closes before any
		// view setup.
		if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
			finish();
			return;
		}

		initView();

		screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);

		// Started after initView so that addFrame has frameListLayout to add to.
		extractFramesFromVideo.execute();
	}

	/**
	 * Starts playback and pauses it 100 ms later, so the texture shows a first frame behind the
	 * play button.
	 */
	private void showVideoImage() {
		play();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mediaPlayer.pause();
				playBtn.setVisibility(View.VISIBLE);
				handler.removeCallbacks(updateThread);
			}
		}, 100);

	}

	private void initView() {
		finishLayout = (RelativeLayout) findViewById(R.id.finishLayout);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		frameListLayout = (LinearLayout) findViewById(R.id.frameListLayout);
		seekThumb = (ImageView) findViewById(R.id.seekThumb);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		this.rlScrollParent = (RelativeLayout) findViewById(R.id.rlScrollParent);

		backLayout.setOnClickListener(this);
		finishLayout.setOnClickListener(this);
		seekThumb.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		// The strip scrolls only after its touch listener has run, and goes on alone after a
		// fling, so startTime follows each change of its scroll offset here.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			private int lastScrollX;

			@Override
			public void onScrollChanged() {
				if (scrollView.getScrollX() != lastScrollX) {
					lastScrollX = scrollView.getScrollX();
					// Maps the thumb's position within the whole strip to a time. For example, if
					// the interval were 5000 ms and a thumbnail 100 px wide, that is 50 ms per px,
					// so thumb x 40 plus scroll 160 gives 200 px, or 10000 ms.
					startTime = (int) ((seekThumb.getX() + scrollView.getScrollX()) * getdurationPerPix());
					seekVideoStartPosition();
				}
			}
		});

		MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
		mRetriever.setDataSource(videoPath);

		this.videoWidth = Integer.valueOf(mRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

		this.videoHeight = Integer.valueOf(mRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		// 视频有可能由于播放角度的问题,需要对视频的宽高进行倒换
		String rotation = mRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		if ("90".equals(rotation) || "270".equals(rotation)) {
			int temp = videoWidth;
			videoWidth = videoHeight;
			videoHeight = temp;
		}

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				screenWidth, videoParentHeight);
		param.addRule(RelativeLayout.BELOW, R.id.titlebar);
		param.topMargin = 50;
		rlScrollParent.setLayoutParams(param);

		frameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams fLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.setLayoutParams(fLayoutParams);
		videoPlayer = new TextureView(this);
		videoPlayer.setId(videoId);

		// Height the video would have at full screen width, e.g. a 1920x1080 video on a 1080 px
		// screen gives 607.
		int currentHeight = screenWidth * videoHeight / videoWidth;
		// A video wider than 4:3 is scaled to the box height and scrolls sideways: 1920x1080 in an
		// 810 px box becomes 1440 px wide. Otherwise it takes the screen width and scrolls
		// vertically.
		if (currentHeight < videoParentHeight) {
			SCROLL_STATUS = SCROLL_STATUS_HORIZONTAL;
			horizontalScrollView = new HorizontalScrollView(this);
			horizontalScrollView.setScrollbarFadingEnabled(false);
			horizontalScrollView.setHorizontalScrollBarEnabled(true);
			RelativeLayout.LayoutParams hsParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			horizontalScrollView.setLayoutParams(hsParams);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					videoParentHeight * videoWidth / videoHeight,
					videoParentHeight);

			videoPlayer.setLayoutParams(params);

			frameLayout.addView(videoPlayer);
			horizontalScrollView.addView(frameLayout);
			rlScrollParent.addView(horizontalScrollView);
		} else {
			vScrollView = new ScrollView(this);
			vScrollView.setScrollbarFadingEnabled(false);
			RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			vScrollView.setLayoutParams(svParams);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					screenWidth, currentHeight);
			videoPlayer.setLayoutParams(params);

			frameLayout.addView(videoPlayer);
			vScrollView.addView(frameLayout);
			rlScrollParent.addView(vScrollView);
		}

		// The play button is added to rlScrollParent above the scroll view, so it sits centred
		// over the video rather than scrolling with it.
		playBtn = new Button(this);
		playBtn.setBackgroundResource(R.drawable.video_cut_play_btn);
		int size = getResources().getDrawable(R.drawable.video_cut_play_btn)
				.getIntrinsicWidth();
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				size, size);
		btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		playBtn.setLayoutParams(btnParams);
		playBtn.setId(playBtnId);
		rlScrollParent.addView(playBtn);
		playBtn.setOnClickListener(this);
		videoPlayer.setOnTouchListener(this);
		videoPlayer.setSurfaceTextureListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case playBtnId:
			play();
			break;
		case R.id.backLayout:
			finish();
			break;

		case R.id.finishLayout:
			// Pulls startTime back so the cut window ends at the video's end. For example, with a
			// 30000 ms video and a 10 s maximum, any later start becomes 20000.
			if (startTime > duration - VIDEO_RECORD_MAX_LENGTH * 1000) {
				startTime = duration - VIDEO_RECORD_MAX_LENGTH * 1000;
			}

			Log.d(TAG, "start time = " + startTime + " when cut video");
			new CropAndCutVideoTo10sTask(this,
					new CropAndCutVideoTo10sTask.OnFinishListener() {
						@Override
						public void onFinish(boolean success) {
							// On success, the selected video path now points at the cut output,
							// and the result tells the caller to use it.
							if (success) {
								CinemaResources.videoInfo
										.setPath(getExternalFilesDir(null)
												+ FORMAT_SELECTED_VIDEO_PATH);
								setResult(RESULT_OK);
								finish();
							} else {
								CommonUtils.showToastMessage(
										VideoCutActivity.this,
										getString(R.string.video_cut_failed));
							}
						}
					}, getLeftTopCoordinateOfVideo()).execute(startTime);
			break;
		}
	}

	/**
	 * play the video from startTime to startTime+ 10sec
	 */
	private void play() {
		try {
			// Creates the surface and player only if onSurfaceTextureAvailable has not already
			// done so.
			if (viewSurface == null) {
				viewSurface = new Surface(videoPlayer.getSurfaceTexture());
			}

			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.setSurface(viewSurface);
				mediaPlayer.prepare();
			}

			// When the previous play ended at the window's end, playback restarts from startTime
			// instead of continuing past it.
			if (isReachTheEndSide()) {
				seekVideoStartPosition();
			}
			mediaPlayer.start();

			// Seeks after start to the position saved when the surface was destroyed, then clears
			// it so later plays ignore it.
			if (currentPosition > 0) {
				mediaPlayer.seekTo(currentPosition);
				currentPosition = 0;
			}

			playBtn.setVisibility(View.GONE);
			// Starts the polling that pauses playback at the end of the window.
			handler.post(updateThread);

		} catch (Exception e) {
			Log.e(TAG, "play error", e);
		}
	}

	/**
	 * adds a video frame thumbnail to the frame list
	 * 
	 * @param bitmap
	 */
	public void addFrame(Bitmap bitmap) {
		ImageView image = new ImageView(this);
		image.setLayoutParams(new LinearLayout.LayoutParams(getResources()
				.getDimensionPixelSize(R.dimen.video_cut_frames_listitem_size),
				LinearLayout.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(bitmap);
		frameListLayout.addView(image);
	}

	/**
	 * Milliseconds of video per pixel of the thumbnail strip: one thumbnail width covers one frame
	 * interval.
	 */
	private float getdurationPerPix() {
		return (float) VIDEO_FRAME_INTERVAL
				/ getResources().getDimensionPixelSize(
						R.dimen.video_cut_frames_listitem_size);
	}

	/**
	 * True once playback has reached the end of the window that starts at startTime.
	 */
	private boolean isReachTheEndSide() {
		return mediaPlayer.getCurrentPosition() >= startTime
				+ VIDEO_RECORD_MAX_LENGTH * 1000;
	}

	private void seekVideoStartPosition() {
		Log.d(TAG, "start time = " + startTime + " when play");
		mediaPlayer.seekTo(startTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		boolean result = true;
		if (v.getId() == R.id.seekThumb) {
			switch (motionEvent.getAction() & motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastPosition = motionEvent.getX();

				break;
			case MotionEvent.ACTION_MOVE: {
				// New left edge is the thumb's x plus the finger's move since the last event.
				int left = (int) (v.getX() + motionEvent.getX() - lastPosition);

				// Keeps the thumb at or right of 0 and not past the strip's right end, otherwise
				// not past the screen's right edge.
				if (left < 0) {
					left = 0;
				} else if (left > frameListLayout.getWidth() - v.getWidth()) {
					left = frameListLayout.getWidth() - v.getWidth();
				} else if (left > screenSize.x - v.getWidth()) {
					left = screenSize.x - v.getWidth();
				}

				v.setX(left);
				v.postInvalidate();
				lastPosition = motionEvent.getX();

				// Same time mapping as the scroll listener in initView, so the thumb and the strip
				// scroll both move startTime.
				startTime = (int) ((seekThumb.getX() + scrollView.getScrollX()) * getdurationPerPix());
				seekVideoStartPosition();

				break;
			}
			}
		} else if (v.getId() == R.id.scrollView) {
			// The event is passed on and false is returned so the scroll view still scrolls
			// itself. The scroll listener set in initView then recomputes startTime from the new
			// scroll offset.
			super.onTouchEvent(motionEvent);

			startTime = (int) ((seekThumb.getX() + scrollView.getScrollX()) * getdurationPerPix());
			seekVideoStartPosition();
			result = false;
		} else if (v.getId() == videoId) {

			switch (motionEvent.getAction() & motionEvent.getActionMasked()) {
			// A tap on the video toggles playback: pause and show the button, or resume through
			// play.
			case MotionEvent.ACTION_UP: {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();

					playBtn.setVisibility(View.VISIBLE);
				} else {
					play();
				}
			}
				break;
			}

		} else {
			result = false;
		}

		// Touches on the thumb and the video are consumed, while the strip and other views keep
		// their default handling.
		return result;
	}

	@Override
	public void onPause() {
		// Stops thumbnail extraction when the screen is left for good; a brief leave lets it go on,
		// since the task cannot be run again. onDestroy stops it otherwise.
		if (isFinishing()) {
			extractFramesFromVideo.cancel(true);
		}
		// Playback is paused and the button shown so returning to the screen waits for a tap.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playBtn.setVisibility(View.VISIBLE);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		extractFramesFromVideo.cancel(true);
		// Drops updateThread and any pending first-frame pause from showVideoImage before the
		// player is released.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			playBtn.setVisibility(View.VISIBLE);
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {

		// A new Surface is made for every texture, since a returning texture replaces the one the
		// player drew to.
		viewSurface = new Surface(surfaceTexture);
		if (mediaPlayer == null) {

			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.setSurface(viewSurface);
				mediaPlayer.prepare();
			} catch (Exception e) {
				Log.e(TAG, "onSurfaceTextureAvailable", e);
				// An unprepared player can neither start nor pause, so no first frame is shown.
				return;
			}

			// First arrival: shows a still frame without continuing playback.
			showVideoImage();
		} else {
			try {
				// The texture came back after onSurfaceTextureDestroyed stopped the player. A
				// stopped player must be reset and prepared again, and play then seeks to the
				// saved position.
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(videoPath);
				mediaPlayer.setSurface(viewSurface);
				mediaPlayer.prepare();
				play();
			} catch (Exception e) {
				Log.e(TAG, "onSurfaceTextureAvailable", e);
			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (mediaPlayer != null) {
			// Saves where playback was so play can resume there when a texture returns.
			currentPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.stop();
		}
		// Returning false leaves releasing the SurfaceTexture to the app rather than to the
		// TextureView.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
			int arg2) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	/**
	 * Scroll offset of whichever scroll view holds the video, in view pixels.
	 */
	public Point getPoint() {
		Point point = new Point(0, 0);
		switch (this.SCROLL_STATUS) {
		case SCROLL_STATUS_NORMAL:
			point.set(this.vScrollView.getScrollX(),
					this.vScrollView.getScrollY());
			break;
		case SCROLL_STATUS_HORIZONTAL:
			point.set(this.horizontalScrollView.getScrollX(),
					this.horizontalScrollView.getScrollY());
			break;
		default:
			break;
		}
		Log.i(TAG, "getPoint(): (" + point.x + "," + point.y + ")");
		return point;
	}

	public Point getLeftTopCoordinateOfVideo() {
		Point point = getPoint();
		switch (SCROLL_STATUS) {
		case SCROLL_STATUS_NORMAL:
			// Converts view pixels back to video pixels by the display scale. With vertical
			// scrolling the width fills the screen, so y is scaled by videoWidth/screenWidth. With
			// horizontal scrolling the height fills the box, so x is scaled by
			// videoHeight/videoParentHeight, e.g. 200 * 1080 / 810 = 266.
			point.set(0, point.y * this.videoWidth / this.screenWidth);
			break;
		case SCROLL_STATUS_HORIZONTAL:
			point.set(point.x * this.videoHeight / this.videoParentHeight, 0);
			break;
		default:
			break;
		}
		Log.i(TAG, "getLeftTopCoordinateOfVideo(): (" + point.x + ","
				+ point.y + ")");
		return point;
	}
}
