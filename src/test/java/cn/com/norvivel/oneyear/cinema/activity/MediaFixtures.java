/*
 * Builds real media for Robolectric tests and makes the platform fakes answer as a device would
 * for it. run shells out to ffmpeg or ffprobe; clip and jpeg write files, and the feed methods
 * copy what ffprobe reads into the MediaMetadataRetriever and MediaPlayer shadows, keyed by both
 * the plain path and a Uri parsed from it. addToMediaStore installs the SQLite-backed
 * MediaStoreProvider if it is not already registered, then inserts a row, and waitFor drains the
 * main looper until a condition holds. Feeding has to happen before the code under test reads the
 * shadows.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test media made with the machine's ffmpeg, a MediaStore that holds them, and the media shadows
 * fed with the real values ffprobe reads from those files.
 */
public class MediaFixtures {

	/**
	 * Duration in ms per data source; feedPlayer only adds to it and the player's info provider
	 * reads it, so every file fed so far stays known to the MediaPlayer shadow.
	 */
	private static final Map<DataSource, Integer> DURATIONS = new HashMap<DataSource, Integer>();

	/**
	 * Merges stderr into stdout and reads all output before waitFor, so a full pipe cannot stall
	 * the child; a nonzero exit throws with the command and its output, and the trimmed output
	 * lets single-value ffprobe queries be parsed directly.
	 */
	public static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		String out = new String(in.readAllBytes(), "UTF-8");
		if (p.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", cmd) + "\n" + out);
		}
		return out.trim();
	}

	/** An H.264 + AAC clip of the given length and size. */
	public static File clip(File dir, String name, int seconds, int w, int h) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// Two lavfi inputs, the testsrc2 pattern at 25 fps and a 440 Hz sine lasting the given
		// seconds, with -t capping the output at the same length; for example, 12 gives a 12 s
		// H.264/AAC file, and -y overwrites a file left by an earlier run.
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc2=size=" + w + "x" + h + ":rate=25",
				"-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-t", "" + seconds,
				"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", f.getPath());
		return f;
	}

	/**
	 * Writes a w×h JPEG filled with the single given colour at quality 90, creating the folder
	 * first.
	 */
	public static File jpeg(File dir, String name, int w, int h, int color) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/**
	 * Returns ffprobe's key=value lines for the requested entries, with section wrappers dropped
	 * by nw=1; for example, "stream=width,height" yields lines such as width=480.
	 */
	public static String probe(File f, String entries) throws Exception {
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1", f.getPath());
	}

	/** Duration, size and rotation as the device's retriever would read them, for path and file Uri. */
	public static void feedRetriever(Context ctx, File f) throws Exception {
		// With nk=1 only values remain, split on whitespace and expected in the order width,
		// height, then rotation if the stream carries that side data, then duration; for example,
		// "640 360 12.000000" gives three tokens.
		String[] v = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:stream_side_data=rotation:format=duration", "-of", "default=nw=1:nk=1",
				f.getPath()).split("\\s+");
		// Only a fourth token counts as a rotation, converted with (360 - angle) % 360; for
		// example, -90 gives 450 % 360 = 90, 90 gives 270, and 0 stays 0.
		int rotation = v.length > 3 ? (360 - Integer.parseInt(v[2])) % 360 : 0;
		// The duration is always the last token, in seconds, rounded to ms; for example, 12.0
		// becomes "12000".
		String duration = "" + Math.round(Double.parseDouble(v[v.length - 1]) * 1000);
		// The same metadata is registered under the path and under Uri.parse(path), because the
		// shadow keys it by data source and the code under test may open either form.
		for (DataSource ds : new DataSource[] { DataSource.toDataSource(f.getPath()),
				DataSource.toDataSource(ctx, Uri.parse(f.getPath())) }) {
			ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
			ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, v[0]);
			ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, v[1]);
			ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
		}
		// Also gives the MediaPlayer shadow this file's duration.
		feedPlayer(f);
	}

	/** The file's real duration for the MediaPlayer shadow. */
	public static void feedPlayer(File f) throws Exception {
		double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
				"default=nw=1:nk=1", f.getPath()));
		// Rounded to ms; for example, 12.023 s becomes 12023.
		DURATIONS.put(DataSource.toDataSource(f.getPath()), (int) Math.round(seconds * 1000));
		// Each call installs a lambda over the same map, so files fed earlier are still answered;
		// a source that is not in the map gets null.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> DURATIONS.containsKey(ds)
				? new ShadowMediaPlayer.MediaInfo(DURATIONS.get(ds), 0) : null);
	}

	/** The frames at the given times (µs), decoded by ffmpeg (the last one at the clip's end), for path and file Uri. */
	public static void feedFrames(Context ctx, File f, long... micros) throws Exception {
		// Seek times are clamped to 0.1 s before the end, so a time at or past the end still reads
		// a frame near the end; for example, 13,000,000 µs on a 12 s clip is taken at 11.9 s.
		double end = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
				"default=nw=1:nk=1", f.getPath())) - 0.1;
		for (long us : micros) {
			// The PNG name is the clip name plus the time in µs, which lets tests decode the
			// expected frame again on their own.
			File png = new File(f.getParentFile(), f.getName() + "." + us + ".png");
			run("ffmpeg", "-v", "error", "-y", "-ss", "" + Math.min(us / 1e6, end), "-i", f.getPath(), "-frames:v", "1",
					png.getPath());
			Bitmap b = BitmapFactory.decodeFile(png.getPath());
			// The same bitmap is registered at that exact time under both the path and the Uri.
			ShadowMediaMetadataRetriever.addFrame(f.getPath(), us, b);
			ShadowMediaMetadataRetriever.addFrame(ctx, Uri.parse(f.getPath()), us, b);
		}
	}

	/** Registers the file in the device's MediaStore (Images or Video), as the media scanner would. */
	public static long addToMediaStore(Context ctx, File f, boolean video) {
		Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The provider is installed only if the authority is not already served by a
		// MediaStoreProvider, so repeated calls share one database.
		if (!(ShadowContentResolver.getProvider(uri) instanceof MediaStoreProvider)) {
			Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		}
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.DATA, f.getPath());
		// DATE_MODIFIED is stored in seconds, so the ms from lastModified are divided by 1000.
		cv.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
		// The parent folder becomes the bucket; for example, DCIM/Camera/0.jpg gives "Camera".
		cv.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
		// Returns the row id parsed from the Uri that the provider built from the SQLite insert.
		return ContentUris.parseId(ctx.getContentResolver().insert(uri, cv));
	}

	/**
	 * Each pass idles the main looper so posted work runs, then checks the condition, then sleeps
	 * 50 ms so that background work can advance. The condition is checked at least once, even when
	 * millis is 0, and "timed out" is thrown only after a false check past the deadline.
	 */
	public static void waitFor(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * media/external/{images,video}/{media,thumbnails} as SQLite tables, like the device's provider
	 * of the app's time (the scanner writes _data, which Robolectric's newer fake refuses).
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * In-memory database, from create(null), so its rows last only as long as this provider
		 * instance.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// All four tables share one column set, so the columns addToMediaStore writes, and the
			// image_id and video_id columns, fit any of them.
			for (String t : new String[] { "images_media", "video_media", "images_thumbnails", "video_thumbnails" }) {
				db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER,"
						+ " bucket_display_name TEXT, image_id INTEGER, video_id INTEGER)");
			}
			return true;
		}

		private String table(Uri uri) {
			// Path segments 1 and 2 give the kind and the table; for example,
			// media/external/video/thumbnails becomes video_thumbnails and
			// media/external/images/media becomes images_media.
			return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The returned Uri carries the SQLite row id, which is -1 if the insert failed.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
