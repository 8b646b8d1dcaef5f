/*
 * Shows a list of MicroFilm entries, each with a cover, description, time, and play, share and
 * full-screen buttons, and plays at most one of them inline. Playback state is kept in adapter
 * fields: currentIndex names the playing row, isPlaying and isPaused track the player, cposition
 * is where a reload resumes, and current holds the position saved by the full-screen button.
 * Button handlers change these fields and call dataChanged, and the next getView for that row acts
 * on them. listScroll and stopVideoPlay reset all of it when the row leaves view or playback has
 * to end.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.activity.CinemaSaveShareActivity;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.widgets.MyVideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MVBaseAdapter extends BaseAdapter {
	private List<MicroFilm> datas = new ArrayList<MicroFilm>();
	private LayoutInflater mInflater;
	/**
	 * The single video view in use, taken from whichever row last played. It is null until a row
	 * first plays.
	 */
	private MyVideoView mVideoView;
	/**
	 * Position saved when the full-screen button pauses playback, or -1 when none is saved.
	 */
	private int current = -1;
	/**
	 * Row whose video is shown, or -1 when no row is playing.
	 */
	private int currentIndex = -1;
	private boolean isPaused = false;
	private boolean isPlaying = false;
	/**
	 * Position that onPrepared seeks to after a reload. It is 0 after completion or stop.
	 */
	private int cposition;
	private Context context;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private int videoViewWidth;

	public MVBaseAdapter(Context context, List<MicroFilm> datas) {
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
		this.context = context;
		
		DisplayMetrics dm = new DisplayMetrics();//获取分辨率
		((FragmentActivity)context).getWindowManager().getDefaultDisplay().getMetrics( dm );
		// The video area is the screen width minus 20 pixels, and its height is set below to three
		// quarters of that. A 1080-pixel-wide screen, for example, gives 1060 by 795.
		videoViewWidth = dm.widthPixels - 20;
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(0)
				.showImageOnFail(android.R.color.white).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
				.build();
	}

	/**
	 * Replaces the list without notifying, so the caller must call dataChanged for the list to
	 * redraw.
	 */
	public void setData(List<MicroFilm> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_page_mv_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_mv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_mv_time);

			holder.image = (ImageView) convertView.findViewById(R.id.iv_mv);
			holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
			holder.videoViewParent = (RelativeLayout) convertView
					.findViewById(R.id.rl_mv);
			holder.play = (Button) convertView.findViewById(R.id.btn_movie_play);
			holder.fullScreen = (ImageView) convertView.findViewById(R.id.iv_big);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams params = holder.videoViewParent.getLayoutParams();
		params.width = videoViewWidth;
		params.height = videoViewWidth * 3 / 4;
		holder.videoViewParent.setLayoutParams(params);
		
		final MicroFilm data = datas.get(mPosition);
		// Cover and play button are made visible on each bind because a recycled row may have
		// hidden them.
		holder.image.setVisibility(View.VISIBLE);
		holder.play.setVisibility(View.VISIBLE);
		
		holder.name.setText(data.getDescription());
		holder.time.setText(CommonUtils.timeStampToDateStr(Long.valueOf(data.getUpdateTime()),
				"yyyy-MM-dd HH:mm"));
		imageLoader.displayImage(data.getCoverUri(), holder.image, options,null);
		final String video_url = data.getVideoUri();
		// The playing row hides its cover and play button so the video view beneath them shows.
		if (currentIndex == mPosition) {
			holder.play.setVisibility(View.INVISIBLE);
			holder.image.setVisibility(View.INVISIBLE);

			// A fresh play press (current == -1), or a rebind while playing, stops and hides the
			// view taken from the previous binding. The paused resume-from-full-screen case leaves
			// that view alone.
			if (isPlaying || current == -1) {
				if (mVideoView != null) {
					mVideoView.setVisibility(View.GONE);
					mVideoView.stopPlayback();
				}
			}
			// The view is looked up in this row's layout on each bind, so mVideoView follows
			// whichever recycled row now holds the playing item.
			mVideoView = (MyVideoView) convertView.findViewById(R.id.vv_my_movie);
			mVideoView.setVisibility(View.VISIBLE);
			
			mVideoView.requestFocus();
			// Resumes after full screen when this row is next bound. The rebind forced below reloads
			// the URI, and onPrepared seeks back to cposition, the saved position. Because the check
			// is current > 0, a saved position of 0 reloads the URI instead.
			if (current > 0 && isPaused) {
				mVideoView.start();
				isPaused = false;
				isPlaying = true;
				currentIndex = mPosition;
				current = -1;
				dataChanged();
			} else {
				// Loading the URI leads to onPrepared, which starts playback and seeks to
				// cposition.
				mVideoView.setVideoURI(Uri.parse(video_url));
				isPaused = false;
				isPlaying = true;
			}
			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// Completion returns to the idle state and rebinds, so the cover and play
						// button appear again.
						public void onCompletion(MediaPlayer arg0) {
							if (mVideoView != null) {
								mVideoView.seekTo(0);
								mVideoView.stopPlayback();
								currentIndex = -1;
								cposition = 0;
								isPaused = false;
								isPlaying = false;
								dataChanged();
							}
						}
					});
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							// Starts only if playback is still wanted, then seeks to cposition.
							// That is 0 after completion or stop, or the point of the last touch
							// pause or full-screen tap.
							if (currentIndex != -1 || isPlaying || isPaused) {
								mVideoView.start();
								mVideoView.seekTo(cposition);
							}
						}
					});
			// A touch pauses only a playing video and records where it stopped. Returning false
			// lets the event reach other handlers.
			mVideoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mVideoView != null && mVideoView.isPlaying()) {
						mVideoView.pause();
						cposition = mVideoView
								.getCurrentPosition();
						isPaused = true;
						isPlaying = false;
						holder.play.setVisibility(View.VISIBLE);
					}
					return false;
				}
			});
		} else {
			holder.image.setVisibility(View.VISIBLE);
			holder.play.setVisibility(View.VISIBLE);
		}
		holder.fullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pauses first so the inline position is kept in current (and in cposition, where
				// a reload seeks to) while the external player is open. The playing row stays
				// paused with its play button, as after a touch; a rebind now would resume it at once.
				if (isPlaying) {
					mVideoView.pause();
					current = cposition = mVideoView.getCurrentPosition();
					isPaused = true;
					isPlaying = false;
					((View) mVideoView.getParent()).findViewById(R.id.btn_movie_play).setVisibility(View.VISIBLE);
				}
				// Hands the video URI with a video MIME type to whatever app can view it.
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(data.getVideoUri());
				it.setDataAndType(uri, "video/*");
				context.startActivity(it);
			}
		});
		holder.play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks this row and clears any saved full-screen position, so the rebind takes
				// the load-URI branch and starts it.
				currentIndex = mPosition;
				current = -1;
				dataChanged();
			}
		});
		holder.iv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,CinemaSaveShareActivity.class); 
				// The share screen receives the whole MicroFilm under EXTRA_MICROFILM.
				it.putExtra(CinemaSaveShareActivity.EXTRA_MICROFILM, data);
				context.startActivity(it);
			}
		});
		return convertView;
	}

	/**
	 * Rewinds and stops the shared view and clears all playback state. It does nothing if no row
	 * has played yet.
	 */
	public void stopVideoPlay() {
		if (mVideoView != null) {
			mVideoView.seekTo(0);
			mVideoView.stopPlayback();
			cposition = 0;
			currentIndex = -1;
			isPaused = false;
			isPlaying = false;
			dataChanged();
		}
	}

	/**
	 * Stops playback once the playing row is outside the inclusive range
	 * firstVisibleItem..lastVisiblePosition. With row 2 playing and rows 5 to 9 visible, it stops;
	 * a paused video is left as is because isPlaying is false.
	 */
	public void listScroll(int firstVisibleItem, int lastVisiblePosition) {
		if (currentIndex >= firstVisibleItem
				&& currentIndex <= lastVisiblePosition) {
			
		} else {
			if(isPlaying)
				stopVideoPlay();
		}
	}

	/**
	 * Every state change above goes through this refresh, and the rebind it triggers applies the
	 * new state.
	 */
	public void dataChanged() {
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView name;
		public TextView time;
		public ImageView image;
		public ImageView iv_share;
		public ImageView fullScreen;
		public Button play;
		public RelativeLayout videoViewParent;
	}

}
