/*
 * Lets the user pick a cover frame from the video whose path arrives in the "path" extra. initView
 * starts getBitmapFromVideo, which reads frames at seconds 1 to 7 on a background thread,
 * compresses each, and hands it through publishProgress to the UI thread. The UI thread appends
 * each frame to mBitmapList, the list shared with the gallery adapter. Selecting a gallery item
 * shows its image in the large cover view and recycles bitmaps far from the visible range. The
 * right title button returns the adapter's selected bitmap as the "bitmap" extra with RESULT_OK,
 * and onDestroy cancels the task and recycles every bitmap left.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.CinemaCoverGalleryAdapter;
import cn.com.norvivel.oneyear.cinema.utils.CinemaUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.baidu.mobstat.StatActivity;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影封面设置页面
 * 
 */
public class CinemaSettingCoverActivity extends StatActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, CommonConst {

	private final static String TAG = "CinemaSettingCoverActivity";
	// 最多压缩到的清晰度
	private static final int MAX_RESOLUTION = 250000;

	/** 标题 */
	private TextView mTvTitle;
	/** 标题 - 右侧按钮 */
	private TextView mTvTitleRight;
	/** 标题 - 左侧按钮 */
	private RelativeLayout mRlBtnBack;
	/** 电影封面 */
	private ImageView mImgCover;
	/** 切换画面时间轴（类似Galllery） */
	private Gallery mGallery;
	/** 画面缩略图列表 */
	private CinemaCoverGalleryAdapter mAdapter;
	/** 缩略图集合 */
	private List<Bitmap> mBitmapList;
	/** 视频路径 */
	private String mPath;
	/** 返回按钮 **/
	private TextView backTv;
	
	/**
	 * Set true just before the task starts and cleared in onDestroy before cancelling; the frame
	 * loop checks it on each pass, so extraction of the first seven frames stops early once the
	 * activity is gone.
	 */
	private boolean isRun;
	/** Async */
	public AsyncTask<String, Bitmap, String> getBitmapFromVideo = new AsyncTask<String, Bitmap, String>(){
		// Held as a field rather than a local so both onCancelled overloads can release it after
		// doInBackground created it.
		MediaMetadataRetriever retriever;
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(getBaseContext(), Uri.parse(mPath));
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// Duration comes back in milliseconds and is cut to whole seconds, e.g. "20500"
				// gives max 20; a missing duration makes valueOf throw, the catch below logs it,
				// and the list gets no entries.
				int max = Integer.valueOf(duration) / 1000;
				for (int i = 1; isRun && i <= 7; i++) {
					// getFrameAtTime takes microseconds, so i * 1000 * 1000 is second i; a null
					// frame is skipped, so this loop may add fewer than seven entries.
					Bitmap bmp = retriever.getFrameAtTime(i * 1000 * 1000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					if (bmp != null) {
						Bitmap compressed = CinemaUtil.compressBitmap(bmp, MAX_RESOLUTION);
						publishProgress(compressed);
					}
				}
				// Adds a null slot for each second from 8 to max, e.g. max 20 gives 13 nulls, so
				// the gallery holds about one entry per second. They go through onProgressUpdate,
				// since only the UI thread may change the list.
				for (int j = 8; j <= max; j++) {
					publishProgress((Bitmap) null);
				}
				retriever.release();
			} catch (Exception e) {
				Log.e(TAG, "getBitmapFromVideo-doInBackground", e);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Bitmap... values) {
			try {
				// values[0] may be null, one of the per-second placeholder slots, so the adapter
				// must accept null entries.
				mBitmapList.add(values[0]);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(TAG, "Exception when onProgressUpdate()", e);
			}
		}
		
		@Override
		protected void onCancelled(String result) {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					Log.e(TAG, "retriever release", e);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					Log.e(TAG, "retriever release", e);
				}
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_setting_cover_activity);

