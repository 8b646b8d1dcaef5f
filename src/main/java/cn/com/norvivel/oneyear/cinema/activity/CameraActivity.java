/*
 * Runs a camera screen that either takes one photo or records one short clip, and returns the
 * saved file's path to the calling activity as a result. The camera opens only once the preview
 * surface exists. surfaceCreated calls openCamera, which calls initCamera to pick the video,
 * preview and picture sizes and the display rotation, and then starts the preview. The shutter
 * button's touch listener drives both modes. In photo mode a release autofocuses and takes a JPEG;
 * in video mode a press starts MediaRecorder and a release stops it. Fields such as camera,
 * cameraId, isFrontCamera, rotation and displayOrientation are written while the camera opens and
 * read later by tap-to-focus, capture and recording, and surfaceDestroyed stops any recording,
 * asks the media scanner to index the files and releases the camera and recorder.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.photos.utils.CameraUtil;
import cn.com.norvivel.oneyear.photos.utils.ImageUtil;
import cn.com.norvivel.oneyear.photos.utils.PhotoUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ViewInjector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Click handling serves the back, flash and switch-camera buttons, and the activity's own onTouch
 * serves only the shutter button. SurfaceHolder.Callback ties the camera's lifetime to the preview
 * surface. CommonConst supplies FLASHMODES, FLASHMODE_DRAWABLE_IDS and FILE_URI_PREFFIX, which are
 * used below.
 */
