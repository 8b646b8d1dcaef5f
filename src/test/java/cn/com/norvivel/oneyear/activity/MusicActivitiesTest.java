/*
 * Tests the music selection and voice-over recording screens under Robolectric with real media
 * files, using ffmpeg and ffprobe on the host to make inputs and check outputs. setUp resets
 * Unity, makes media players report real file durations and keeps the latest created MediaPlayer
 * in player. It then logs a user in on a plain host activity, selects TEMPLATE3 and drains the
 * queued tasks. Tests open MusicSelectActivity through openMusicSelect, which drains again. The
 * Microphone shadow replaces AudioRecord's native calls with looping PCM paced to real time, so
 * recording tests take about as long as the play they record. tearDown puts the Unity play length
 * back to 3000 ms.
 */
package cn.com.norvivel.oneyear.activity;

import static cn.com.norvivel.oneyear.TestMedia.drainTasks;
import static cn.com.norvivel.oneyear.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.TestMedia;
import cn.com.norvivel.oneyear.adapter.MusicListAdapter;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.cinema.activity.MicrofilmMakingActivity;
import cn.com.norvivel.oneyear.cinema.utils.CustomUnityPlayer;
import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.Music;
import cn.com.norvivel.oneyear.entity.Template;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/** Choosing music and recording a voice-over. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivitiesTest {
	private Activity host;
	/**
	 * The most recently created MediaPlayer; tests read it right after an action that makes one.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() throws Exception {
		TestMedia.resetUnity();
		TestMedia.mediaFromFiles();
		// Every new MediaPlayer overwrites the field, so it holds the latest player until another
		// is made.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		// as the making screen leaves it: logged in, a template with its tracks copied, no video
		CinemaResources.clear();
		host = Robolectric.buildActivity(Activity.class).create().get();
		// The "7" saved here is the key the tests later use for recorded music in the database.
		PreferencesUtils.saveUserInfo(host, "宝宝", "7", "13800000000");
		PreferencesUtils.saveBooleanToSP(host, true);
		CinemaResources.setCurTemplate(host, Template.TEMPLATE3, false, null);
		// drainTasks returns only once the queued AsyncTasks and their main-thread results have
		// run.
		drainTasks();
		// after the drain: work left from earlier tests must not bind the database to its context
		ReflectionHelpers.setStaticField(MicroFilmDatabaseManager.class, "INSTANCE", null);
	}

	@After
	public void tearDown() {
		UnityPlayer.playMillis = 3000;
	}

	@Test
	public void chooseMusicPreviewsAndSetsFilmMusic() throws Exception {
		MusicSelectActivity act = openMusicSelect(new Intent());
		String grow = act.getExternalFilesDir(null) + "/template_musics_37s/grow.mp4";
		ListView list = act.findViewById(R.id.musicListView);
		// Rows follow Music's declared order, so an enum ordinal is the row position.
		shadowOf(list).performItemClick(Music.GROW.ordinal());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(player.isPlaying());
		assertEquals(grow, act.getMusicPath());
		// The title-bar right button confirms the choice into CinemaResources and opens the making
		// screen.
		act.findViewById(R.id.title_right_layout).performClick();
		assertEquals(grow, CinemaResources.musicInfo.getPath());
		assertEquals(MicrofilmMakingActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withVideoListsLongRecordingsAndDeletesAfterConfirm() throws Exception {
		File ext = host.getExternalFilesDir(null);
		// With a video set, the track paths come from the 45 s folders; without one, as in the
		// first test, they come from the 37 s folders.
		CinemaResources.videoInfo.setPath(ext + "/ending_videos/ending.mp4");
		File longRec = new File(ext, "record_musics_45s/a.mp4"), shortRec = new File(ext, "record_musics_37s/b.mp4");
		for (File f : new File[] { longRec, shortRec }) {
			f.getParentFile().mkdirs();
			// Each recording is a copy of a real track so it has a real duration, and each is
			// saved in the database under "7".
			Files.copy(new File(ext, "template_musics_45s/photobook.mp4").toPath(), f.toPath());
			MicroFilmDatabaseManager.getInstance(host).saveRecordMusic("7", f.getPath());
		}
		MusicSelectActivity act = openMusicSelect(new Intent());
		ListView list = act.findViewById(R.id.musicListView);
		assertEquals(Music.values().length + 2, list.getAdapter().getCount());
		assertEquals(ext + "/template_musics_45s/grow.mp4",
				((MusicListAdapter) list.getAdapter()).getMusicPath(Music.GROW.ordinal()));

		list.setSelection(list.getAdapter().getCount() - 1);
		// setSelection scrolls only as the main looper runs layout passes; waitFor idles it until
		// the last row is on screen.
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1, 5);
		View row = list.getChildAt(list.getChildCount() - 1);
		assertEquals("custom1.mp3", ((TextView) row.findViewById(R.id.tv_music_name)).getText().toString());
		// On this recording row the right-hand area asks to delete it, and the positive button
		// confirms.
		row.findViewById(R.id.layout_right).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Confirming removes the file, its database row and its list entry, leaving only the
		// shorter recording.
		assertFalse(longRec.exists());
		assertEquals(Collections.singletonList(shortRec.getPath()),
				MicroFilmDatabaseManager.getInstance(act).getRecordMusicInfos("7"));
		assertEquals(Music.values().length + 1, list.getAdapter().getCount());
	}

	@Test
	@Config(shadows = Microphone.class)
	public void voiceOverIsMixedWithTrackAndHandedBack() throws Exception {
		MusicSelectActivity select = openMusicSelect(new Intent());
		String track = select.getExternalFilesDir(null) + "/template_musics_37s/grow.mp4";
		ListView list = select.findViewById(R.id.musicListView);
		// On a track row the same right-hand area opens the voice-over screen with that track.
		list.getChildAt(Music.GROW.ordinal()).findViewById(R.id.layout_right).performClick();
		Intent toRecord = shadowOf(select).getNextStartedActivity();
		assertEquals(track, toRecord.getStringExtra("bg_music_path"));

		// the microphone hears a tone; the template plays a little longer than the track
		File tone = new File(select.getCacheDir(), "voice.pcm");
		// A 10 s, 880 Hz tone as raw 16-bit stereo PCM at 44100 Hz matches the 44100 × 4 bytes per
		// second Microphone paces at. Microphone loops it, so it covers the whole play.
		MediaFixtures.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=880:d=10", "-ac", "2", "-ar",
				"44100", "-f", "s16le", tone.getPath());
		Microphone.pcm = Files.readAllBytes(tone.toPath());
		// The play runs 38 s, while the assertion below expects the mix to last 37 s.
		UnityPlayer.playMillis = 38000;
		// the selection step made it
		new File(select.getExternalFilesDir(null), "cinemaRes").mkdirs();

		RecordMusicActivity rec = Robolectric.buildActivity(RecordMusicActivity.class, toRecord).setup().get();
		// Keeps the latest player after the record screen is set up; the later check that the
		// preview plays again uses this one.
		MediaPlayer preview = player;
		// The recording task reads the status the screen sets just after starting it: the task
		// queue waits until then, as a device's slower thread start lets it.
		CountDownLatch gate = new CountDownLatch(1);
		// This task holds the serial executor, so the recording task queued by the start click
		// cannot run before countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		rec.findViewById(R.id.record_music_startBtn).performClick();
		// The gate opens only after the play has begun and the main looper's work has run.
		waitFor(() -> CustomUnityPlayer.getInstance(rec).isPlaying(), 10);
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		View finish = rec.findViewById(R.id.title_right_layout);
		// The finish button appears once recording and mixing end; 120 s allows for a 38 s play in
		// real time plus the mix.
		waitFor(() -> finish.getVisibility() == View.VISIBLE, 120);

		// Takes the first file in the 37 s recordings folder as the mix.
		File mixed = new File(rec.getExternalFilesDir(null), "record_musics_37s").listFiles()[0];
		String[] probe = MediaFixtures.run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=channels",
				"-of", "csv=p=0", mixed.getPath()).split("\\s+");
		assertEquals("3", probe[0]); // the mono track and the stereo voice
		assertEquals(37.0, Double.parseDouble(probe[1]), 0.1);
		// Pressing start again after the recording has finished plays the preview, checked on the
		// player kept above.
		rec.findViewById(R.id.record_music_startBtn).performClick();
		waitFor(preview::isPlaying, 10);

		finish.performClick();
		Intent back = shadowOf(rec).getNextStartedActivity();
		assertEquals(mixed.getPath(), back.getStringExtra("record_music_path"));
		// Coming back with record_music_path selects that recording, and the database holds it
		// once under "7".
		MusicSelectActivity again = openMusicSelect(back);
		assertEquals(mixed.getPath(), again.getMusicPath());
		assertEquals(Arrays.asList(mixed.getPath()), MicroFilmDatabaseManager.getInstance(again).getRecordMusicInfos("7"));
	}

	/** A mix or cut over an earlier run's file replaces it; ffmpeg's failure is reported as one. */
	@Test
	public void mixAndCutOverwriteEarlierFilesAndReportFailure() throws Exception {
		String track = host.getExternalFilesDir(null) + "/template_musics_45s/photobook.mp4";
		File mixed = new File(host.getCacheDir(), "mixed.mp4"), cut = new File(host.getCacheDir(), "cut.mp4");
		// Existing one-byte files sit at both output paths, so each call has to overwrite a file.
		Files.write(mixed.toPath(), new byte[1]);
		Files.write(cut.toPath(), new byte[1]);
		// an overwrite question would wait on ffmpeg's stdin: the call gets 30 s, then ffmpeg is stopped
		ExecutorService ffmpeg = Executors.newSingleThreadExecutor();
		try {
			// Mixing a track with itself, the output is probed for two channels below.
			assertTrue(ffmpeg.submit(() -> FfmpegUtil.compositeAudios(mixed.getPath(), track, track)).get(30, TimeUnit.SECONDS));
			// The cut is checked below for the 10 s duration.
			assertTrue(ffmpeg.submit(() -> FfmpegUtil.CutAudioWithFadingout(track, cut.getPath(), 10, 3)).get(30, TimeUnit.SECONDS));
		} finally {
			FfmpegUtil.stop();
			ffmpeg.shutdown();
		}
		assertEquals("2", MediaFixtures.run("ffprobe", "-v", "error", "-show_entries", "stream=channels", "-of", "csv=p=0", mixed.getPath()));
		assertEquals(10.0, Double.parseDouble(MediaFixtures.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
				"-of", "csv=p=0", cut.getPath())), 0.1);

		// A missing second input makes the call return false.
		assertFalse(FfmpegUtil.compositeAudios(mixed.getPath(), track, track + ".missing"));
	}

	@Test
	public void listShowsTracksWhenChosenVideoIsGone() throws Exception {
		// The video path names a file that does not exist, yet the list is still filled and row 0
		// shows GROWASIDE.
		CinemaResources.videoInfo.setPath(host.getExternalFilesDir(null) + "/cinemaRes/gone.mp4");
		MusicSelectActivity act = openMusicSelect(new Intent());
		ListView list = act.findViewById(R.id.musicListView);
		assertEquals(Music.GROWASIDE.getShowName(),
				((TextView) list.getChildAt(0).findViewById(R.id.tv_music_name)).getText().toString());
	}

	@Test
	@Config(shadows = Microphone.class)
	public void recordingStartsWhenItsTaskRunsAtOnceAndPauseLetsScreenSleep() throws Exception {
		Intent toRecord = new Intent().putExtra("bg_music_path",
				host.getExternalFilesDir(null) + "/template_musics_37s/grow.mp4");
		// One second of silence at 44100 frames of 4 bytes; Microphone loops it.
		Microphone.pcm = new byte[44100 * 4];
		UnityPlayer.playMillis = 38000;
		// The recording writes its raw PCM here, so a non-empty file shows the task really ran.
		File pcm = new File(host.getExternalFilesDir(null), "cinemaRes/record_voiceover.pcm");
		pcm.getParentFile().mkdirs();
		RecordMusicActivity rec = Robolectric.buildActivity(RecordMusicActivity.class, toRecord).setup().get();
		// A device may run the recording task before startRecord returns: here the task runs on its
		// own thread, and startRecord goes on once that thread waits or sleeps.
		Thread[] task = new Thread[1];
		// Each AsyncTask runs on a new thread, and execute returns only once that thread is
		// waiting, sleeping or finished, after up to 500 polls of 10 ms. The task can therefore
		// get ahead of startRecord.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			task[0] = new Thread(r);
			task[0].start();
			for (int i = 0; i < 500 && EnumSet.of(Thread.State.NEW, Thread.State.RUNNABLE, Thread.State.BLOCKED)
					.contains(task[0].getState()); i++)
				LockSupport.parkNanos(10_000_000);
		});
		try {
			rec.findViewById(R.id.record_music_startBtn).performClick();
			waitFor(() -> task[0] != null, 10);
		} finally {
			// Cleared in finally so tasks run later do not go through this override.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		waitFor(() -> pcm.length() > 0, 10);
		// The screen is kept on while recording; the second start press pauses and clears the
		// flag.
		assertTrue(keepsScreenOn(rec));

		rec.findViewById(R.id.record_music_startBtn).performClick();
		assertFalse(keepsScreenOn(rec));
		rec.findViewById(R.id.record_music_restartBtn).performClick();
		// Restart must end the recording thread within 10 s.
		waitFor(() -> !task[0].isAlive(), 10);
	}

	private static boolean keepsScreenOn(Activity act) {
		return (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	private MusicSelectActivity openMusicSelect(Intent intent) throws Exception {
		MusicSelectActivity act = Robolectric.buildActivity(MusicSelectActivity.class, intent).setup().get();
		// The select screen loads its list in AsyncTasks, so draining makes the rows present
		// before the test reads them.
		drainTasks();
		return act;
	}

	/**
	 * The microphone: the PCM in {@link #pcm}, delivered in real time over and over. Its minimum
	 * buffer is the framework shadow's quarter second, in whole frames (the shadow's is not).
	 */
	@Implements(AudioRecord.class)
	public static class Microphone {
		/**
		 * Static, so each test sets it before recording and every instance reads the same bytes.
		 */
		static byte[] pcm;
		/**
		 * start is the time of the first read; delivered counts bytes handed out, which sets both
		 * the position in pcm and the pacing.
		 */
		private long start, delivered;

		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
			// A quarter second of 16-bit samples, rounded down to a multiple of 16 bytes. Example:
			// 44100 Hz and 2 channels give 2·2·44100/4 = 44100, then 44100/16·16 = 44096.
			return 2 * channels * sampleRate / 4 / 16 * 16;
		}

		@Implementation
		protected int native_start(int syncEvent, int sessionId) {
			return 0;
		}

		@Implementation
		protected int native_read_in_direct_buffer(Object jBuffer, int size, boolean blocking) {
			ByteBuffer buf = (ByteBuffer) jBuffer;
			// The clock starts on the first read, not at construction, so setup time does not
			// count toward pacing.
			if (start == 0)
				start = System.nanoTime();
			for (int i = 0; i < size; i++)
				buf.put(i, pcm[(int) ((delivered + i) % pcm.length)]);
			delivered += size;
			// Waits until the bytes handed out match real time at 176400 bytes per second.
			// Example: after 44100 bytes the target is start + 0.25 s.
			long wait = start + delivered * 1000000000L / (44100 * 4) - System.nanoTime();
			try {
				// A read already behind schedule returns at once.
				Thread.sleep(Math.max(0, wait / 1000000));
			} catch (InterruptedException e) {
			}
			return size;
		}
	}
}
