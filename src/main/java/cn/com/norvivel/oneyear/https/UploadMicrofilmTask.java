package cn.com.norvivel.oneyear.https;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.MicrofilmShareDialog;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 上传微电影：视频、封面、缩略图、标题和描述以multipart提交到MICROFILM_SAVE，
 * 成功后把服务器返回的id写回数据库，关闭进度框并打开分享框
 */
public class UploadMicrofilmTask extends AsyncTask<Void, Void, Boolean> implements APIValue {
	private static final String TAG = "UploadMicrofilmTask";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public interface OnUploadFinishListener {
		void onUploadFinish(MicroFilm microFilm, boolean success);
	}

	private Activity activity;
	private MicroFilm microFilm;
	private OnUploadFinishListener listener;

	public UploadMicrofilmTask(Activity activity, MicroFilm microFilm, OnUploadFinishListener listener) {
		this.activity = activity;
		this.microFilm = microFilm;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF8);
			entity.addPart("movie", new FileBody(new File(toPath(microFilm.getVideoUri())), "video/mp4"));
			entity.addPart("cover", new FileBody(new File(toPath(microFilm.getCoverUri())), "image/jpeg"));
			if (!TextUtils.isEmpty(microFilm.getThumbnailUri())) {
				entity.addPart("thumbnail", new FileBody(new File(toPath(microFilm.getThumbnailUri())), "image/jpeg"));
			}
			entity.addPart("title", new StringBody(microFilm.getTitle(), UTF8));
			entity.addPart("description", new StringBody(microFilm.getDescription(), UTF8));
			JSONObject jsonObject = HttpUploadFile.postMultipart(activity, MICROFILM_SAVE, entity);
			if (jsonObject == null) {
				return false;
			}
			microFilm.setVideoId(jsonObject.getJSONObject("result").getInt("id"));
			microFilm.setUploadTime(System.currentTimeMillis());
			MicroFilmDatabaseManager.getInstance(activity).updateMicrofilmInfo(microFilm);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "upload microfilm", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			ProgressHelper.getInstance().cancel(activity);
			new MicrofilmShareDialog(activity, microFilm.getVideoId() + "", microFilm.getTitle(),
					microFilm.getDescription(), microFilm.getCoverUri()).show();
		} else {
			CommonUtils.showToastMessage(activity, activity.getString(R.string.network_fail));
		}
		listener.onUploadFinish(microFilm, success);
	}

	private static String toPath(String uri) {
		return uri.substring(uri.indexOf("//") + 2);
	}
}
