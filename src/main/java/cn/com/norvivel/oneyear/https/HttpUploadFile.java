/*
 * Uploads one local photo with its thumbnail, name and title as a multipart POST, then records the
 * server's id and URLs. doInBackground builds the entity and stores the three result values in
 * fields. onPostExecute reads those fields on the main thread to update PhotosDB, switch
 * PhotosShareActivity out of local mode and open the share dialog. postMultipart sends the signed
 * request and returns the reply only when the server reports success.
 */
package cn.com.norvivel.oneyear.https;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.photos.activity.PhotosShareActivity;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.ShareDialog;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * 上传本地照片：照片、缩略图和标题以 multipart 发到 PHOTOS_SAVE，成功后更新本地数据库和分享页，
 * 再打开分享对话框
 */
public class HttpUploadFile extends AsyncTask<Void, Void, Boolean> implements APIValue {

	private static final String TAG = "HttpUploadFile";
	/**
	 * UTF8 is used both for the entity's charset and for each text part, so non-ASCII names and
	 * titles are sent as UTF-8.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Activity activity;
	private String photoPath;
	private String thumbnailPath;
	private String name;
	private String title;
	/**
	 * Filled by doInBackground and read in onPostExecute; AsyncTask makes these background writes
	 * visible there.
	 */
	private String photoId;
	private String photoUrl;
	private String thumbnailUrl;

	public HttpUploadFile(Activity activity, String photoPath, String thumbnailPath, String name, String title) {
		this.activity = activity;
		this.photoPath = photoPath;
		this.thumbnailPath = thumbnailPath;
		this.name = name;
		this.title = title;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF8);
			entity.addPart("name", new StringBody(name, UTF8));
			entity.addPart("title", new StringBody(title, UTF8));
			entity.addPart("photo", new FileBody(new File(photoPath), "image/jpeg"));
			entity.addPart("photoThumbnail", new FileBody(new File(thumbnailPath), "image/jpeg"));
			JSONObject jsonObject = postMultipart(activity, PHOTOS_SAVE, entity);
			// A null reply covers both a non-200 status and a non-success code.
			if (jsonObject == null) {
				return false;
			}
			JSONObject result = jsonObject.getJSONObject("result");
			photoId = result.getString("id");
			photoUrl = result.getString("photo");
			thumbnailUrl = result.getString("photoThumbnail");
			return true;
		} catch (Exception e) {
			// Any failure, including a missing result key or an unreadable file, ends as false and
			// shows the failure toast.
			Log.e(TAG, "upload " + photoPath, e);
			return false;
		}
	}

	/**
	 * 带与 CookieHttpUtils 相同的签名、时间戳、随机数和 Cookie 请求头，把 multipart 提交到 url；
	 * 返回 code 为 J000000 的应答，否则 null
	 */
	static JSONObject postMultipart(Activity activity, String url, MultipartEntity entity) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		String timestamp = CommonUtils.getPhotosUploadTime();
		// A fresh timestamp and nonce are made for each request; both are sent as headers and both
		// feed the signature.
		String nonce = String.valueOf(CommonUtils.getSixRandom());
		httpPost.addHeader("signature", CommonUtils.getSignature(timestamp, nonce));
		httpPost.addHeader("timestamp", timestamp);
		httpPost.addHeader("nonce", nonce);
		// Each stored cookie goes out as its own Cookie header, and none are sent when no request
		// cookie is saved.
		if (PreferencesUtils.getRequestCookie(activity) != null) {
			for (BasicClientCookie c : PreferencesUtils.getCookie(activity)) {
				httpPost.addHeader("Cookie", c.getName() + "=" + c.getValue());
			}
		}
		httpPost.setEntity(entity);
		HttpResponse response = new CookieHttpUtils().getNewHttpClient(url).execute(httpPost);
		if (response.getStatusLine().getStatusCode() != 200) {
			Log.e(TAG, "upload failed: " + response.getStatusLine());
			return null;
		}
		String json = CookieHttpUtils.changeInputStream(response.getEntity().getContent(), "utf-8");
		Log.d(TAG, "upload result: " + json);
		JSONObject jsonObject = new JSONObject(json);
		// Returns null for a reply whose code is not the success value; a reply without a code
		// field throws JSONException instead.
		return REQUEST_RESULTCODE_SUCCESS.equals(jsonObject.getString("code")) ? jsonObject : null;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// The progress dialog is closed first, on success and failure alike.
		ProgressHelper.getInstance().cancel(activity);
		if (success) {
			// The activity must be a PhotosShareActivity, or the cast below throws. The database
			// is updated before the page, so both hold the new id and URLs when the share dialog
			// opens.
			PhotosDB.getInstance(activity).UpdatePhotosInfo(photoId, title, photoUrl, thumbnailUrl, name,
					PreferencesUtils.getUserID(activity));
			((PhotosShareActivity) activity).setIsLocal(false, title, photoUrl, thumbnailUrl, photoId);
			CommonUtils.showToastMessage(activity, activity.getString(R.string.photo_upload_success));
			new ShareDialog(activity, photoId, title, thumbnailUrl).show();
		} else {
			CommonUtils.showToastMessage(activity, activity.getString(R.string.photo_upload_fail));
		}
	}
}
