/*
 * Drives the video cut screen under Robolectric with a real 12-second 640x360 clip that
 * MediaFixtures generates and feeds to the media retriever and frame source. Each test fills the
 * shared CinemaResources.videoInfo before building the activity, because the screen reads the
 * chosen video from there. The first test presses finish and probes the written clip. The second
 * holds the frame-reading background task back across a pause and resume.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.utils.MediaMetadataUtil;
import cn.com.norvivel.oneyear.entity.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

	/** The strip shows a frame per 5 s; finishing cuts 10 s at 4:3 into format_selected_video.mp4. */
	@Test
	public void cutsTenSecondsToTheFormattedClipAndReturnsOk() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File video = MediaFixtures.clip(ctx.getCacheDir(), "wide.mp4", 12, 640, 360);
		MediaFixtures.feedRetriever(ctx, video);
		// Frames are requested from 0 in steps of 5,000,000 up to the duration scaled by 1000. For
		// the 12 s clip that gives frames at 0, 5 and 10 s, which are the three strip children
		// awaited below.
		MediaFixtures.feedFrames(ctx, video, 0, 5000000, MediaMetadataUtil.getDuration(video.getPath()) * 1000);
		CinemaResources.videoInfo = new VideoInfo();
		CinemaResources.videoInfo.setPath(video.getPath());
		CinemaResources.videoInfo.setWidth(MediaMetadataUtil.getWidth(video.getPath()));
		CinemaResources.videoInfo.setHeight(MediaMetadataUtil.getHeight(video.getPath()));

		final VideoCutActivity act = Robolectric.buildActivity(VideoCutActivity.class).setup().get();
		final LinearLayout strip = (LinearLayout) act.findViewById(R.id.frameListLayout);
		// The strip fills asynchronously, so the test polls for up to 10 s instead of asserting at
		// once.
		MediaFixtures.waitFor(() -> strip.getChildCount() == 3, 10000);

		act.findViewById(R.id.finishLayout).performClick();
		// Cutting and encoding run off the main thread, and the activity finishing is the only
		// sign they are done, hence the long wait.
		MediaFixtures.waitFor(act::isFinishing, 60000);

		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		File out = new File(act.getExternalFilesDir(null), "cinemaRes/format_selected_video.mp4");
		// The activity replaces the path in the shared videoInfo with the output file, so later
		// steps use the cut clip.
		assertEquals(out.getPath(), CinemaResources.videoInfo.getPath());
		String info = MediaFixtures.probe(out, "stream=codec_name,width,height:format=duration");
		// 480 by 360 keeps the source height of 360 at a 4:3 ratio.
		assertTrue(info, info.contains("codec_name=mpeg4") && info.contains("width=480") && info.contains("height=360"));
		// The pattern keeps only the number after "duration=", and (?s) lets .* cross the probe
		// output's line breaks.
		double seconds = Double.parseDouble(info.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
		assertEquals(10.0, seconds, 0.2);
	}

	/** The screen left briefly while its strip is being filled still gets every frame. */
	@Test
	public void stripIsFilledAfterABriefLeave() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File video = MediaFixtures.clip(ctx.getCacheDir(), "wide.mp4", 12, 640, 360);
		MediaFixtures.feedRetriever(ctx, video);
		MediaFixtures.feedFrames(ctx, video, 0, 5000000, MediaMetadataUtil.getDuration(video.getPath()) * 1000);
		CinemaResources.videoInfo = new VideoInfo();
		CinemaResources.videoInfo.setPath(video.getPath());

		List<Runnable> queued = new ArrayList<Runnable>();
		// Every AsyncTask goes into this list instead of an executor, so frame reading waits until
		// the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<VideoCutActivity> c = Robolectric.buildActivity(VideoCutActivity.class).setup();
		// The pause and resume happen while the task is still queued, so it later runs for a
		// screen that has already left and come back.
		c.pause().resume();
		queued.get(0).run(); // the frames are read only once the screen is back
		LinearLayout strip = (LinearLayout) c.get().findViewById(R.id.frameListLayout);
		MediaFixtures.waitFor(() -> strip.getChildCount() == 3, 10000);
	}
}