		mPath = getIntent().getStringExtra("path");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isRun is cleared first so the loop stops even if the thread ignores the interrupt from
		// cancel(true).
		if (!getBitmapFromVideo.isCancelled()) {
			isRun = false;
			getBitmapFromVideo.cancel(true);
		}
		if (mBitmapList != null) {
			// Removes from the front and recycles each non-null bitmap; placeholders and slots
			// already recycled by releaseBitmaps are null and are skipped.
			while(mBitmapList.size() > 0) {
				Bitmap bmp = mBitmapList.remove(0);
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.title_text);
		mTvTitleRight = (TextView) findViewById(R.id.title_right_text);
		mRlBtnBack = (RelativeLayout) findViewById(R.id.title_left_back);
		mImgCover = (ImageView) findViewById(R.id.img_cover);
		mGallery = (Gallery) findViewById(R.id.gallery_video);
		mAdapter = new CinemaCoverGalleryAdapter(this, mPath);
		
		backTv = (TextView) findViewById(R.id.tv_back_create);
		backTv.setVisibility(View.GONE);

		resizeCoverView();
		mTvTitle.setText(getString(R.string.cinema_setting_cover));
		mTvTitleRight.setText(getString(R.string.cinema_setting_complete));
		mTvTitleRight.setVisibility(View.VISIBLE);
		mGallery.setAdapter(mAdapter);
		// The same list object is given to the adapter, so items added in onProgressUpdate reach
		// the gallery after notifyDataSetChanged.
		mBitmapList = new ArrayList<Bitmap>();
		mAdapter.setBitmapList(mBitmapList);
		mRlBtnBack.setOnClickListener(this);
		mTvTitleRight.setOnClickListener(this);
		mGallery.setOnItemSelectedListener(this);

		// 获取电影帧影像作为progressupdate
		isRun = true;
		if (CinemaUtil.fileIsExists(mPath)) {
		}
		// An AsyncTask instance can be executed only once, so initView must run only once per
		// activity instance.
		getBitmapFromVideo.execute(mPath);
	}

	private void resizeCoverView() {
		// Cover width is the screen width less 10dp on each side, and height is 0.75 of that width
		// (4:3); e.g. 1080 px at 3x density gives margin 30, width 1020, height 765.
		int margin = CinemaUtil.dip2px(this, 10);
		int marginVertical = CinemaUtil.dip2px(this, 20);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				size.x - margin * 2, (int) ((size.x - margin * 2) * 0.75f));

		lp.setMargins(margin, marginVertical, margin, marginVertical);

		mImgCover.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.title_right_text:
			Intent intent = new Intent();
			// The selected bitmap travels in the result intent as a Parcelable extra.
			intent.putExtra("bitmap", mAdapter.getSelectedBitmap());
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.setSelectItem(position);
		// The gallery's item views must be ImageViews for this cast; the cover shows the same
		// drawable as the chosen thumbnail.
		mImgCover.setImageDrawable(((ImageView) view).getDrawable());
		FadeInBitmapDisplayer.animate(mImgCover, 500);
		releaseBitmaps();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 回收不必要的BITMAP，把非当前显示之外的BITMAP都回收+置空
	 */
	private void releaseBitmaps() {
		Log.d(TAG, "firstvisiblePosition == " + mGallery.getFirstVisiblePosition() + ", last == " + mGallery.getLastVisiblePosition());
		// Keeps slots from first-3 to last+3 and recycles the rest; e.g. first 10, last 15, size
		// 30 recycles 0..6 and 19..29, keeping 7..18.
		if (mGallery.getFirstVisiblePosition() - 4 >= 0) {
			releaseBitmaps(0, mGallery.getFirstVisiblePosition() - 4);
		}

		if (mGallery.getLastVisiblePosition() + 4 < mBitmapList.size()) {
			releaseBitmaps(mGallery.getLastVisiblePosition() + 4, mBitmapList.size() - 1);
		}
	}

	/**
	 * 回收bitmap
	 * 
	 * @param start
	 *            起始位置
	 * @param end
	 *            结束位置
	 */
	public void releaseBitmaps(int start, int end) {
		// An inverted or out-of-range span returns without doing anything rather than throwing.
		if (start < 0 || start > end || mBitmapList == null
				|| mBitmapList.size() <= end) {
			return;
		}

		for (int i = start; i <= end; i++) {
			if (mBitmapList.get(i) != null) {
				mBitmapList.get(i).recycle();
				// The recycled slot becomes null, like a placeholder, so onDestroy and later
				// passes skip it.
				mBitmapList.set(i, null);
				Log.d("tag", "recycle bitmap at " + i);
			}
		}
	}
}
