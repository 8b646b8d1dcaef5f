/*
 * Runs the microfilm making screen under Robolectric with a real template play, then checks the
 * file ScreenRecorder writes using ffprobe and ffmpeg on the host. setUp clears Unity and cinema
 * state, makes media players read real durations and fixes the play at 3000 ms. One test fills the
 * first eight photo slots with red, then blue pictures and checks the codec, size, duration and
 * the colour near both ends. The other puts a folder where the recording goes and checks that the
 * play ends with no recording and no save button.
 */
package cn.com.norvivel.movie;

import static cn.com.norvivel.oneyear.TestMedia.drainTasks;
import static cn.com.norvivel.oneyear.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.TestMedia;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.cinema.activity.MicrofilmMakingActivity;
import cn.com.norvivel.oneyear.entity.Template;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The template's play on the making screen recorded by ScreenRecorder through javacv. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

	@Before
	public void setUp() {
		TestMedia.resetUnity();
		TestMedia.mediaFromFiles();
		CinemaResources.clear();
		// Three seconds of play, so the duration check below allows 0.1 s short of that.
		UnityPlayer.playMillis = 3000;
	}

	@Test
	public void templatePlayIsRecordedWithItsPhotos() throws Exception {
		ActivityController<MicrofilmMakingActivity> c = Robolectric.buildActivity(MicrofilmMakingActivity.class).create();
		MicrofilmMakingActivity act = c.get();
		CinemaResources.setCurTemplate(act, Template.TEMPLATE2, false, null);
		// Lets the template's queued work finish before the photo slots are filled in.
		drainTasks();
		String red = MediaFixtures.jpeg(act.getCacheDir(), "red.jpg", 480, 480, Color.RED).getPath();
		String blue = MediaFixtures.jpeg(act.getCacheDir(), "blue.jpg", 480, 480, Color.BLUE).getPath();
		for (int i = 0; i < 8; i++)
			CinemaResources.images[i].setPath(i < 4 ? red : blue);

		// The screen starts only now, after every photo path is set.
		c.start().resume().visible();
		// the save-share button turns clickable on onRecordFinish
		waitFor(() -> act.findViewById(R.id.saveShareLayout).isClickable(), 30);

		String rec = act.getExternalFilesDir(null) + "/cinemaRes/unity_record.mp4";
		// ffprobe prints the stream fields and the format duration on separate lines; splitting on
		// whitespace gives "codec,width,height" first and the duration second.
		String[] v = MediaFixtures.run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
				"stream=codec_name,width,height:format=duration", "-of", "csv=p=0", rec).split("\\s+");
		// mpeg4 matches RecorderParameters' default video codec.
		assertEquals("mpeg4,480,360", v[0]);
		assertTrue(v[1], Double.parseDouble(v[1]) >= 2.9);
		// the photos in the template's order: the first half red, the second blue
		assertEquals(Color.RED, dominant(frame(act.getCacheDir(), rec, "-ss", "0.3")));
		// -sseof -0.3 seeks 0.3 s before the end, so the two frames fall in the first-half and
		// second-half photos respectively.
		assertEquals(Color.BLUE, dominant(frame(act.getCacheDir(), rec, "-sseof", "-0.3")));
		c.pause();
	}

	@Test
	public void recorderThatCannotOpenItsFileEndsThePlayWithoutAFilm() throws Exception {
		ActivityController<MicrofilmMakingActivity> c = Robolectric.buildActivity(MicrofilmMakingActivity.class).create();
		MicrofilmMakingActivity act = c.get();
		CinemaResources.setCurTemplate(act, Template.TEMPLATE2, false, null);
		drainTasks();
		String red = MediaFixtures.jpeg(act.getCacheDir(), "red.jpg", 480, 480, Color.RED).getPath();
		for (int i = 0; i < 8; i++)
			CinemaResources.images[i].setPath(red);
		// a folder holds the recording's place, so the recorder cannot open its output
		File out = new File(AndroidInterface.getRECORD_SAVE_PATH());
		// delete removes any earlier recording so mkdirs can put a directory at that path.
		out.delete();
		out.mkdirs();

		c.start().resume().visible();
		// Waits both for the play button to return and for the EncoderWorker thread to be gone, so
		// the failed recorder has fully wound down before the checks.
		waitFor(() -> act.findViewById(R.id.playBtn).getVisibility() == View.VISIBLE && Thread.getAllStackTraces()
				.keySet().stream().noneMatch(t -> t.getName().equals("EncoderWorker")), 30);
		// Runs whatever the ending threads posted to the main thread, so the state checked below
		// is final.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ScreenRecorder.isRecording());
		assertFalse(act.findViewById(R.id.saveShareLayout).isClickable());
		c.pause();
	}

	/**
	 * Names the PNG after the seek time so the two calls write different files; -y overwrites
	 * files left by an earlier run.
	 */
	private static Bitmap frame(File dir, String video, String seekOption, String at) throws Exception {
		File png = new File(dir, "frame" + at + ".png");
		MediaFixtures.run("ffmpeg", "-v", "error", "-y", seekOption, at, "-i", video, "-frames:v", "1", png.getPath());
		return BitmapFactory.decodeFile(png.getPath());
	}

	private static int dominant(Bitmap b) {
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
		// Takes the centre pixel as red or blue with margins for compression; anything else is
		// returned raw so a failing assertion shows the actual colour.
		return r > 200 && g < 60 && bl < 60 ? Color.RED : bl > 200 && r < 60 && g < 60 ? Color.BLUE : p;
	}
}
