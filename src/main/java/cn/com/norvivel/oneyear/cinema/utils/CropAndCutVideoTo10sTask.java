/*
 * Runs a video crop-and-trim on a background thread while a progress dialog covers the activity,
 * then passes the boolean outcome to a listener. onPreExecute shows the dialog. doInBackground
 * reads the shared CinemaResources.videoInfo and hands FfmpegUtil the height-to-width ratio, the
 * given point and the first execute argument. onPostExecute dismisses the dialog before calling
 * the listener.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

public class CropAndCutVideoTo10sTask extends AsyncTask<Integer, Void, Boolean> implements CommonConst{
	
	private Point point;
	private Activity activity;
	private OnFinishListener onFinishListener;
	public interface OnFinishListener{
		public void onFinish(boolean success);
	}
	
	public CropAndCutVideoTo10sTask(Activity activity, OnFinishListener onFinishListener, Point point){
		this.activity = activity;
		this.onFinishListener = onFinishListener;
		this.point = point;
	}

	@Override
	protected void onPreExecute() {
		ProgressHelper.getInstance().show(activity, activity.getString(R.string.video_cut_ing));
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Integer ... params) {
		try {
			//计算裁剪高度比例
			if(CinemaResources.videoInfo.getHeight() > 0&& CinemaResources.videoInfo.getWidth() > 0 && !TextUtils.isEmpty(CinemaResources.videoInfo.getPath())) {
				// The cast comes before the division so it is not integer division: 1080 high by
				// 1920 wide gives 0.5625 rather than 0.
				float proportion = (float)CinemaResources.videoInfo.getHeight()/CinemaResources.videoInfo.getWidth();
				String newPath = activity.getExternalFilesDir(null) + FORMAT_SELECTED_VIDEO_PATH;
				return FfmpegUtil.CropAndCutVideoTo10s(CinemaResources.videoInfo.getPath(), newPath, point, params[0], proportion,false);
			}
		} catch (Exception e) {
			Log.e("CropAndCutVideoTo10sTask", "doInBackground", e);
		}
		// The listener gets false when the width, height or path is missing, or when FfmpegUtil
		// threw.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// A null listener is skipped, and exceptions from closing the dialog or from the listener
		// are logged, not rethrown.
		try {
			ProgressHelper.getInstance().cancel(activity);
			if(onFinishListener != null)
				onFinishListener.onFinish(success);
		} catch (Exception e) {
			Log.e("CropAndCutVideoTo10sTask", "onPostExecute", e);
		}
		super.onPostExecute(success);
	}

}
