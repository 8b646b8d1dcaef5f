/*
 * Checks the cover picker end to end with a real 12-second clip. The clip's metadata and frames at
 * 1 s to 8 s are fed to the retriever shadow, and the activity is launched with the clip's path.
 * Once the gallery holds 12 items, position 2 is selected and the title's right text is clicked.
 * The result must be RESULT_OK with a "bitmap" extra whose pixels equal the PNG that ffmpeg
 * extracted at 3 s.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CinemaSettingCoverActivityTest {

	/** The film's frames fill the gallery (one a second); the chosen one comes back as the cover. */
	@Test
	public void chosenFrameComesBackAsTheCover() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File film = MediaFixtures.clip(ctx.getCacheDir(), "film.mp4", 12, 640, 360);
		MediaFixtures.feedRetriever(ctx, film);
		// Only the times fed here have frames in the shadow; 3,000,000 µs is the frame expected at
		// gallery position 2 and the one the final assertion compares against.
		MediaFixtures.feedFrames(ctx, film, 1000000, 2000000, 3000000, 4000000, 5000000, 6000000, 7000000, 8000000);

		Intent intent = new Intent(ctx, CinemaSettingCoverActivity.class).putExtra("path", film.getPath());
		Activity act = Robolectric.buildActivity(CinemaSettingCoverActivity.class, intent).setup().get();
		final Gallery gallery = (Gallery) act.findViewById(R.id.gallery_video);
		// Waits for 12 items, one per second of the 12 s clip, and for at least three laid-out
		// children, so that position 2 exists before it is selected.
		MediaFixtures.waitFor(() -> gallery.getCount() == 12 && gallery.getChildCount() >= 3, 10000);

		// The property is set only around the selection and cleared in finally, so it does not
		// carry over into later tests in the same JVM.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			gallery.setSelection(2);
			MediaFixtures.waitFor(() -> gallery.getSelectedItemPosition() == 2
					&& ((ImageView) act.findViewById(R.id.img_cover)).getDrawable() != null, 5000);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		act.findViewById(R.id.title_right_text).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Bitmap cover = shadowOf(act).getResultIntent().getParcelableExtra("bitmap");
		assertNotNull(cover);
		// feedFrames saved each frame as <clip name>.<micros>.png beside the clip, so this decodes
		// the 3 s frame again; sameAs compares size, config and pixels.
		Bitmap third = BitmapFactory.decodeFile(new File(film.getParentFile(), "film.mp4.3000000.png").getPath());
		assertTrue(cover.sameAs(third));
	}
}
