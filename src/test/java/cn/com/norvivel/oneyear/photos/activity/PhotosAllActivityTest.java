/*
 * Robolectric tests of the photo-picking flow. The setup writes a decodable JPEG and an
 * undecodable file into DCIM/Camera and registers both in the media store, along with a row for a
 * file that does not exist. Each test then drives either PhotosAllActivity's grid or the album
 * button into PhotosAlbumFragmentActivity. Both tests check the same rule: a decodable photo
 * starts PhotosEditdActivity for a result with its absolute path and a frame number, while an
 * unreadable one only shows the image_err toast.
 */
package cn.com.norvivel.oneyear.photos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.entity.AlbumInfo;
import cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosAllActivityTest {

	/**
	 * Decodable photo with the later timestamp; it sits at position 1 in the all-photos grid and
	 * at position 0 in the folder grid.
	 */
	private File good;
	/**
	 * File with JPEG name but text content, so decoding it fails and the image_err path is taken.
	 */
	private File broken;

	@Before
	public void photosOnDevice() throws Exception {
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		good = MediaFixtures.jpeg(camera, "baby.jpg", 300, 400, Color.RED);
		broken = new File(camera, "broken.jpg");
		FileOutputStream out = new FileOutputStream(broken);
		out.write("not a picture".getBytes());
		out.close();
		// 100000 ms is older than the good file's 200000 ms, which is why the folder grid lists
		// this file second.
		broken.setLastModified(100000);
		good.setLastModified(200000);
		// Broken is registered before good; the all-photos grid shows them in that order, broken
		// at 0 and good at 1.
		MediaFixtures.addToMediaStore(RuntimeEnvironment.getApplication(), broken, false);
		MediaFixtures.addToMediaStore(RuntimeEnvironment.getApplication(), good, false);
		// 文件已删的记录不列出
		MediaFixtures.addToMediaStore(RuntimeEnvironment.getApplication(), new File(camera, "gone.jpg"), false);
	}

	/** 全部照片列出；选中的照片进编辑，打不开的提示 image_err */
	@Test
	public void allPhotosGridOpensEditorOrShowsError() {
		PhotosAllActivity activity = Robolectric.buildActivity(PhotosAllActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Two, not three: the gone.jpg row has no file behind it and is left out of the grid.
		assertEquals(2, grid.getAdapter().getCount());

		shadowOf(grid).performItemClick(0);
		assertEquals(activity.getString(R.string.image_err), ShadowToast.getTextOfLatestToast());
		// The grid stays enabled after an unreadable pick, so the user can choose another photo.
		assertTrue(grid.isEnabled());

		shadowOf(grid).performItemClick(1);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(PhotosEditdActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(good.getAbsolutePath(), edit.getStringExtra("path_absolute"));
		// No frame extra was given when this activity was built, and the editor still receives
		// frame 8.
		assertEquals(8, edit.getIntExtra("frame", 0));
	}

	/** 相册按钮 → 文件夹列表 → 一个文件夹的照片 → 编辑（带上 frame） */
	@Test
	public void albumFolderThenGridOpensEditor() throws Exception {
		PhotosAllActivity all = Robolectric.buildActivity(PhotosAllActivity.class).setup().get();
		// The album button starts the folder list and finishes this activity instead of keeping it
		// underneath.
		all.findViewById(R.id.photo_back).performClick();
		Intent album = shadowOf(all).getNextStartedActivity();
		assertEquals(PhotosAlbumFragmentActivity.class.getName(), album.getComponent().getClassName());
		assertTrue(all.isFinishing());

		// The test adds frame 3 itself, to check that the album screens carry it through to the
		// editor.
		album.putExtra("frame", 3);
		final PhotosAlbumFragmentActivity activity = Robolectric.buildActivity(PhotosAlbumFragmentActivity.class, album)
				.setup().get();
		final ListView folders = (ListView) activity.findViewById(R.id.lv_photofolder);
		// The folder adapter is not in place right after setup, so the test polls until it is set.
		MySpaceTestSupport.waitUntil(() -> folders.getAdapter() != null);
		// Only one folder exists because every fixture, including the missing file, lives in
		// DCIM/Camera.
		assertEquals(1, folders.getAdapter().getCount());
		assertEquals("Camera", ((AlbumInfo) folders.getAdapter().getItem(0)).getName_album());

		shadowOf(folders).performItemClick(0);
		// The photo grid is only found after the folder click has opened it, so it is polled for.
		MySpaceTestSupport.waitUntil(() -> activity.findViewById(R.id.gv_photos) != null);
		GridView grid = (GridView) activity.findViewById(R.id.gv_photos);
		// 新修改的在前
		assertEquals(2, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(good.getAbsolutePath(), edit.getStringExtra("path_absolute"));
		assertEquals(3, edit.getIntExtra("frame", 0));

		shadowOf(grid).performItemClick(1);
		assertEquals(activity.getString(R.string.image_err), ShadowToast.getTextOfLatestToast());

		// 第二次进编辑再回来：返回键先回网格，再回文件夹列表
		shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, new Intent().putExtra("frame", 3));
		// After a cancelled editor result, the same grid can start the editor again.
		shadowOf(grid).performItemClick(0);
		edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, new Intent().putExtra("frame", 3));
		// Each back press is followed by idling the main looper, so anything it posted runs before
		// the next press or the final check.
		for (int i = 0; i < 2; i++) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(folders.isShown());
	}
}
