/*
 * Robolectric tests of PhotosEditdActivity opened on a 400 by 452 white JPEG with frame 2. Results
 * are checked by drawing the editing area, relativeLayout1, into a bitmap and reading pixels. One
 * test switches frames, checks the border colour and the selection marker, and checks the frame
 * returned on back. One picks a sticker through PhotosTigerIconActivity, drags it with synthetic
 * touches and deletes it by its corner. One saves and checks the JPEG, the half-width thumbnail,
 * the database row and the intent to PhotosShareActivity.
 */
package cn.com.norvivel.oneyear.photos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotosEditdActivityTest {

	private PhotosEditdActivity activity;
	private View area;

	@Before
	public void openEditor() throws Exception {
		File photo = MediaFixtures.jpeg(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Camera/baby.jpg", 400, 452, Color.WHITE);
		Intent intent = new Intent().putExtra("path_absolute", photo.getAbsolutePath()).putExtra("frame", 2);
		activity = Robolectric.buildActivity(PhotosEditdActivity.class, intent).setup().get();
		// Runs the tasks the activity posted on the main looper during setup before any test reads
		// the area.
		shadowOf(Looper.getMainLooper()).idle();
		// The editing area; its size drives the pixel checks and the expected size of the saved
		// image.
		area = activity.findViewById(R.id.relativeLayout1);
	}

	/**
	 * Renders the area as currently shown, so pixel reads reflect the latest frame and sticker
	 * changes.
	 */
	private Bitmap drawArea() {
		Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
		area.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Sends one MotionEvent whose down time equals its event time, with coordinates relative to
	 * the view it is sent to.
	 */
	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** 八个相框：进来是调用者给的 2 号，点哪个换哪个，框条上只标出选中的一个 */
	@Test
	public void framesSwitch() {
		// x = 16 at mid-height lies inside the border, where each frame draws its own colour, so
		// this pixel identifies the active frame.
		assertEquals(0xFF27AE60, drawArea().getPixel(16, area.getHeight() / 2));
		// A click on a frame-bar entry changes the border immediately.
		activity.findViewById(R.id.ll_photo_frame_05).performClick();
		assertEquals(0xFFF39C12, drawArea().getPixel(16, area.getHeight() / 2));
		// A different control for frame 8, not ll_photo_frame_08 itself, also switches the frame.
		activity.findViewById(R.id.imagefilter_frame_frame8).performClick();
		assertEquals(0xFF2C3E50, drawArea().getPixel(16, area.getHeight() / 2));
		// Only the chosen entry keeps a background as its marker; the previously chosen one loses
		// it.
		assertNotNull(activity.findViewById(R.id.ll_photo_frame_08).getBackground());
		assertNull(activity.findViewById(R.id.ll_photo_frame_05).getBackground());

		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The result is cancelled but carries the last frame chosen, 8, for the caller to keep.
		assertEquals(8, shadowOf(activity).getResultIntent().getIntExtra("frame", 0));
	}

	/** 选一只老虎成为贴纸，拖动后点删除角删掉 */
	@Test
	public void stickerPickDragAndDelete() {
		activity.findViewById(R.id.bt_selectimage).performClick();
		// The sticker button starts the picker for a result; the test builds that picker with the
		// same intent.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		PhotosTigerIconActivity tigers = Robolectric.buildActivity(PhotosTigerIconActivity.class, pick).setup().get();
		GridView grid = (GridView) tigers.findViewById(R.id.GridView1);
		// The picker lists 42 stickers; position 3 corresponds to CommonConst.TIGERSELECT[3] used
		// below.
		assertEquals(42, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(3);
		assertEquals(Activity.RESULT_OK, shadowOf(tigers).getResultCode());
		// The picker's result intent is delivered to the editor by hand, then the looper is idled
		// so the sticker gets added.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(tigers).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The new sticker view has id 100, which the delete check at the end relies on.
		View sticker = activity.findViewById(100);
		assertNotNull(sticker);
		int tiger = BitmapFactory.decodeResource(activity.getResources(), CommonConst.TIGERSELECT[3]).getPixel(0, 0);
		float cx = area.getWidth() / 2f, cy = area.getHeight() / 2f;
		// The centre pixel must match the sticker image's corner pixel, the colour used here to
		// spot the sticker.
		assertEquals(tiger, drawArea().getPixel((int) cx, (int) cy));

		touch(sticker, MotionEvent.ACTION_DOWN, cx, cy);
		// Moving by (80, 60) should carry the sticker with the finger.
		touch(sticker, MotionEvent.ACTION_MOVE, cx + 80, cy + 60);
		touch(sticker, MotionEvent.ACTION_UP, cx + 80, cy + 60);
		Bitmap moved = drawArea();
		assertEquals(tiger, moved.getPixel((int) cx + 80, (int) cy + 60));
		// A point up-left of the old centre no longer shows the sticker colour, so the sticker did
		// not stay put.
		assertTrue(moved.getPixel((int) cx - 40, (int) cy - 40) != tiger);

		// 删除角在边框左上角：贴纸半边长 + 边距 2
		int half = BitmapFactory.decodeResource(activity.getResources(), CommonConst.TIGERSELECT[3]).getWidth() / 2 + 2;
		touch(sticker, MotionEvent.ACTION_DOWN, cx + 80 - half, cy + 60 - half);
		touch(sticker, MotionEvent.ACTION_UP, cx + 80 - half, cy + 60 - half);
		// A tap on the delete corner removes the sticker view entirely.
		assertNull(activity.findViewById(100));
	}

	/** 保存把编辑区画成 DCIM 里的 JPEG 和一半大的缩略图，记一行照片，打开分享页 */
	@Test
	public void saveWritesPhotoThumbnailAndRowThenOpensShare() {
		// The saved row is filed under this user id, which is read back below.
		PreferencesUtils.setUserID(activity, "c-edit");
		activity.findViewById(R.id.rt_saveShare).performClick();

		// Saving starts the share screen directly, not for a result.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotosShareActivity.class.getName(), share.getComponent().getClassName());
		// mark tells the share page which screen it came from.
		assertEquals("PhotosEditdActivity", share.getStringExtra("mark"));
		String path = share.getStringExtra("path");
		assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The saved image has exactly the area's size because the area itself is what gets drawn.
		assertEquals(area.getWidth(), saved.getWidth());
		assertEquals(area.getHeight(), saved.getHeight());
		Bitmap thumb = BitmapFactory.decodeFile(share.getStringExtra("thumbnaiPath"));
		// The thumbnail is half the area's width.
		assertEquals(area.getWidth() / 2, thumb.getWidth());

		PhotosDB db = PhotosDB.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, db.getCountNotUpload("c-edit"));
		// The row's name equals the currentTime extra, which links the share page to this row.
		assertEquals(share.getStringExtra("currentTime"), db.getNotUploadedPhotoInfo("c-edit", 1, 6).get(0).getName());
	}
}
