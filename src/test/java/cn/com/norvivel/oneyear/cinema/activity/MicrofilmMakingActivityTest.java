/*
 * Drives MicrofilmMakingActivity to a finished film with real ffmpeg output. readyToMake resets
 * the static CustomUnityPlayer fields and CinemaResources, sets user "7", creates the activity and
 * picks TEMPLATE2. It also cuts a 12 s clip to the selected-video path, fills eight photo slots
 * and feeds the template's music to the player shadow. Both tests then start the activity, wait
 * for CinemaResources.finishedCinemaPath and decode the result; one also checks the folder, the
 * database row and the save-share hand-off, and the other clicks the template again while an
 * ffmpeg process is running.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.utils.CustomUnityPlayer;
import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.entity.Template;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MicrofilmMakingActivityTest {

	/** The recorded template, the cut clip, the ending and the music end up as one MP4 in DCIM and the film table. */
	@Test
	public void recordedFilmLandsInDcimAndTheFilmTable() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityController<MicrofilmMakingActivity> c = readyToMake();
		MicrofilmMakingActivity act = c.get();

		c.start().resume().visible();
		// The wait allows up to 120 s, because the film is made by real ffmpeg runs that are
		// polled through waitFor.
		MediaFixtures.waitFor(() -> CinemaResources.finishedCinemaPath != null, 120000);

		File film = new File(CinemaResources.finishedCinemaPath);
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/巧虎周岁拍",
				film.getParent());
		// The probe text is the assertion message, so a failure shows which streams were found.
		String info = MediaFixtures.probe(film, "stream=codec_type,codec_name");
		assertTrue(info, info.contains("codec_type=video") && info.contains("codec_type=audio"));
		// Decoding every frame to the null muxer makes run throw if the file is corrupt or
		// truncated.
		MediaFixtures.run("ffmpeg", "-v", "error", "-i", film.getPath(), "-f", "null", "-");
		// The first row of page 1, with size 10, for user "7" (set in readyToMake) must point at
		// the new file.
		MicroFilm row = MicroFilmDatabaseManager.getInstance(ctx).getMicrofilmInfos("7", 1, 10).get(0);
		assertEquals("file://" + film.getPath(), row.getVideoUri());
		assertTrue(new File(row.getCoverUri().substring(7)).exists());

		act.findViewById(R.id.saveShareLayout).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(CinemaSaveShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(row.getVideoUri(), ((MicroFilm) next.getSerializableExtra("microfilm")).getVideoUri());
		c.pause();
	}

	/** Restarting the template while the clip is still being joined to the ending does not spoil that join. */
	@Test
	public void restartDuringTheClipJoinStillMakesTheFilm() throws Exception {
		ActivityController<MicrofilmMakingActivity> c = readyToMake();
		c.start().resume().visible();
		// Waits for FfmpegUtil's static ffmpegProcess to become non-null, so the template click
		// that follows lands while an ffmpeg run is in flight.
		MediaFixtures.waitFor(() -> ReflectionHelpers.getStaticField(FfmpegUtil.class, "ffmpegProcess") != null, 30000);
		((ViewGroup) c.get().findViewById(R.id.templatesLayout)).getChildAt(Template.TEMPLATE2.ordinal()).performClick();
		MediaFixtures.waitFor(() -> CinemaResources.finishedCinemaPath != null, 120000);
		// The finished file must still decode end to end.
		MediaFixtures.run("ffmpeg", "-v", "error", "-i", CinemaResources.finishedCinemaPath, "-f", "null", "-");
		c.pause();
	}

	/** The making screen, created, with the template, eight photos, a cut clip and the music ready. */
	private ActivityController<MicrofilmMakingActivity> readyToMake() throws Exception {
		// The player and the cinema resources are process-wide singletons: start from none.
		for (String name : new String[] { "unityPlayer", "unityView" }) {
			// Private static fields need setAccessible, and set(null, null) passes null as the
			// static receiver and as the value.
			Field f = CustomUnityPlayer.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		CinemaResources.clear();
		Context ctx = RuntimeEnvironment.getApplication();
		PreferencesUtils.setUserID(ctx, "7");

		ActivityController<MicrofilmMakingActivity> c = Robolectric.buildActivity(MicrofilmMakingActivity.class).create();
		MicrofilmMakingActivity act = c.get();
		// musicInfo's path is awaited further down, after this call.
		CinemaResources.setCurTemplate(act, Template.TEMPLATE2, false, null);
		File clip = MediaFixtures.clip(ctx.getCacheDir(), "clip.mp4", 12, 640, 360);
		MediaFixtures.feedRetriever(ctx, clip);
		String selected = ctx.getExternalFilesDir(null) + "/cinemaRes/format_selected_video.mp4";
		// Cuts from start 0 with 360f/640 = 0.5625, the clip's height over its width, into the
		// same cinemaRes path that the selection screen writes its cut to.
		assertTrue(FfmpegUtil.CropAndCutVideoTo10s(clip.getPath(), selected, 0, 360f / 640, false));
		CinemaResources.videoInfo.setPath(selected);
		for (int i = 0; i < 8; i++) {
			// Eight 480x480 photos alternating red and blue, one per image slot.
			File photo = MediaFixtures.jpeg(ctx.getCacheDir(), i + ".jpg", 480, 480, i % 2 == 0 ? Color.RED : Color.BLUE);
			CinemaResources.images[i].setPath(photo.getPath());
		}
		MediaFixtures.waitFor(() -> CinemaResources.musicInfo.getPath() != null, 10000);
		// Gives the MediaPlayer shadow the music file's duration, because without it the info
		// provider answers null for that file.
		MediaFixtures.feedPlayer(new File(CinemaResources.musicInfo.getPath()));
		return c;
	}
}
