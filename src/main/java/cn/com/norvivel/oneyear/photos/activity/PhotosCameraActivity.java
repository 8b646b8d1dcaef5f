package cn.com.norvivel.oneyear.photos.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.photos.utils.TakePictureRunnable;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;

import java.io.IOException;

/**
 * 拍照：拍下的照片由 TakePictureRunnable 保存，再打开照片编辑。返回时把 "frame" 交回给调用者
 */
public class PhotosCameraActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, CommonConst {

	private static final String TAG = "PhotosCameraActivity";
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageView openLight;
	private ImageView cameraPosition;
	private ImageView cameraShutter;
	private Camera camera;
	private int cameraId = -1;
	private boolean isFrontCamera = false;
	private int curFlashModeIndex = 0;
	private int rotation;
	private int frameStatus = 8;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 照片已保存，打开编辑
				Intent intent = new Intent(PhotosCameraActivity.this, PhotosEditdActivity.class);
				intent.putExtra("path_absolute", (String) msg.obj);
				intent.putExtra("frame", frameStatus);
				startActivityForResult(intent, 0);
				cameraShutter.setOnClickListener(PhotosCameraActivity.this);
			} else {
				// 照片解码或保存失败，提示后可以再拍
				CommonUtils.showToastMessage(PhotosCameraActivity.this, getString(R.string.image_err));
				cameraShutter.setOnClickListener(PhotosCameraActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_camera_activity);
		AppManager.getAppManager().addActivity(this);
		frameStatus = getIntent().getIntExtra("frame", 8);
		setFrameResult();

		surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
		openLight = (ImageView) findViewById(R.id.open_light);
		cameraPosition = (ImageView) findViewById(R.id.camera_position);
		cameraShutter = (ImageView) findViewById(R.id.camera_shutter);
		openLight.setImageResource(FLASHMODE_DRAWABLE_IDS[curFlashModeIndex]);
		openLight.setOnClickListener(this);
		cameraPosition.setOnClickListener(this);
		cameraShutter.setOnClickListener(this);
		surfaceView.getHolder().addCallback(this);
	}

	/**
	 * 调用者在结果码 0 里读 "frame"
	 */
	private void setFrameResult() {
		setResult(RESULT_CANCELED, new Intent().putExtra("frame", frameStatus));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_light:
			if (camera != null && !isFrontCamera) {
				curFlashModeIndex = (curFlashModeIndex + 1) % FLASHMODES.length;
				Parameters params = camera.getParameters();
				params.setFlashMode(FLASHMODES[curFlashModeIndex]);
				camera.setParameters(params);
				openLight.setImageResource(FLASHMODE_DRAWABLE_IDS[curFlashModeIndex]);
			}
			break;
		case R.id.camera_position:
			// 换到另一面的第一个摄像头
			CameraInfo cameraInfo = new CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if ((cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) != isFrontCamera) {
					cameraId = i;
					isFrontCamera = !isFrontCamera;
					openLight.setVisibility(isFrontCamera ? View.GONE : View.VISIBLE);
					break;
				}
			}
			releaseCamera();
			openCamera();
			break;
		case R.id.camera_shutter:
			if (camera != null) {
				cameraShutter.setOnClickListener(null);
				camera.takePicture(null, null, jpeg);
			}
			break;
		}
	}

	private PictureCallback jpeg = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			camera.startPreview();
			new Thread(new TakePictureRunnable(data, handler, rotation)).start();
		}
	};

	private void openCamera() {
		CameraInfo cameraInfo = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if ((cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) == isFrontCamera) {
				cameraId = i;
				// 前置摄像头的照片是镜像方向
				rotation = isFrontCamera ? (360 - cameraInfo.orientation) % 360 : cameraInfo.orientation;
				break;
			}
		}
		if (cameraId == -1) {
			return;
		}
		camera = Camera.open(cameraId);
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.setDisplayOrientation(cameraInfo.orientation);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "openCamera: Failed to setPreviewDisplay", e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED && data != null) {
			frameStatus = data.getIntExtra("frame", frameStatus);
			setFrameResult();
		}
	}
}
