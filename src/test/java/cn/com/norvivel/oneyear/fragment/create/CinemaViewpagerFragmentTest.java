/*
 * Drives the film template page of CreateActivity in both login states, with the state saved
 * through PreferencesUtils before the activity is built. When logged in, the sample VideoView must
 * play the raw sample resource, and its centre button must open full-screen playback with that
 * URI. "Make" must then set TEMPLATE2, open photo and video selection, and copy the raw ending and
 * a music file into app storage. When logged out, "make" finishes the activity with result 1 and
 * leaves the template null.
 */
package cn.com.norvivel.oneyear.fragment.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.CreateActivity;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.cinema.activity.PhotosVideoSelectionActivity;
import cn.com.norvivel.oneyear.cinema.activity.PlayCinemaFullScreenActivity;
import cn.com.norvivel.oneyear.entity.Template;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CinemaViewpagerFragmentTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// CinemaResources is static state shared across tests, so it is cleared first; the
		// logged-out test relies on the template being null.
		CinemaResources.clear();
	}

	/** The page plays its sample film full screen; "make" sets the template, copies its ending and music, opens the selection. */
	@Test
	public void sampleAndMakeOpenTheirScreens() throws Exception {
		PreferencesUtils.saveBooleanToSP(ctx, true);
		Activity act = Robolectric.buildActivity(CreateActivity.class).setup().get();
		// The page's views exist only after the pager builds its fragment, so the test polls for
		// them.
		MediaFixtures.waitFor(() -> act.findViewById(R.id.video_one) != null, 5000);

		String sample = shadowOf((VideoView) act.findViewById(R.id.video_one)).getVideoURIString();
		// Opening the played URI through the content resolver and comparing bytes with the raw
		// resource proves which clip plays, whatever form the URI takes.
		try (InputStream played = ctx.getContentResolver().openInputStream(Uri.parse(sample));
				InputStream raw = ctx.getResources().openRawResource(R.raw.oneyear_sample_02)) {
			assertArrayEquals(raw.readAllBytes(), played.readAllBytes());
		}
		act.findViewById(R.id.iv_center_one).performClick();
		Intent full = shadowOf(act).getNextStartedActivity();
		assertEquals(PlayCinemaFullScreenActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen screen receives the same URI string under "video_url".
		assertEquals(sample, full.getStringExtra("video_url"));

		act.findViewById(R.id.imbtn_do_one).performClick();
		assertEquals(Template.TEMPLATE2, CinemaResources.getCurTemplate());
		assertEquals(PhotosVideoSelectionActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		File ending = new File(ctx.getExternalFilesDir(null), "ending_videos/ending.mp4");
		// The copies run in the background, so the test waits for the music path to be set before
		// comparing the files.
		MediaFixtures.waitFor(() -> CinemaResources.musicInfo.getPath() != null, 10000);
		try (InputStream raw = ctx.getResources().openRawResource(R.raw.ending)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(ending.toPath()));
		}
		assertTrue(new File(CinemaResources.musicInfo.getPath()).length() > 0);
	}

	/** Not logged in, "make" hands back to the tab host for login instead. */
	@Test
	public void makeWithoutLoginReturnsNotLoggedIn() throws Exception {
		PreferencesUtils.saveBooleanToSP(ctx, false);
		Activity act = Robolectric.buildActivity(CreateActivity.class).setup().get();
		MediaFixtures.waitFor(() -> act.findViewById(R.id.imbtn_do_one) != null, 5000);
		act.findViewById(R.id.imbtn_do_one).performClick();
		assertNull(CinemaResources.getCurTemplate());
		assertTrue(act.isFinishing());
		// Instead of starting selection, the activity finishes with result code 1 and an intent
		// flagged "isFromCreatActivity".
		assertEquals(1, shadowOf(act).getResultCode());
		assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("isFromCreatActivity", false));
	}
}
