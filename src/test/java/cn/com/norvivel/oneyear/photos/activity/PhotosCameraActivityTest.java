/*
 * Robolectric test of PhotosCameraActivity using a shadow Camera whose takePicture hands back
 * test-made JPEG bytes and which records the flash mode passed to setParameters. The test
 * registers a back camera with orientation 90 and a front camera with orientation 270. It fires
 * the surface callbacks by hand so the activity opens a camera, then drives the light, switch and
 * shutter buttons. An undecodable shot only toasts image_err; a good shot is saved rotated under
 * oneYear/photos and opens PhotosEditdActivity with the incoming frame, and the editor's frame is
 * handed back when the camera screen closes.
 */
package cn.com.norvivel.oneyear.photos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow below replaces Camera for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotosCameraActivityTest.ShadowJpegCamera.class)
public class PhotosCameraActivityTest {

	/** 相机拍照时交出测试造的 JPEG，并记下设置的闪光灯模式 */
	@Implements(Camera.class)
	public static class ShadowJpegCamera extends ShadowCamera {
		/**
		 * Bytes given to the JPEG callback; static so the test can swap them between shutter
		 * presses without a reference to the shadow instance.
		 */
		static byte[] jpeg;
		/**
		 * Flash mode from the most recent setParameters call.
		 */
		static String flashMode;
		@RealObject
		Camera realCamera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			// Calls only the JPEG callback, at once and on the calling thread; the shutter and raw
			// callbacks are never invoked.
			jpegCallback.onPictureTaken(jpeg, realCamera);
		}

		@Implementation
		protected void setParameters(Camera.Parameters params) {
			flashMode = params.getFlashMode();
			// Delegates so the base shadow still receives the parameters after the flash mode is
			// recorded.
			super.setParameters(params);
		}
	}

	/** 闪光灯、换摄像头、拍照（转 90 度保存）后进编辑，返回时交回 frame */
	@Test
	public void takePictureOpensEditorAndHandsFrameBack() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Camera id 0 is the back camera, the one the activity is expected to open first.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		// 320 by 240 landscape; after the 90-degree rotation the saved file must be 240 wide and
		// 320 tall.
		Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		ShadowJpegCamera.jpeg = bytes.toByteArray();

		Intent start = new Intent().putExtra("frame", 4);
		final PhotosCameraActivity activity = Robolectric.buildActivity(PhotosCameraActivity.class, start).setup().get();
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.camera_surface);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric creates no real surface, so every registered callback is told the surface
		// exists, and the open camera is checked right after.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		activity.findViewById(R.id.open_light).performClick();
		// The light button applies torch mode through setParameters, which the shadow records.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ShadowJpegCamera.flashMode);

		activity.findViewById(R.id.camera_position).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// On the front camera the light button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.open_light).getVisibility());
		activity.findViewById(R.id.camera_position).performClick();
		// A second press switches back to camera 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// 拍下的数据解不开：提示 image_err，快门可以再按
		byte[] good = ShadowJpegCamera.jpeg;
		ShadowJpegCamera.jpeg = "not a picture".getBytes();
		activity.findViewById(R.id.camera_shutter).performClick();
		// The result of the shutter press is not ready when the click returns, so the test polls
		// for the toast.
		MySpaceTestSupport.waitUntil(() -> activity.getString(R.string.image_err).equals(ShadowToast.getTextOfLatestToast()));
		// No editor was started for the bad shot.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		ShadowJpegCamera.jpeg = good;

		activity.findViewById(R.id.camera_shutter).performClick();
		MySpaceTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PhotosEditdActivity.class.getName(), edit.getComponent().getClassName());
		// Frame 4 from the launching intent reaches the editor unchanged.
		assertEquals(4, edit.getIntExtra("frame", 0));
		String path = edit.getStringExtra("path_absolute");
		assertTrue(path.contains("/oneYear/photos/"));
		BitmapFactory.Options saved = new BitmapFactory.Options();
		saved.inJustDecodeBounds = true;
		// A bounds-only decode reads the saved size without loading pixels.
		BitmapFactory.decodeFile(path, saved);
		// Width and height are swapped relative to the 320x240 shot, which shows the back camera's
		// 90-degree turn was applied.
		assertEquals(240, saved.outWidth);
		assertEquals(320, saved.outHeight);

		// 编辑页换了框后返回，相机页把 frame 交回给照片列表
		shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, new Intent().putExtra("frame", 6));
		// Back finishes with RESULT_CANCELED but still puts the editor's frame 6 in the result
		// intent.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(6, shadowOf(activity).getResultIntent().getIntExtra("frame", 0));
	}
}
