/*
 * Checks the MP4 joining helpers on clips that MediaFixtures generates. Each clip is first
 * re-encoded with ffmpeg to one codec, size and frame rate. A 2 s clip and a 3 s clip plus 20 s of
 * sine-wave AAC must join into a file whose two streams each last 5 s. Joining a 480*360 clip with
 * a 320*240 clip must return false.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp4ParserUtilTest {

	/** The film is the clips one after another with the music cut to their length; clips of another frame size are refused. */
	@Test
	public void joinsClipsAndCutsMusicToThemOrRefusesMismatchedClips() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File a = format(MediaFixtures.clip(dir, "a.mp4", 2, 640, 360), "480*360");
		File b = format(MediaFixtures.clip(dir, "b.mp4", 3, 320, 240), "480*360");
		File music = new File(dir, "music.mp4");
		MediaFixtures.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=20", "-c:a", "aac", music.getPath());
		File out = new File(dir, "out.mp4");

		assertTrue(Mp4ParserUtil.appendVideosAndAudio(music.getPath(), Arrays.asList(a.getPath(), b.getPath()), out.getPath()));
		String[] durations = MediaFixtures.run("ffprobe", "-v", "error", "-show_entries", "stream=duration", "-of",
				"default=nw=1:nk=1", out.getPath()).split("\\s+");
		// Both streams last about 5 s: the video is 2 s + 3 s, and the 20 s music is cut to that
		// total.
		assertEquals(5.0, Double.parseDouble(durations[0]), 0.1);
		assertEquals(5.0, Double.parseDouble(durations[1]), 0.1);

		File small = format(MediaFixtures.clip(dir, "c.mp4", 2, 320, 240), "320*240");
		assertFalse(Mp4ParserUtil.appendVideos(Arrays.asList(a.getPath(), small.getPath()), out.getPath()));
	}

	/** As the making step formats clips before joining them. */
	private static File format(File src, String size) throws Exception {
		// The "f-" prefix keeps the formatted copy beside its source without overwriting it.
		File f = new File(src.getParentFile(), "f-" + src.getName());
		// -an drops any audio, so the joined film's only audio is the music.
		MediaFixtures.run("ffmpeg", "-v", "error", "-y", "-i", src.getPath(), "-b:v", "1000000", "-vcodec", "mpeg4", "-s", size,
				"-r", "30", "-an", f.getPath());
		return f;
	}
}
