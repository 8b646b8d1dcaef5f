/*
 * Robolectric tests for CinemaSaveShareActivity's share flow, run against a stub server rule.
 * Helpers create the preconditions in order: login registers a user and marks the session as
 * logged in, savedFilm writes video, cover and thumbnail files plus an un-uploaded database row,
 * and open starts the screen on a mobile network and waits until the cover is shown. Because the
 * network is mobile, each upload waits on the prompt that prompt finds and confirmUpload accepts.
 * Outcomes are checked on the stub server's stored films and files, on the row read back with row,
 * and on the dialogs and toasts shown.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.fragment.register.CommonRequest;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.widgets.MicrofilmShareDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CinemaSaveShareActivityTest {

	/**
	 * The stub server stores uploaded films and files, which the tests read back through films()
	 * and file().
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A new film with its description uploads through /v1/movie/save; its server id lands in the row. */
	@Test
	public void shareUploadsNewFilmAndStoresServerId() throws Exception {
		login();
		File video = MediaFixtures.clip(ctx.getExternalFilesDir(null), "film.mp4", 3, 480, 360);
		MicroFilm film = savedFilm(video);
		Activity act = open(film).get();
		((EditText) act.findViewById(R.id.edt_add_description)).setText("一周岁啦");
		act.findViewById(R.id.btn_share).performClick();
		// On mobile data, sharing first asks for confirmation before uploading.
		confirmUpload();
		// waitFor is given 20000 ms here because the upload finishes off the UI thread before the
		// share dialog appears.
		MediaFixtures.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MicrofilmShareDialog, 20000);
		String imagePath = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "imagePath");
		assertTrue(imagePath, new File(imagePath).isFile() && film.getCoverUri().endsWith(imagePath));

		assertEquals(1, server.films().size());
		Map<String, Object> rec = server.films().get(0);
		assertEquals("一周岁啦", rec.get("description"));
		// Byte-for-byte comparison of the local video with the file the server stored under the
		// returned videoUri.
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(server.file((String) rec.get("videoUri")).toPath()));
		assertArrayEquals(Files.readAllBytes(new File(film.getThumbnailUri().substring(7)).toPath()),
				Files.readAllBytes(server.file((String) rec.get("thumbnailUri")).toPath()));
		MicroFilm row = row(film);
		// The row read back from the database carries the id the server assigned to the film.
		assertEquals(rec.get("id"), row.getVideoId());
		assertEquals("一周岁啦", row.getDescription());
	}

	/** Logged out, share leads to the login; a film whose file is gone stays local with a network message. */
	@Test
	public void shareWithoutLoginOrFileUploadsNothing() throws Exception {
		File video = MediaFixtures.clip(ctx.getExternalFilesDir(null), "film.mp4", 3, 480, 360);
		// No login has happened yet, so sharing sends the user to TabHostActivity with to_login
		// set, and this screen finishes.
		Activity loggedOut = open(savedFilm(video)).get();
		loggedOut.findViewById(R.id.btn_share).performClick();
		MediaFixtures.waitFor(loggedOut::isFinishing, 10000);
		Intent next = shadowOf(loggedOut).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("to_login", false));

		login();
		MicroFilm film = savedFilm(video);
		Activity act = open(film).get();
		// The video is deleted after the screen opens, so the upload fails and shows the
		// network_fail toast.
		video.delete();
		act.findViewById(R.id.btn_share).performClick();
		confirmUpload();
		MediaFixtures.waitFor(() -> act.getString(R.string.network_fail).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, server.films().size());
		// The row keeps video id 0, the value a film has before it is uploaded.
		assertEquals(0, row(film).getVideoId());
	}

	/** A cover change cut off by leaving the screen holds up neither the UI thread nor the upload. */
	@Test
	public void shareAfterCutOffCoverChangeUploads() throws Exception {
		login();
		ActivityController<CinemaSaveShareActivity> c = open(savedFilm(MediaFixtures.clip(ctx.getExternalFilesDir(null), "film.mp4", 3, 480, 360)));
		CinemaSaveShareActivity act = c.get();
		// The cover change starts another activity, whose result is delivered below by hand.
		act.findViewById(R.id.btn_change_cover).performClick();
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queuing AsyncTask work instead of running it lets the test run the cover task's
		// background step alone.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("bitmap", Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888)));
		queued.get(0).run(); // the new cover is saved, then the screen is left before it is shown
		// The screen is left and resumed before the task's result is shown, which cuts off the
		// cover change.
		c.pause().resume();
		// The serial executor is restored so the share flow's own tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		act.findViewById(R.id.btn_share).performClick();
		AlertDialog prompt = prompt();
		PrintStream log = ShadowLog.stream;
		// Robolectric writes log lines to ShadowLog.stream; this stream fails the test on any line
		// that says the UI thread waits for the cover save.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				// the yes runs on the UI thread, which must not wait there for the cancelled cover task
				assertFalse(line, line.contains("wait for save cover"));
			}
		};
		// The finally block restores the original log stream even when the assertion inside it
		// fails.
		try {
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			ShadowLog.stream = log;
		}
		MediaFixtures.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MicrofilmShareDialog, 20000);
		// The upload still completes after the cut-off cover change.
		assertEquals(1, server.films().size());
	}

	/** On mobile data, declining the upload also closes the progress shown while the login was checked. */
	@Test
	public void declinedUploadClosesTheProgress() throws Exception {
		login();
		Activity act = open(savedFilm(MediaFixtures.clip(ctx.getExternalFilesDir(null), "film.mp4", 3, 480, 360))).get();
		act.findViewById(R.id.btn_share).performClick();
		// Declining the prompt and idling the looper lets the dismissal run before the dialogs are
		// checked.
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No progress dialog shown during the flow may still be showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
	}

	/**
	 * The user is registered on the stub server and logged in through CommonRequest; the logged-in
	 * flag and cookie are then also written to preferences directly.
	 */
	private void login() {
		server.addUser("13800000000", "secret", "宝宝", "2014-01-01");
		CommonRequest.requestLogin(Robolectric.buildActivity(Activity.class).get(), "13800000000", "secret");
		PreferencesUtils.saveBooleanToSP(ctx, true);
		PreferencesUtils.setRequestCookie(ctx, "cookie");
	}

	/** A film as the making step leaves it: video, cover and thumbnail files and a row, not uploaded. */
	private MicroFilm savedFilm(File video) throws Exception {
		// The cover and thumbnail are 480x360 and 100x75 red JPEGs; the thumbnail sits in a
		// subfolder of the external files directory.
		File cover = MediaFixtures.jpeg(ctx.getExternalFilesDir(null), "cover.jpg", 480, 360, Color.RED);
		File thumbnail = MediaFixtures.jpeg(ctx.getExternalFilesDir(null), "巧虎周岁拍/thumbnails/t.jpg", 100, 75, Color.RED);
		MicroFilm film = new MicroFilm();
		// User id "1" is the id row later queries with.
		film.setUserId("1");
		film.setTitle("我的微电影");
		film.setVideoUri("file://" + video.getPath());
		film.setCoverUri("file://" + cover.getPath());
		film.setThumbnailUri("file://" + thumbnail.getPath());
		film.setCreateTime(System.currentTimeMillis());
		MicroFilmDatabaseManager.getInstance(ctx).saveMicrofilm(film);
		return film;
	}

	private MicroFilm row(MicroFilm film) {
		// Looks the film up by its video URI among the rows returned for user "1" with the
		// arguments 1 and 100; returns null if none matches.
		for (MicroFilm row : MicroFilmDatabaseManager.getInstance(ctx).getMicrofilmInfos("1", 1, 100)) {
			if (row.getVideoUri().equals(film.getVideoUri())) {
				return row;
			}
		}
		return null;
	}

	/** The save-share screen for the film on a mobile network, once its cover is shown. */
	private ActivityController<CinemaSaveShareActivity> open(MicroFilm film) throws Exception {
		Intent intent = new Intent(ctx, CinemaSaveShareActivity.class)
				.putExtra(CinemaSaveShareActivity.EXTRA_MICROFILM, film)
				.putExtra(CinemaSaveShareActivity.IS_FROM_MICROFILM, true);
		// A connected mobile network, not Wi-Fi, is what makes sharing ask before uploading.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ActivityController<CinemaSaveShareActivity> c = Robolectric.buildActivity(CinemaSaveShareActivity.class, intent).setup();
		// Returns only once the cover image has a drawable, with 5000 ms allowed.
		MediaFixtures.waitFor(() -> ((ImageView) c.get().findViewById(R.id.img_cover)).getDrawable() != null, 5000);
		return c;
	}

	/** Not on Wi-Fi, the upload waits for the user's yes. */
	private void confirmUpload() throws Exception {
		// Clicks the positive button of the upload prompt once prompt has found it.
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private AlertDialog prompt() throws Exception {
		String prompt = ctx.getString(R.string.share_upload_network_prompt);
		// Waits up to 10000 ms until the latest alert dialog shows the upload prompt text;
		// String.valueOf keeps a null message from throwing.
		MediaFixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& prompt.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
