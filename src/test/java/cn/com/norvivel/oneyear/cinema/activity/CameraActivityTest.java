/*
 * Robolectric tests for CameraActivity in photo and video modes, run against a shadowed device set
 * up in setUp. Each test opens the activity, calls surfaceCreated itself with the preview's
 * holder, and then drives the shutter or the preview with touch events. The private camera,
 * recorder and callback fields are read with field so the tests can fire camera and recorder
 * callbacks and inspect the parameters the activity set. Results are checked through the
 * activity's result code, its result intent and the files it writes.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.com.norvivel.oneyear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The device: one back camera mounted at 90°, a 640x480 camcorder profile. */
	@Before
	public void setUp() {
		// The 90° mounting is what the upright-photo and tap-focus tests rely on to see a quarter
		// turn between sensor and screen.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// The first argument, 10, is the profile's duration; its 640x480 size is the size the
		// photo test expects to be chosen.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(10,
				CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
	}

	/** Photo: the picture the camera takes is turned upright, saved to DCIM and returned with code 3. */
	@Test
	public void takenPhotoIsSavedUprightAndReturned() throws Exception {
		CameraActivity act = Robolectric.buildActivity(CameraActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) act.findViewById(R.id.surfaceView);
		// The test calls the surface callback itself, with the real holder, so the camera is
		// opened before the shutter is pressed.
		act.surfaceCreated(preview.getHolder());
		// In photo mode, releasing the shutter requests autofocus.
		touch(act.findViewById(R.id.shutterBtn), MotionEvent.ACTION_UP);

		Camera camera = (Camera) field(act, "camera");
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// Of the camera's picture sizes, the one equal to the 640x480 preview is taken.
		assertEquals(640, camera.getParameters().getPictureSize().width);
		assertEquals(480, camera.getParameters().getPictureSize().height);
		// A 640x480 JPEG built by MediaFixtures is handed to the private jpeg callback, as if the
		// camera had returned it.
		byte[] jpeg = Files.readAllBytes(MediaFixtures.jpeg(ctx.getCacheDir(), "shot.jpg", 640, 480, Color.GREEN).toPath());
		((Camera.PictureCallback) field(act, "jpeg")).onPictureTaken(jpeg, camera);

		assertEquals(PhotosVideoSelectionActivity.RESULT_FROM_TAKE_PICTURE, shadowOf(act).getResultCode());
		String path = shadowOf(act).getResultIntent().getStringExtra("picture_path");
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
				new File(path).getParent());
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile fill in only the size, which is all the check needs.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// The width and height have swapped from 640x480 to 480x640, which is the quarter turn
		// that matches the sensor's 90° mounting.
		assertEquals(480, o.outWidth);
		assertEquals(640, o.outHeight);
	}

	/** Video: held until the 10 s limit, the clip is offered and returned with code 4. */
	@Test
	public void tenSecondClipIsReturned() throws Exception {
		// The to_take_picture extra set to false opens the activity in video mode.
		Intent intent = new Intent(ctx, CameraActivity.class).putExtra("to_take_picture", false);
		CameraActivity act = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		act.surfaceCreated(((SurfaceView) act.findViewById(R.id.surfaceView)).getHolder());
		// In video mode, pressing the shutter down starts recording.
		touch(act.findViewById(R.id.shutterBtn), MotionEvent.ACTION_DOWN);

		MediaRecorder recorder = (MediaRecorder) field(act, "videoRecorder");
		File out = new File(shadowOf(recorder).getOutputPath());
		// A real 10 s, 640x480 clip is written at the recorder's output path, so the path returned
		// later names a playable file.
		out.delete();
		MediaFixtures.clip(out.getParentFile(), out.getName(), 10, 640, 480);
		// Firing the max-duration info on the recorder's listener stands for the 10 s limit being
		// reached.
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(act.getString(R.string.save_record_video_or_not),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirm click's work set the result and finish the
		// activity.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(PhotosVideoSelectionActivity.RESULT_FROM_RECORD_VIDEO, shadowOf(act).getResultCode());
		assertEquals(out.getPath(), shadowOf(act).getResultIntent().getStringExtra("video_path"));
		assertTrue(act.isFinishing());
	}

	/** A tap at the top left of the portrait preview focuses the sensor's bottom left (sensor at 90°). */
	@Test
	public void tapFocusesWhereTheSensorSeesIt() throws Exception {
		CameraActivity act = Robolectric.buildActivity(CameraActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) act.findViewById(R.id.surfaceView);
		act.surfaceCreated(preview.getHolder());
		Camera camera = (Camera) field(act, "camera");
		Camera.Parameters params = camera.getParameters();
		// Allowing one focus area lets the tap set a focus area on the camera parameters.
		shadowOf(params).setMaxNumFocusAreas(1);
		camera.setParameters(params);
		int[] at = new int[2];
		preview.getLocationOnScreen(at);
		// The tap falls a quarter of the way across and down the preview, measured from its
		// position on screen.
		float x = at[0] + preview.getWidth() / 4f, y = at[1] + preview.getHeight() / 4f;
		// A DOWN followed by an UP at the same point forms one tap on the preview.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			preview.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
		}
		Rect area = camera.getParameters().getFocusAreas().get(0).rect;
		// Camera focus areas use a -1000..1000 grid centred on 0; with the sensor turned 90°, the
		// screen's top left maps to negative x and positive y.
		assertTrue(area.toString(), area.centerX() < 0 && area.centerY() > 0);
	}

	/** Video: the app sent to the background mid-clip stops that clip; back again, a press records anew. */
	@Test
	public void clipCutOffByLeavingLetsTheNextPressRecord() throws Exception {
		Intent intent = new Intent(ctx, CameraActivity.class).putExtra("to_take_picture", false);
		CameraActivity act = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		SurfaceHolder holder = ((SurfaceView) act.findViewById(R.id.surfaceView)).getHolder();
		act.surfaceCreated(holder);
		touch(act.findViewById(R.id.shutterBtn), MotionEvent.ACTION_DOWN);
		// Destroying and recreating the surface stands for leaving the app mid-clip and coming
		// back.
		act.surfaceDestroyed(holder);
		act.surfaceCreated(holder);
		touch(act.findViewById(R.id.shutterBtn), MotionEvent.ACTION_DOWN);
		// After the second press, the new recorder held in videoRecorder is in the recording state
		// again.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf((MediaRecorder) field(act, "videoRecorder")).getState());
	}

	private static void touch(View v, int action) {
		// The point (5, 5) is in the view's own coordinates, so the touch lands inside the button
		// whatever its position.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so each field read here must be
		// declared in CameraActivity itself.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
