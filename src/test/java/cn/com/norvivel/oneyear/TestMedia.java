package cn.com.norvivel.oneyear;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.cinema.utils.CustomUnityPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Test support: the device's media player fed from the real files, and waits for the app's threads. */
public final class TestMedia {

	/** Media players learn each file's real duration, opened by path or by descriptor. */
	public static void mediaFromFiles() {
		DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				String seconds = MediaFixtures.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
						"csv=p=0", ReflectionHelpers.<String>getField(ds, "dataSource"));
				return new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds) * 1000), 0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static String pathOf(FileDescriptor fd) {
		try {
			int n = ReflectionHelpers.getField(fd, "fd");
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n)).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, its clock with real time, until done or the seconds are over. */
	public static void waitFor(Callable<Boolean> done, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}

	/** Waits for the AsyncTasks queued so far (they run one after another) and their results. */
	public static void drainTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0, 60);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Forgets the Unity player, as the engine's quit() ending the process would. */
	public static void resetUnity() {
		ReflectionHelpers.setStaticField(CustomUnityPlayer.class, "unityPlayer", null);
		ReflectionHelpers.setStaticField(CustomUnityPlayer.class, "unityView", null);
	}
}