public class CameraActivity extends Activity implements OnClickListener,
		SurfaceHolder.Callback, CommonConst,OnTouchListener {

	public static final String TAG = "CameraAcitivty";
	
	private SurfaceView surfaceView;
	private View viewfocus;
	private RelativeLayout backLayout, flashLayout, changeCameraLayout;
	private ImageView flashIv;
	private Button shutterBtn;
	private TextView photoTv, videoTv, descriptionTv, tvspace;
	private SeekBar seekbar;

	private boolean isTakePhotoMode = true;// 是否是拍照模式，true为拍照模式，false为录像模式
	private boolean isFrontCamera = false;// 当前相机是否是前置摄像头
	private int curFlashModeIndex = 0;// 当前闪光灯模式，FLASHMODES数组的索引
	private boolean isRecording = false;// 正在录像
	private int cameraId = -1;// 相机ID
	private SurfaceHolder surfaceHolder;// SurfaceView的Holder对象
	/**
	 * Taken from CameraInfo.orientation; it rotates the saved JPEG and is also the recorder's
	 * orientation hint.
	 */
	private int rotation;// 根据相机的方向选择旋转的角度
	/**
	 * Written by initCamera right after setDisplayOrientation; calculateTapArea rotates focus
	 * areas back by this angle.
	 */
	private int displayOrientation;// 预览画面显示时旋转的角度
	private Camera camera;
	private CameraInfo cameraInfo;
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * The frame rate of 30 holds only until initVideoParams overwrites it from the chosen
	 * CamcorderProfile.
	 */
	private int videoWidth, videoHeight, videoFPS = 30;// 录像的宽、高和帧率
	/**
	 * Set to true only by the recorder's max-duration info event; checkAndShowDialog reads it to
	 * decide between keeping and deleting the clip.
	 */
	private boolean recorded10s = false;// 是否已录制过10秒以上的视频
	private int videoBitrate, videoCodec;// 录像的码率、编解码器类型
	private MediaRecorder videoRecorder;// MediaRecorder对象
	private Timer videoRecordTimer;// 录像的计时器
	private File videoFile;// 录像文件的File对象
	/**
	 * Filled by initPreviewSize; while both are zero, initCamera leaves the camera's own preview
	 * size in place.
	 */
	private int previewHeight, previewWidth;
	private int pictureWidth, pictureHeight;
	/**
	 * Set when a photo is saved; refreshMediaDB passes it to the media scanner.
	 */
	private String pictureSavePath;

	/**
	 * Kept as a field so that switching back to the rear camera in photo mode can reattach
	 * tap-to-focus, which is detached for the front camera and in video mode.
	 */
	private OnTouchListener onTouchListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);
		// Keeps the display awake during a long preview or recording.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		initView();
		// Photo mode is the default when the extra is absent. Because isTakePhotoMode starts as
		// true, a single switchMode call puts the screen into video mode before the surface and
		// camera exist.
		boolean isTakePicture = getIntent().getBooleanExtra(PhotosVideoSelectionActivity.EXTRA_TO_TAKE_PICTURE,
				true);
		if (!isTakePicture) {
			switchMode();
		}
	}

	private void initView() {
		// Fills the view fields from the layout; every view access below depends on this running
		// first.
		ViewInjector.injectViews(this);
		// Sizes the preview as 4:3 before the camera opens, so a 1080 px wide screen gets a 1440
		// px tall surface. initVideoParams may resize it later.
		resizeSurfaceView(1.3333334f);
		// The seek bar acts as a recording progress bar from 0 to 100 and is disabled so the user
		// cannot drag it.
		seekbar.setMax(100);
		seekbar.setEnabled(false);
		// Registering the callback is what leads to surfaceCreated and therefore to opening the
		// camera.
		surfaceView.getHolder().addCallback(this);

		onTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int vWidth = viewfocus.getWidth();
				int vHeight = viewfocus.getHeight();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					viewfocus.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.ic_focus_focused));
					// A touch counts only when its raw Y is more than one indicator height above
					// the surface's height and more than one indicator height below the surface's
					// top. On press the focus indicator is placed and any running autofocus is
					// cancelled.
					if (event.getRawY() < surfaceView.getHeight()
							- viewfocus.getHeight()
							&& event.getRawY() > surfaceView.getTop()
									+ viewfocus.getHeight()) {
						// Centres the indicator horizontally on the touch and puts its top edge at
						// the touch's Y.
						viewfocus.setX(event.getX() - vWidth / 2);
						viewfocus.setY(event.getY());
						viewfocus.setVisibility(View.VISIBLE);
						camera.cancelAutoFocus();
					}
					break;

				case MotionEvent.ACTION_UP:
					// The release must fall in the same band for the tap to focus.
					if (event.getRawY() < surfaceView.getHeight()
							- viewfocus.getHeight()
							&& event.getRawY() > surfaceView.getTop()
									+ viewfocus.getHeight()) {
						focusOnTouch(event);
					}
					break;

				default:
					break;
				}
				// Returning false leaves the event to the view's own handling.
				return false;
			}
		};
		surfaceView.setOnTouchListener(onTouchListener);

		flashLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		changeCameraLayout.setOnClickListener(this);
		shutterBtn.setOnTouchListener(this);
	}

	protected void focusOnTouch(MotionEvent event) {
		int[] location = new int[2];
		// The surface's screen position gives the preview bounds in the same raw screen
		// coordinates as getRawX and getRawY.
		surfaceView.getLocationOnScreen(location);

		// The focus area is the indicator's size, and the metering area is 1.5 times larger, so a
		// 100 px indicator gives a 150 px metering box.
		Rect focusRect = calculateTapArea(viewfocus.getWidth(),
				viewfocus.getHeight(), 1.f, event.getRawX(), event.getRawY(),
				location[0], location[0] + surfaceView.getWidth(), location[1],
				location[1] + surfaceView.getHeight());
		Rect meteringRect = calculateTapArea(viewfocus.getWidth(),
				viewfocus.getHeight(), 1.5f, event.getRawX(), event.getRawY(),
				location[0], location[0] + surfaceView.getWidth(), location[1],
				location[1] + surfaceView.getHeight());

		Parameters parameters = camera.getParameters();
		// Auto mode is needed for autoFocus() to act on the areas; it replaces the continuous mode
		// set in initCamera.
		parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

		// Areas are set only when the device reports support for at least one. Focus gets the
		// highest Camera.Area weight of 1000 and metering gets 600.
		if (parameters.getMaxNumFocusAreas() > 0) {
			List<Area> focusAreas = new ArrayList<Area>();
			focusAreas.add(new Area(focusRect, 1000));

			parameters.setFocusAreas(focusAreas);
		}

		if (parameters.getMaxNumMeteringAreas() > 0) {
			List<Area> meteringAreas = new ArrayList<Area>();
			meteringAreas.add(new Area(meteringRect, 600));

			parameters.setMeteringAreas(meteringAreas);
		}

		// A rejected parameter set is only logged, and autofocus still runs with the camera's
		// previous settings.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera.autoFocus(new AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean succ, Camera camera) {
				// The indicator hides only after successful focus; after a failure it stays until
				// the next touch moves it.
				if (succ) {
					viewfocus.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Maps a tap in screen pixels to the camera's area coordinates, where the preview spans
	 * -1000..1000 on both axes. Example: preview 0..1080 wide gives unitx 0.54; a tap at x=540
	 * with areaWidth 100 gives left (540-50-540)/0.54 = -92 and right -92+185 = 93. The area is
	 * then turned back by the preview's display orientation, since the camera's areas are in the
	 * sensor's own orientation.
	 */
	public Rect calculateTapArea(int focusWidth, int focusHeight,
			float areaMultiple, float x, float y, int previewleft,
			int previewRight, int previewTop, int previewBottom) {
		int areaWidth = (int) (focusWidth * areaMultiple);
		int areaHeight = (int) (focusHeight * areaMultiple);
		int centerX = (previewleft + previewRight) / 2;
		int centerY = (previewTop + previewBottom) / 2;
		// Screen pixels per camera unit, because the preview's width and height each map to 2000
		// units.
		double unitx = ((double) previewRight - previewleft) / 2000;
		double unity = ((double) previewBottom - previewTop) / 2000;
		// The area's left and top edges are measured from the preview centre in camera units and
		// clamped to the -1000..1000 range.
		int left = clamp((int) (((x - (areaWidth / 2)) - centerX) / unitx),
				-1000, 1000);
		int top = clamp((int) (((y - (areaHeight / 2)) - centerY) / unity),
				-1000, 1000);

		// The right and bottom edges are clamped, so an area at the edge shrinks instead of
		// shifting. A tap at x=1060 on a 0..1080 preview gives left 870 and right 1055, which
		// clamps to 1000.
		int right = clamp((int) (left + (areaWidth / unitx)), -1000, 1000);
		int bottom = clamp((int) (top + (areaHeight / unity)), -1000, 1000);

		RectF area = new RectF(left, top, right, bottom);
		Matrix matrix = new Matrix();
		// The rotation is about the origin, which is the preview centre, so a tap at the centre
		// stays centred.
		matrix.setRotate(-displayOrientation);
		matrix.mapRect(area);
		return new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right),
				Math.round(area.bottom));
	}

	/**
	 * Returns the bound that x exceeds, otherwise x itself; for example, clamp(1055, -1000, 1000)
	 * gives 1000. It assumes min is not above max.
	 */
	public int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.flashLayout:
			// Flash changes apply only to the rear camera, and only once a camera is open.
			if (camera != null && !isFrontCamera) {
				Parameters params = camera.getParameters();
				// The index advances cyclically: with three modes, index 2 wraps to 0.
				curFlashModeIndex = (++curFlashModeIndex) % FLASHMODES.length;
				params.setFlashMode(FLASHMODES[curFlashModeIndex]);
				flashIv.setImageResource(FLASHMODE_DRAWABLE_IDS[curFlashModeIndex]);
				// The new flash mode is applied and the preview restarted.
				camera.setParameters(params);
				camera.startPreview();
			}
			break;
		case R.id.changeCameraLayout:
			// The button is detached until openCamera reattaches it, so taps made during a switch
			// are ignored.
			changeCameraLayout.setOnClickListener(null);
			// Picks the first camera facing the other way and updates the facing flag, flash
			// visibility, tap-to-focus and rotation. If no such camera exists, nothing changes and
			// the same cameraId is opened again.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (!isFrontCamera && cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					isFrontCamera = true;
					flashLayout.setVisibility(View.GONE);
					surfaceView.setOnTouchListener(null);
					rotation = cameraInfo.orientation;
					break;
				} else if (isFrontCamera&& cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					isFrontCamera = false;
					flashLayout.setVisibility(View.VISIBLE);
					if (isTakePhotoMode) {
						surfaceView.setOnTouchListener(onTouchListener);
					}
					rotation = cameraInfo.orientation;
					break;
				}
			}
			// The current camera must be released before another one can be opened.
			if (camera != null) {
				camera.cancelAutoFocus();
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			openCamera();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// In video mode a press starts and the matching release stops; photo mode reacts
				// only on release.
				if (!isTakePhotoMode) {// 录像模式下，按下后开始录像
					recordOrStopVideo();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isTakePhotoMode) {// 点击拍照
					takePhoto();
				} else {// 录像模式下，松开后停止录像
					recordOrStopVideo();
				}
				break;
			default:
				break;
			}
		return false;
	}

	private void recordOrStopVideo() {
		// With no camera open nothing happens, and isRecording keeps its value.
		if (camera != null) {
			if (!isRecording) {
				// The shutter is detached during setup so that a second touch cannot re-enter this
				// method.
				shutterBtn.setOnTouchListener(null);
				// The camera must be unlocked before MediaRecorder can take it through setCamera.
				camera.unlock();
				// One recorder is reused across recordings; the failure path and stop errors reset
				// it rather than replacing it.
				if (null == videoRecorder)
					videoRecorder = new MediaRecorder();
				videoRecorder.setCamera(camera);
				// MediaRecorder requires this order: the sources, then the output format, then the
				// size, rate, bitrate and encoders.
				videoRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				videoRecorder.setVideoSize(videoWidth, videoHeight);
				videoRecorder.setVideoFrameRate(videoFPS);
				videoRecorder.setVideoEncodingBitRate(videoBitrate);
				videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				videoRecorder.setVideoEncoder(videoCodec);
				videoRecorder.setPreviewDisplay(surfaceHolder.getSurface());
				// 创建录像文件并设置文件路径
				videoFile = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						+ "/" + FileUtil.createVideoFileNameWithDate());
				// Creates the DCIM folders if needed. A failure to create the file is only logged,
				// and prepare() below still runs.
				if (!videoFile.getParentFile().exists()) {
					videoFile.getParentFile().mkdirs();
				}
				if (!videoFile.exists()) {
					try {
						videoFile.createNewFile();
					} catch (IOException e) {
						Log.e(TAG, "Failed to create a video file", e);
					}
				}
				videoRecorder.setOutputFile(videoFile.getAbsolutePath());
				videoRecorder.setOrientationHint(rotation);// 保证视频录制时保存的视频就是正方向的。
				// Caps the clip at 10000 ms; reaching the cap fires the info event handled below.
				videoRecorder.setMaxDuration(10000);
				videoRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
							@Override
							public void onInfo(MediaRecorder mr, int what, int extra) {
								// At the cap, the flag is set and a synthetic ACTION_UP is sent to
								// the shutter button. It reaches onTouch and stops the recording
								// just as a real release would.
								if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
									recorded10s = true;
									shutterBtn.dispatchTouchEvent(MotionEvent.obtain(
											SystemClock.uptimeMillis(),
											SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 
											shutterBtn.getLeft() + 5, 
											shutterBtn.getTop() + 5, 0));
								}
							}
						});
				boolean prepared = false;
				try {
					videoRecorder.prepare();
					prepared = true;
				} catch (IllegalStateException e) {
					Log.e(TAG, "the place, MediaRecorder's prepare() method called, isnot correct",e);
				} catch (IOException e) {
					Log.e(TAG, "Failed when preparing record video", e);
				}
				// An unprepared recorder cannot start: it is reset, the camera locked again and the
				// shutter re-enabled, and recording stays off.
				if (!prepared) {
					videoRecorder.reset();
					camera.lock();
					shutterBtn.setOnTouchListener(this);
					return;
				}
				// Only a prepared recorder gets here.
				shutterBtn.setBackgroundResource(R.drawable.camera_layout_video_startbtn_selected);
				// The flag is cleared before starting so that a previous clip's value does not
				// carry over.
				recorded10s = false;
				videoRecorder.start();
				startVideoRecordTimer();
				// Reattaching the shutter lets the release stop this recording.
				shutterBtn.setOnTouchListener(this);
			} else {
				shutterBtn.setOnTouchListener(null);
				// The timer is dropped, and startVideoRecordTimer creates a fresh one for the next
				// clip.
				videoRecordTimer.cancel();
				videoRecordTimer = null;
				try {
					// stop() can throw, for example when too little data was recorded; the
					// recorder is then reset.
					videoRecorder.stop();
				} catch (Exception e) {
					Log.e(TAG, "video recorder stop failed!", e);
					videoRecorder.reset();
				}
				// Shutter re-enabling is left to the dialog paths: the short-clip branch, the
				// cancel button, or finish() on save.
				checkAndShowDialog();
				camera.lock();
			}
			// Flips only when the camera existed and the start did not return early.
			isRecording = !isRecording;
		}
	}

	/**
	 * 检查录制的视频时长，没有达到最小时长时提示，达到最小时长时提供是否保存的对话框。
	 */
	private void checkAndShowDialog() {
		// A clip that never hit the cap is rejected: the user is warned, the progress and button
		// are reset, the file is deleted and the shutter re-enabled.
		if (!recorded10s) {
			CommonUtils.showDialogMessage(this,
					getString(R.string.video_record_length_too_short));
			seekbar.setProgress(0);
			shutterBtn.setBackgroundResource(R.drawable.camera_layout_video_startbtn_normal);
			if (videoFile != null && videoFile.exists()) {
				videoFile.delete();
			}
			shutterBtn.setOnTouchListener(this);
		} else {
			// The dialog cannot be cancelled, so one button must be chosen, and the shutter stays
			// detached until then.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.save_record_video_or_not)
					.setPositiveButton(R.string.share_upload_submit,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 将录制的视频返回到媒体的的条目界面
									Intent data = new Intent();
									// Returns the clip's path to the caller and closes the screen.
									data.putExtra(PhotosVideoSelectionActivity.EXTRA_VIDEO_PATH,
											videoFile.getAbsolutePath());
									CameraActivity.this.setResult(PhotosVideoSelectionActivity.RESULT_FROM_RECORD_VIDEO, data);
									finish();
								}
							})
					.setNegativeButton(R.string.share_upload_cancel,new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,int which) {
									// Cancelling undoes the clip the same way as the too-short
									// case.
									seekbar.setProgress(0);
									shutterBtn.setBackgroundResource(R.drawable.camera_layout_video_startbtn_normal);
									if (videoFile != null&& videoFile.exists()) {
										videoFile.delete();
									}
									shutterBtn.setOnTouchListener(CameraActivity.this);
								}
							}).setCancelable(false).create();
			dialog.show();
		}
	}

	/**
	 * 拍照方法
	 */
	private void takePhoto() {
		if (camera != null) {
			// The shutter stays detached until the picture callback reattaches it.
			shutterBtn.setOnTouchListener(null);
			// Reclaims the camera in case a recording left it unlocked.
			camera.lock();
			// The picture is taken in the autofocus callback whether or not focus succeeded.
			camera.autoFocus(new AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					// The empty shutter callback and the null raw callback leave only the JPEG
					// data to the jpeg callback.
					camera.takePicture(new ShutterCallback() {
						public void onShutter() {
						}
					}, null, jpeg);
				}
			});
		}
	}
	
	private PictureCallback jpeg = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bitmap = null;
			// Null data or an OutOfMemoryError leaves bitmap null, so nothing is saved.
			if (null != data) {
				try {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// The preview stops only after a successful decode.
					camera.stopPreview();
				} catch (OutOfMemoryError e) {
					Log.e("OutOfMemoryError", "CameraAcitivty:onPictureTaken()");
				}
			}
			// 如果数据流转换成bitmap成功则，则通过带数据的Intent回传结果
			if (null != bitmap) {
				// Turns the image by the sensor orientation. The source bitmap is recycled when a
				// new one is returned, and the rotated one once it has been saved.
				Bitmap rotatedBitmap = ImageUtil.getRotateBitmap(bitmap, rotation);
				if (rotatedBitmap != bitmap) {
					bitmap.recycle();
				}
				// Saves the photo into the public DCIM folder.
				pictureSavePath = PhotoUtil.saveAsJPG(rotatedBitmap,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
				if (null != rotatedBitmap) {
					rotatedBitmap.recycle();
				}
				// 将照片的保存路径回传给调用界面
				Intent resultData = new Intent().putExtra(PhotosVideoSelectionActivity.EXTRA_PICTURE_PATH,pictureSavePath);
				CameraActivity.this.setResult(PhotosVideoSelectionActivity.RESULT_FROM_TAKE_PICTURE, resultData);
				CameraActivity.this.finish();
			}
			// Runs even after finish(), so after a failed decode the preview resumes and the user
			// can shoot again.
			camera.startPreview();
			shutterBtn.setOnTouchListener(CameraActivity.this);
		}
	};


	/**
	 * 摄像和拍照之间模式的切换
	 */
	private void switchMode() {
		if (!isTakePhotoMode) {
			// 切换到拍照模式
			isTakePhotoMode = true;
			shutterBtn.setBackgroundResource(R.drawable.cinema_take_photo_shutter);
			seekbar.setVisibility(View.GONE);
			descriptionTv.setVisibility(View.GONE);
			tvspace.setVisibility(View.GONE);
			videoTv.setVisibility(View.INVISIBLE);
			flashIv.setImageResource(R.drawable.camera_layout_flash_able);
			photoTv.setText(R.string.photo);
			photoTv.setTextColor(getResources().getColor(R.color.camera_layout_yellow));
		} else {
			// 切换到摄像模式
			isTakePhotoMode = false;
			shutterBtn.setBackgroundResource(R.drawable.camera_layout_video_startbtn_bg);
			seekbar.setVisibility(View.VISIBLE);
			descriptionTv.setText(R.string.camera_layout_description);
			String str = "找到有趣的画面，按住拍摄键开始拍摄吧!";
			Spannable WordtoSpan = new SpannableString(str);
			// Sets the text between indexes 8 and 10 (the end index excluded) at 35 px.
			WordtoSpan.setSpan(
					new AbsoluteSizeSpan(35), 8,
					10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			descriptionTv.setVisibility(View.VISIBLE);
			descriptionTv.setText(WordtoSpan);
			flashIv.setImageResource(R.drawable.camera_layout_flash_disable);
			photoTv.setText(R.string.video);
			tvspace.setVisibility(View.VISIBLE);
			// Tap-to-focus is turned off in video mode.
			surfaceView.setOnTouchListener(null);
		}
	}

	private void startVideoRecordTimer() {
		// Any older timer is cancelled so that two timers never advance the bar together.
		if (videoRecordTimer != null) {
			videoRecordTimer.cancel();
		}
		videoRecordTimer = new Timer();
		// Adding 2 every 200 ms fills the 0..100 bar in 50 ticks, and the 50th tick falls 10.5 s
		// after start.
		videoRecordTimer.schedule(new TimerTask() {
			public void run() {
				// Timer tasks run on the timer's own thread, so the SeekBar is updated on the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						seekbar.setProgress(seekbar.getProgress() + 2);
					}
				});
			}
		}, 700, 200);// 前0.7秒不更新进度，之后每200ms更新一次
	}

	private void initPreviewSize(int width, int height) {
		// Without a camera, or with either size at zero, the previous preview size is kept.
		if (camera != null && width != 0 && height != 0) {
			Point point = new Point(width, height);
			Point cameraResolution = CameraUtil.getCameraResolution(camera.getParameters(), this, point);
			previewWidth = cameraResolution.x;
			previewHeight = cameraResolution.y;
			Log.i(TAG, "initPreviewSize: width=" + previewWidth + ",height=" + previewHeight);
		}
	}

	/**
	 * Chooses the supported picture size that minimises |dw|+|dh| against the preview. The preview
	 * size is the starting value, and the <= test gives ties to the later entry. With a 1280x960
	 * preview, 1280x720 (delta 240) beats 1600x1200 (delta 560).
	 */
	private void initPictureSize() {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			List<Size> sizeList = parameters.getSupportedPictureSizes();
			pictureWidth = previewWidth;
			pictureHeight = previewHeight;
			int minDelta = -1;
			for (Size s : sizeList) {
				int delta = Math.abs(s.height - previewHeight)
						+ Math.abs(s.width - previewWidth);
				if (minDelta == -1 || delta <= minDelta) {
					minDelta = delta;
					pictureWidth = s.width;
					pictureHeight = s.height;
				}
			}
			Log.i(TAG,"setPictureSize: width=" + pictureWidth+ ",height=" + pictureHeight);
		}
	}

	/**
	 * 根据CamcorderProfile选择宽高比最接近4:3的录像参数
	 */
	private void initVideoParams() {
		if (camera != null) {
			CamcorderProfile profile = null;
			int quality = CamcorderProfile.QUALITY_1080P;
			float ratioDelta = -1f;
			// Counts down through the quality constants from QUALITY_1080P to QUALITY_LOW, keeping
			// the profile whose ratio is closest to 4:3.
			for (int i = quality; i >= CamcorderProfile.QUALITY_LOW; i--) {
				// A cameraId of -1, meaning no camera has been chosen yet, uses the default
				// camera's profiles.
				if (cameraId == -1
						&& CamcorderProfile.hasProfile(i)) {
					CamcorderProfile p = CamcorderProfile.get(i);
					Log.d(TAG, String.format("has CamcorderProfile: videoFrameWidth=%s,videoFrameHeight=%s",
							p.videoFrameWidth, p.videoFrameHeight));
					float ratio = p.videoFrameWidth / (p.videoFrameHeight * 1.0f);
					float delta = Math.abs(ratio - 1.3333334f);
					// Skips profiles that are not strictly closer to 4:3, so the first best match
					// wins. A 640x480 profile (delta 0) blocks every later one, while 1920x1080
					// (ratio 1.778, delta 0.444) would lose to it.
					if (ratioDelta != -1 && delta >= ratioDelta) {
						continue;
					}
					// 只采用高度不低于360的采样
					if (p.videoFrameHeight >= 360) {
						ratioDelta = delta;
						profile = p;
					}
				} else if (CamcorderProfile.hasProfile(cameraId, i)) {
					CamcorderProfile p = CamcorderProfile.get(cameraId, i);
					Log.d(TAG, String.format("has CamcorderProfile: videoFrameWidth=%s,videoFrameHeight=%s",
							p.videoFrameWidth, p.videoFrameHeight));
					float ratio = p.videoFrameWidth / (p.videoFrameHeight * 1.0f);
					float delta = Math.abs(ratio - 1.3333334f);
					if (ratioDelta != -1 && delta >= ratioDelta) {
						continue;
					}
					if (p.videoFrameHeight >= 360) {
						ratioDelta = delta;
						profile = p;
					}
				}
			}
			// When no profile with a height of at least 360 qualified, QUALITY_HIGH is used
			// instead.
			if (profile == null){
				if(cameraId == -1 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)){
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
				}else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)){
					profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
				}
				ratioDelta = Math.abs(profile.videoFrameWidth / (profile.videoFrameHeight * 1.0f) - 1.3333334f);
			}
			// The preview is reshaped to the profile's ratio unless it is exactly 4:3. For
			// 1280x720 that ratio is 1.778, so a 1080 px wide screen becomes 1920 px tall.
			if (ratioDelta != 0f && profile != null) {
				resizeSurfaceView(profile.videoFrameWidth / (profile.videoFrameHeight * 1.0f));
			}

			videoHeight = profile.videoFrameHeight;
			videoWidth = profile.videoFrameWidth;
			videoFPS = profile.videoFrameRate;
			videoBitrate = profile.videoBitRate;
			videoCodec = profile.videoCodec;

			Log.i(TAG, "initVideoParams: videoWidth==" + videoWidth
					+ ",videoheight==" + videoHeight);
			Log.i(TAG, "initVideoParams: videoFPS==" + videoFPS);
			Log.i(TAG, "initVideoParams: videoBitrate = " + videoBitrate);
		}
	}

	private void resizeSurfaceView(float ratio) {
		// Ignores non-positive ratios and calls made before the views are injected.
		if (ratio <= 0 || surfaceView == null) {
			return;
		}
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// The surface is as wide as the display and its height is that width times the ratio.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				size.x, (int) (size.x * ratio));
		surfaceView.setLayoutParams(params);
		Log.d(TAG, "resizeSurfaceView: (width="
				+ size.x + ",height=" + (int) (size.x * ratio) + ")");
	}

	private void initCamera() {
		if (camera != null) {
			// Order matters here: the preview size is derived from the video frame size, and the
			// picture size from the preview size.
			initVideoParams();
			initPreviewSize(videoHeight,videoWidth);
			initPictureSize();
			try {
				// Created on first use; the camera switch in onClick reuses this object.
				if (cameraInfo == null) {
					cameraInfo = new CameraInfo();
				}
				int phoneScreenDegree = 0;
				switch (getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0:
					phoneScreenDegree = 0;
					break;
				case Surface.ROTATION_90:
					phoneScreenDegree = 90;
					break;
				case Surface.ROTATION_180:
					phoneScreenDegree = 180;
					break;
				case Surface.ROTATION_270:
					phoneScreenDegree = 270;
					break;
				}
				int screenDegree = 0;
				// Takes the first camera whose facing matches isFrontCamera. If none matches,
				// cameraId is kept and screenDegree stays 0.
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (isFrontCamera && cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
						cameraId = i;
						isFrontCamera = true;
						rotation = cameraInfo.orientation;
						// For the front camera, an orientation of 270 with the screen at 0 gives
						// 270, and the mirror step then turns it into 90.
						screenDegree = (rotation + phoneScreenDegree) % 360;
						// 前置摄像头的预览是镜像的，需要反向补偿
						screenDegree = (360 - screenDegree) % 360;
						break;
					} else if (!isFrontCamera
							&& cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
						cameraId = i;
						isFrontCamera = false;
						rotation = cameraInfo.orientation;
						// For the back camera, an orientation of 90 with the screen at 0 gives 90.
						screenDegree = (rotation - phoneScreenDegree + 360)% 360;
						break;
					}
				}
				Parameters params = camera.getParameters();
				// Sizes are applied only when they have been chosen.
				if (previewHeight != 0 && previewWidth != 0) {
					params.setPreviewSize(previewWidth,previewHeight);
				}
				if (pictureWidth != 0 && pictureHeight != 0) {
					params.setPictureSize(pictureWidth,pictureHeight);
				}
				params.setPictureFormat(ImageFormat.JPEG);
				// Continuous focus is set only on the back camera, and the mode follows photo or
				// video.
				if (!isFrontCamera) {
					if (isTakePhotoMode) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					} else {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}
				}
				camera.setParameters(params);
				// If this throws, the rotation, displayOrientation and preview start are skipped
				// and only a log entry remains.
				camera.setPreviewDisplay(surfaceHolder);
				camera.setDisplayOrientation(screenDegree);
				displayOrientation = screenDegree;
				camera.startPreview();
			} catch (IOException e) {
				Log.e(TAG, "initCamera: Failed to setPreviewDisplay", e);
			}
		}
	}

	private void openCamera() {
		// Before any camera has been chosen, Camera.open() takes the default back-facing camera;
		// initCamera then records its id.
		if (cameraId == -1) {
			camera = Camera.open();
		} else {
			camera = Camera.open(cameraId);
		}
		if (camera != null) {
			initCamera();
		}
		// Re-enables the switch button that onClick detached.
		changeCameraLayout.setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//开始预览、打开相机、开始采样
		surfaceHolder = holder;
		// The holder is stored first because initCamera and the recorder draw their preview on it.
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A recording still running is stopped as a shutter release would stop it, so its timer
		// ends and the next press starts a new one.
		if (isRecording) {
			recordOrStopVideo();
		}
		// Media scanning runs before the release, which also covers a clip that was just stopped.
		refreshMediaDB();
		// Clearing the field lets a later surfaceCreated open the camera again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (videoRecorder != null) {
			videoRecorder.release();
			videoRecorder = null;
		}
		
	}

	/**
	 * 通知媒体扫描拍摄的照片和视频，使其显示到相册和文件管理器中。
	 */
	private void refreshMediaDB() {
		// A clip is scanned only while its file exists, so deleted clips are skipped.
		if (videoFile != null && videoFile.exists()) {
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(videoFile)));
		}
		// The photo path is broadcast whether or not a photo was taken.
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse(FILE_URI_PREFFIX + pictureSavePath)));
	}
}
