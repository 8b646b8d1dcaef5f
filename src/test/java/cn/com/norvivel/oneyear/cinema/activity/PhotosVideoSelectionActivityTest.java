/*
 * Tests PhotosVideoSelectionActivity against a device-like MediaStore filled through
 * MediaFixtures. Each test first clears CinemaResources and sets TEMPLATE2 through a throwaway
 * Activity. The main test adds seven photos and two clips in DCIM/Camera, picks and removes
 * photos, checks both refusals, then picks the 12 s clip and lets "make" write squared photos and
 * a 480x360 cut. The second test recreates the screen while its video folder list is showing, and
 * the third destroys the screen and checks the slot strip's handler. grid looks up the grid
 * currently shown, because lists left behind stay in fragmentLayout.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.entity.Template;
import cn.com.norvivel.oneyear.fragment.create.VideosAlbumFragment;
import cn.com.norvivel.oneyear.widgets.ChooseListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotosVideoSelectionActivityTest {

	/**
	 * Device photos and videos fill the slots; too few photos and a clip under 10 s are refused;
	 * "make" squares the photos, cuts the clip to 480x360 and opens the making screen.
	 */
	@Test
	public void chosenPhotosAndClipAreProcessedForMaking() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		CinemaResources.clear();
		CinemaResources.setCurTemplate(Robolectric.buildActivity(Activity.class).get(), Template.TEMPLATE2, false, null);
		// Waits until the template's music path is set before going on.
		MediaFixtures.waitFor(() -> CinemaResources.musicInfo.getPath() != null, 10000);
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		for (int i = 0; i < 7; i++) {
			// Seven 960x720 JPEGs with red levels 0, 30 … 180, registered as images so that the
			// photo grid lists them.
			MediaFixtures.addToMediaStore(ctx, MediaFixtures.jpeg(camera, i + ".jpg", 960, 720, Color.rgb(30 * i, 0, 0)), false);
		}
		// A 5 s clip to trigger the under-10 s refusal and a 12 s clip that passes it; both get a
		// MediaStore row and retriever metadata.
		File shortClip = MediaFixtures.clip(camera, "short.mp4", 5, 640, 360);
		File clip = MediaFixtures.clip(camera, "clip.mp4", 12, 640, 360);
		for (File f : new File[] { shortClip, clip }) {
			MediaFixtures.addToMediaStore(ctx, f, true);
			MediaFixtures.feedRetriever(ctx, f);
		}

		Activity act = Robolectric.buildActivity(PhotosVideoSelectionActivity.class).setup().get();
		ChooseListView slots = (ChooseListView) act.findViewById(R.id.chooseListView);
		Button make = (Button) act.findViewById(R.id.makeBtn);
		MediaFixtures.waitFor(() -> grid(act) != null && grid(act).getCount() == 7, 10000);
		for (int i = 0; i < 5; i++) {
			// Five photos are picked, which is too few, so the make click that follows must show
			// the not-enough-resources dialog.
			grid(act).performItemClick(null, i, i);
		}
		make.performClick();
		assertEquals(act.getString(R.string.not_enough_resources_description),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		grid(act).performItemClick(null, 5, 5);
		// After six picks, one deletion and one more pick, six photos remain chosen, and the make
		// button's text shows that count.
		slots.getChildAt(0).findViewById(R.id.photos_video_selection_itemDelBtn).performClick();
		assertNull(CinemaResources.images[0].getPath());
		grid(act).performItemClick(null, 6, 6);
		assertEquals("6", make.getText().toString());

		// Slot 8, past the photo slots, switches the grid to the two device clips.
		slots.setCurPosition(8);
		MediaFixtures.waitFor(() -> grid(act) != null && grid(act).getCount() == 2, 10000);
		// The clips' order in the grid is not assumed; the short clip's position is found by its
		// path.
		int shortAt = ((PhotoInfo) grid(act).getItemAtPosition(0)).getPath_absolute().equals(shortClip.getPath()) ? 0 : 1;
		grid(act).performItemClick(null, shortAt, shortAt);
		assertEquals(act.getString(R.string.video_length_less_than_10s), ShadowToast.getTextOfLatestToast());
		grid(act).performItemClick(null, 1 - shortAt, 1 - shortAt);
		// The 640x360 size comes from the retriever metadata fed for the clip.
		assertEquals(640, CinemaResources.videoInfo.getWidth());
		assertEquals(360, CinemaResources.videoInfo.getHeight());

		make.performClick();
		// Processing before the next screen starts takes real ffmpeg time, hence the 60 s wait.
		MediaFixtures.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 60000);
		assertEquals(MicrofilmMakingActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Slots 1 to 6 hold the six chosen photos; inJustDecodeBounds decodes only their sizes,
		// which must now be 360x360, under cinemaRes.
		for (int i = 1; i < 7; i++) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(CinemaResources.images[i].getPath(), o);
			assertTrue(CinemaResources.images[i].getPath(), CinemaResources.images[i].getPath().contains("/cinemaRes/"));
			assertEquals(360, o.outWidth);
			assertEquals(360, o.outHeight);
		}
		File cut = new File(CinemaResources.videoInfo.getPath());
		// The cut goes to a fixed path in the app's external files, and its 640x360 source must
		// come out as 480x360.
		assertEquals(new File(act.getExternalFilesDir(null), "cinemaRes/format_selected_video.mp4"), cut);
		String info = MediaFixtures.probe(cut, "stream=width,height");
		assertTrue(info, info.contains("width=480") && info.contains("height=360"));
	}

	/** The video folder list comes back when the screen is recreated, and a folder still opens. */
	@Test
	public void videoFoldersSurviveRecreation() throws Exception {
		CinemaResources.clear();
		CinemaResources.setCurTemplate(Robolectric.buildActivity(Activity.class).get(), Template.TEMPLATE2, false, null);
		MediaFixtures.waitFor(() -> CinemaResources.musicInfo.getPath() != null, 10000);
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// A single 2 s clip, so the Camera folder holds exactly one video.
		MediaFixtures.addToMediaStore(RuntimeEnvironment.getApplication(), MediaFixtures.clip(camera, "clip.mp4", 2, 320, 240), true);
		ActivityController<PhotosVideoSelectionActivity> controller =
				Robolectric.buildActivity(PhotosVideoSelectionActivity.class).setup();
		Activity first = controller.get();
		((ChooseListView) first.findViewById(R.id.chooseListView)).setCurPosition(8);
		MediaFixtures.waitFor(() -> grid(first) != null && grid(first).getCount() == 1, 10000);
		// Moves off the one-clip grid by the title's left control before the activity is
		// recreated.
		first.findViewById(R.id.title_leftLayout).performClick();

		PhotosVideoSelectionActivity act = controller.recreate().get();
		VideosAlbumFragment albums = null;
		// Keeps the last VideosAlbumFragment found; if there is none, albums stays null and the
		// next line throws.
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			albums = f instanceof VideosAlbumFragment ? (VideosAlbumFragment) f : albums;
		}
		ListView folders = (ListView) albums.getView().findViewById(R.id.lv_photofolder);
		MediaFixtures.waitFor(() -> folders.getAdapter() != null && folders.getCount() == 1, 10000);
		// Opening the only folder must set the title to its name, Camera.
		shadowOf(folders).performItemClick(0);
		assertEquals("Camera", ((TextView) act.findViewById(R.id.titleTv)).getText().toString());
	}

	/** Leaving the screen for good ends the slot strip's 25 ms loop, which would keep the screen alive. */
	@Test
	public void leavingEndsTheSlotStripLoop() throws Exception {
		CinemaResources.clear();
		CinemaResources.setCurTemplate(Robolectric.buildActivity(Activity.class).get(), Template.TEMPLATE2, false, null);
		ActivityController<PhotosVideoSelectionActivity> c = Robolectric.buildActivity(PhotosVideoSelectionActivity.class).setup();
		ChooseListView slots = (ChooseListView) c.get().findViewById(R.id.chooseListView);
		c.pause().stop().destroy();
		// The private handler and updateTask are read by reflection; hasCallbacks is false only if
		// the task is no longer queued after destroy.
		Handler handler = ReflectionHelpers.getField(slots, "handler");
		assertFalse(handler.hasCallbacks(ReflectionHelpers.<Runnable>getField(slots, "updateTask")));
	}

	/** The grid on show (the lists left behind are hidden, not removed). */
	private static GridView grid(Activity act) {
		ViewGroup lists = (ViewGroup) act.findViewById(R.id.fragmentLayout);
		// Searches from the last child back, so the newest visible GridView is found; it returns
		// null while none is visible, and callers poll for that with waitFor.
		for (int i = lists.getChildCount() - 1; i >= 0; i--) {
			if (lists.getChildAt(i) instanceof GridView && lists.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (GridView) lists.getChildAt(i);
			}
		}
		return null;
	}
}
