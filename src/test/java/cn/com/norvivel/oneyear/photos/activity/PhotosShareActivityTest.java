/*
 * Robolectric tests of PhotosShareActivity against a test server from ServerRule, opened the way
 * the editor opens it: with a saved photo, a thumbnail and a matching not-uploaded database row
 * for user c-share. The logged-in test walks the full path: mobile-network confirmation, upload of
 * photo, thumbnail and title, the local row marked as uploaded, the share dialog, a repeat share
 * that reuses the upload and copies the share address, and the home button. The other test checks
 * that, without a login, sharing sends the user to TabHostActivity to log in and uploads nothing.
 */
package cn.com.norvivel.oneyear.photos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.entity.PhotosDBEntity;
import cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport;
import cn.com.norvivel.oneyear.fragment.register.CommonRequest;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.widgets.ShareDialog;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PhotosShareActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private PhotosShareActivity activity;
	/**
	 * Unique for each run, so one test's server and database rows are never mistaken for
	 * another's.
	 */
	private String name = "c-share-" + System.nanoTime();

	@Before
	public void savedPhoto() throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "saved");
		File photo = MediaFixtures.jpeg(dir, "p.jpg", 320, 362, Color.BLUE);
		File thumb = MediaFixtures.jpeg(dir, "t.jpg", 160, 181, Color.BLUE);
		// These extras match the ones the editor passes after saving.
		Intent intent = new Intent().putExtra("mark", "PhotosEditdActivity").putExtra("path", photo.getPath())
				.putExtra("currentTime", name).putExtra("thumbnaiPath", thumb.getPath());
		activity = Robolectric.buildActivity(PhotosShareActivity.class, intent).setup().get();
		// A not-uploaded row like the one the editor writes; its name ties it to the currentTime
		// extra.
		PhotosDBEntity row = new PhotosDBEntity();
		row.setUserId("c-share");
		row.setName(name);
		row.setTitle(activity.getString(R.string.photo_share_edit_hint_text));
		row.setPhoto(photo.getPath());
		row.setPhotoThumbnail(thumb.getPath());
		PhotosDB.getInstance(activity).insertPhotosInfo(row);
	}

	private void login() {
		server.addUser("13800000008", "123456", "宝宝", "2015-06-01");
		// Registers the account on the test server and logs in through the app's own request; a
		// null result would mean the login failed.
		assertNotNull(CommonRequest.requestLogin(activity, "13800000008", "123456"));
		// 像登录页一样存下用户：照片那一行是这个用户的
		PreferencesUtils.saveUserInfo(activity, "宝宝", "c-share", "13800000008");
		PreferencesUtils.saveBooleanToSP(activity, true);
		PreferencesUtils.setRequestCookie(activity, "cookie");
	}

	/** 已登录，用手机网络时先确认，再上传照片、缩略图和标题，更新本地行，弹出分享对话框 */
	@Test
	public void uploadThenShare() throws Exception {
		login();
		((EditText) activity.findViewById(R.id.ed_title)).setText("第一次笑");
		// Sharing while logged in first checks the login, then asks for confirmation before
		// uploading over mobile data.
		activity.findViewById(R.id.bt_share).performClick();
		// 检查登录时的进度框也是 AlertDialog：等它之后弹出的手机网络确认框
		MySpaceTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Confirming lets the upload go ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MySpaceTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);

		// Exactly one upload reached the server.
		assertEquals(1, server.photos().size());
		Map<String, Object> uploaded = server.photos().get(0);
		assertEquals("第一次笑", uploaded.get("title"));
		assertEquals(name, uploaded.get("name"));
		// The thumbnail file stored on the server is not empty.
		assertTrue(server.file((String) uploaded.get("photoThumbnail")).length() > 0);
		assertEquals(activity.getString(R.string.photo_upload_success), ShadowToast.getTextOfLatestToast());
		// No rows remain to upload for this user, so the local row was updated after the upload.
		assertEquals(0, PhotosDB.getInstance(activity).getCountNotUpload("c-share"));

		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Sharing through the dialog reports completion with the share_completed toast.
		dialog.findViewById(R.id.bt_shareweixin).performClick();
		MySpaceTestSupport.waitUntil(() -> activity.getString(R.string.share_completed).equals(ShadowToast.getTextOfLatestToast()));

		// 已上传、标题没改：直接分享，复制的是照片的分享页地址
		activity.findViewById(R.id.bt_share).performClick();
		// Waits for a new ShareDialog instance, not the one from the first share.
		MySpaceTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof ShareDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.copyUrlBtn).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link ends in the server's id for the uploaded photo.
		assertEquals("http://share.example/photo/" + uploaded.get("id"),
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Still one upload, so the second share did not upload again.
		assertEquals(1, server.photos().size());

		// 首页：关掉分享页
		MySpaceTestSupport.waitUntil(() -> activity.findViewById(R.id.rt_home).getVisibility() == android.view.View.VISIBLE);
		// The home button closes the share page.
		activity.findViewById(R.id.rt_home).performClick();
		assertTrue(activity.isFinishing());
	}

	/** 未登录：提示后去主界面登录，关掉创作相关页面 */
	@Test
	public void notLoggedInGoesToLogin() throws Exception {
		// No login was saved, so pressing share leads to login instead of an upload.
		activity.findViewById(R.id.bt_share).performClick();
		// The page finishes after the click has been handled, so the test polls for it.
		MySpaceTestSupport.waitUntil(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("to_login", false));
		// Nothing reached the server.
		assertTrue(server.photos().isEmpty());
	}
}
