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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * 上传本地照片：照片、缩略图和标题以 multipart 发到 PHOTOS_SAVE，成功后更新本地数据库和分享页，
 * 再打开分享对话框
 */
public class HttpUploadFile extends AsyncTask<Void, Void, Boolean> implements APIValue {

	private static final String TAG = "HttpUploadFile";
	private static final String BOUNDARY = "----OneYearUploadBoundary";

	private Activity activity;
	private String photoPath;
	private String thumbnailPath;
	private String name;
	private String title;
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
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writeText(body, "name", name);
			writeText(body, "title", title);
			writeFile(body, "photo", photoPath);
			writeFile(body, "photoThumbnail", thumbnailPath);
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));

			String cookie = null;
			DefaultHttpClient client = new CookieHttpUtils().getNewHttpClient(PHOTOS_SAVE);
			HttpPost httpPost = new HttpPost(PHOTOS_SAVE);
			// 与 CookieHttpUtils 相同的签名和 Cookie 请求头
			String timestamp = CommonUtils.getPhotosUploadTime();
			String nonce = String.valueOf(CommonUtils.getSixRandom());
			httpPost.addHeader("signature", CommonUtils.getSignature(timestamp, nonce));
			httpPost.addHeader("timestamp", timestamp);
			httpPost.addHeader("nonce", nonce);
			if (PreferencesUtils.getRequestCookie(activity) != null) {
				for (BasicClientCookie c : PreferencesUtils.getCookie(activity)) {
					cookie = c.getName() + "=" + c.getValue();
				}
				httpPost.addHeader("Cookie", cookie);
			}
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			httpPost.setEntity(entity);

			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, "upload failed: " + response.getStatusLine());
				return false;
			}
			String json = CookieHttpUtils.changeInputStream(response.getEntity().getContent(), "utf-8");
			Log.d(TAG, "upload result: " + json);
			JSONObject jsonObject = new JSONObject(json);
			if (!"J000000".equals(jsonObject.getString("code"))) {
				return false;
			}
			JSONObject result = jsonObject.getJSONObject("result");
			photoId = result.getString("id");
			photoUrl = result.getString("photo");
			thumbnailUrl = result.getString("photoThumbnail");
			return true;
		} catch (Exception e) {
			Log.e(TAG, "upload " + photoPath, e);
			return false;
		}
	}

	private void writeText(ByteArrayOutputStream out, String field, String value) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n"
				+ value + "\r\n").getBytes("utf-8"));
	}

	private void writeFile(ByteArrayOutputStream out, String field, String path) throws IOException {
		File file = new File(path);
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("utf-8"));
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.write("\r\n".getBytes("utf-8"));
	}

	@Override
	protected void onPostExecute(Boolean success) {
		ProgressHelper.getInstance().cancel(activity);
		if (success) {
			PhotosDB.getInstance(activity).UpdatePhotosInfo(photoId, title, photoUrl, thumbnailUrl, name);
			((PhotosShareActivity) activity).setIsLocal(false, title, photoUrl, thumbnailUrl, photoId);
			CommonUtils.showToastMessage(activity, activity.getString(R.string.photo_upload_success));
			new ShareDialog(activity, photoId, title, thumbnailUrl).show();
		} else {
			CommonUtils.showToastMessage(activity, activity.getString(R.string.photo_upload_fail));
		}
	}
}
