/*
 * One template page of the moving-cinema pager. It shows sample clip oneyear_sample_02 in a
 * VideoView sized from a background drawable, and pausing by touch or finishing playback brings
 * back the center image. The center image opens the clip full screen from the start. When the
 * stored login flag is true, the do button clears earlier cinema resources, records TEMPLATE2 as
 * the current template and opens PhotosVideoSelectionActivity; otherwise it returns IS_NOT_LOGIN
 * to the caller and finishes. ReadSampleVideosTask copies a raw video to a file path behind a
 * progress dialog, then hands it to a video viewer.
 */
package cn.com.norvivel.oneyear.fragment.create;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.activity.PhotosVideoSelectionActivity;
import cn.com.norvivel.oneyear.cinema.activity.PlayCinemaFullScreenActivity;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.entity.Template;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import java.io.File;

/**
 * 制作我的专属动感电影中的一个模板界面
 */
public class CinemaOneFragment extends BaseFragment {
	private static final String TAG = "CinemaOneFragment";
	private RelativeLayout rlOne;
	private ImageView iv_do_one, iv_center_one;
	private VideoView videoOne;
	private int screenWidth;
	private int videoHeight;
	private int videoWidth;
	/**
	 * Playback position in milliseconds, saved when a touch pauses the video and reset to 0 on
	 * completion.
	 */
	private int currentOne = 0;
	private static final int IS_NOT_LOGIN = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewpager_cinema_one_fragment, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the base class has looked up the title bar views in the same layout.
		initView(view);
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 */
	private void initView(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		rlOne = (RelativeLayout) view.findViewById(R.id.rl_one);
		// Width is the drawable's intrinsic width less 10 px, and height keeps 4:3 with integer
		// division; an intrinsic width of 410 gives videoWidth 400 and videoHeight 300.
		videoWidth = getResources().getDrawable(R.drawable.create_video_bg).getIntrinsicWidth() - 10;
		videoHeight = videoWidth * 3 / 4;
		iv_do_one = (ImageView) view.findViewById(R.id.imbtn_do_one);
		iv_center_one = (ImageView) view.findViewById(R.id.iv_center_one);
		videoOne = (VideoView) view.findViewById(R.id.video_one);
		iv_do_one.setOnClickListener(this);
		iv_center_one.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		videoOne.setLayoutParams(params);
		// An android.resource URI built from the package name and the raw resource ID, so the
		// package must be the one that holds R.raw.
		videoOne.setVideoURI(Uri.parse("android.resource://cn.com.norvivel.oneyear/" + R.raw.oneyear_sample_02));
		videoOne.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				currentOne = 0;
				videoOne.setVisibility(View.INVISIBLE);
				iv_center_one.setVisibility(View.VISIBLE);
			}
		});
		videoOne.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					videoOne.pause();
					currentOne = videoOne.getCurrentPosition();
					iv_center_one.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		boolean isLogin = PreferencesUtils.getBooleanFromSP(getActivity());
		super.onClick(v);
		switch (v.getId()) {
		// 点击制作视频按钮
		case R.id.imbtn_do_one:
			// This page maps to TEMPLATE2, while the sibling page maps to TEMPLATE1.
			toMakeOneByMyself(Template.TEMPLATE2);
			break;
		case R.id.iv_center_one:// 全屏播放示例视频
			intentToPlayCinemaFullScreenActivity("android.resource://cn.com.norvivel.oneyear/" + R.raw.oneyear_sample_02);
			break;
		}
	}

	/**
	 * @Title: toMakeOneByMyself
	 * @Description: 自己动手制作一个dy电影，未登录时返回并结束界面
	 */
	private void toMakeOneByMyself(Template template) {
		boolean isLogin = PreferencesUtils.getBooleanFromSP(getActivity());
		if (isLogin) {
			FileUtil.clearCinemaResources(getActivity());
			// Clearing runs first, then the chosen template is stored before the selection screen
			// opens.
			CinemaResources.setCurTemplate(getActivity(), template, false, null);
			Intent i = new Intent(getActivity(), PhotosVideoSelectionActivity.class);
			startActivity(i);
		} else {
			Intent intent = new Intent(getActivity(), TabHostActivity.class);
			intent.putExtra("isFromCreatActivity", true);
			getActivity().setResult(IS_NOT_LOGIN, intent);
			getActivity().finish();
		}
	}

	/**
	 * @Title: intentToPlayCinemaFullScreenActivity
	 * @Description: 跳转到全屏播放界面，从头播放
	 */
	private void intentToPlayCinemaFullScreenActivity(String videoUrl) {
		Intent intent = new Intent(getActivity(), PlayCinemaFullScreenActivity.class);
		intent.putExtra(PlayCinemaFullScreenActivity.EXTRA_VIDEO_URI, videoUrl);
		// The start position is always 0 here; the position kept in currentOne is not sent.
		intent.putExtra("current", 0);
		startActivity(intent);
	}

	private class ReadSampleVideosTask extends AsyncTask<Void, Void, Void> {
		// 要读取的raw视频的ID
		private int rawId;
		// 要写入的路径
		private String desPath;

		public ReadSampleVideosTask(int rawId, String desPath) {
			this.rawId = rawId;
			this.desPath = desPath;
		}

		@Override
		protected void onPreExecute() {
			ProgressHelper.getInstance().show(getActivity(), null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Failures are only logged, so onPostExecute still runs, closes the progress
				// dialog and tries to open desPath.
				FileUtil.readFileOutOfRaw(getActivity(), rawId, desPath);
			} catch (Exception e) {
				Log.e(TAG, "Exception when ReadSampleVideosTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				ProgressHelper.getInstance().cancel(getActivity());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(desPath)), "video/*");
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "Exception when onPostExecute()", e);
			}
		}
	}
}
