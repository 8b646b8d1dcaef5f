/*
 * Binds MicroFilm records to list rows that show a cover image, a description, a formatted update
 * time and an inline video area, and plays videos inside the rows. Each row view carries two tags:
 * the keyed tag holds its ViewHolder, and the plain tag holds the adapter position it currently
 * shows. The listeners find their row again through parentView.findViewWithTag(position).
 * curPosition marks the active row (-1 when none) and is shared by getView, the listeners and
 * stopVideoPlay. Pressing play on another row stops the active one first, and the full-screen and
 * share buttons start activities for that row's film.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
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
import cn.com.norvivel.oneyear.cinema.activity.PlayCinemaFullScreenActivity;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.widgets.MyVideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MyMVAdapter extends BaseAdapter {
	
	/**
	 * Caches one row's child views, so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		public TextView nameTv;
		public TextView timeTv;
		public ImageView coverIv;
		public ImageView shareIv;
		
		public Button playBtn;
		public ImageView fullScreenIv;
		public RelativeLayout videoViewLayout;
		public MyVideoView videoView;
	}

	/**
	 * Held by reference, not copied; setData swaps it and getCount, getItem and every listener
	 * read the current list.
	 */
	private List<MicroFilm> microfilms = new ArrayList<MicroFilm>();
	private Context context;
	/**
	 * Container searched by getItemViewAt and stopVideoPlay; when it is null, no row can be found
	 * and nothing is stopped.
	 */
	private View parentView;
	
	/**
	 * Adapter position of the row whose video is playing or paused, or -1 when no row is active.
	 */
	private int curPosition = -1;
	/**
	 * Recomputed each time a row is inflated and exposed through getVideoViewHeight; it stays 0
	 * until the first inflation.
	 */
	private int videoViewHeight;
	
	private DisplayImageOptions options;
	
	public MyMVAdapter(Context context, View parentView, List<MicroFilm> datas) {
		this.microfilms = datas;
		this.context = context;		
		this.parentView = parentView;

		// A failed load shows white, images are cached on disk and decoded as ARGB_8888, which
		// uses 4 bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(0)
		.showImageOnFail(android.R.color.white)
		.resetViewBeforeLoading(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.considerExifParams(true)
		.build();
	}
	
	public void setData(List<MicroFilm> datas) {
		this.microfilms = datas;
	}
	
	@Override
	public int getCount() {
		return microfilms.size(); 
	}

	@Override
	public Object getItem(int position) {
		return microfilms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MicroFilm microfilm = microfilms.get(position);
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.my_page_mv_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_mv_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_mv_time);
	        holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_mv);
	        holder.shareIv = (ImageView) convertView.findViewById(R.id.iv_share);

			holder.videoViewLayout = (RelativeLayout) convertView.findViewById(R.id.rl_mv);
			holder.playBtn = (Button) convertView.findViewById(R.id.btn_movie_play);
			holder.fullScreenIv = (ImageView) convertView.findViewById(R.id.iv_big);
			holder.videoView = (MyVideoView) convertView.findViewById(R.id.vv_my_movie);

			//设置videoview的显示大小（4:3）
			ViewGroup.LayoutParams params = holder.videoViewLayout.getLayoutParams();
			// For a 1080px-wide screen: width 1080-20 = 1060, height 1060*3/4 = 795.
			int videoViewWidth = context.getResources().getDisplayMetrics().widthPixels-20;
			params.width = videoViewWidth;
			params.height = videoViewHeight = videoViewWidth * 3 / 4;
			holder.videoViewLayout.setLayoutParams(params);
			
			// A new row starts in cover state, with the video hidden and the cover and play button
			// showing.
			holder.videoView.setVisibility(View.GONE);

	        // Stored under a key so that the plain tag set below can hold the position without
	        // replacing the holder.
	        convertView.setTag(R.id.tagkey_MyMVAdapter_convertview_position, holder);
		} else {
	        holder = (ViewHolder) convertView.getTag(R.id.tagkey_MyMVAdapter_convertview_position);
	        // The active row's view now shows another row: its video stops, as stopVideoPlay would
	        // do, since that lookup by position can no longer find it.
	        if (position != curPosition && convertView.getTag().equals(curPosition)) {
	            holder.videoView.stopPlayback();
	            holder.videoView.setVisibility(View.GONE);
	            holder.coverIv.setVisibility(View.VISIBLE);
	            holder.playBtn.setVisibility(View.VISIBLE);
	            curPosition = -1;
	        }
		}
        // Set on every bind, so findViewWithTag(position) reaches the view now showing that
        // position; the boxed Integer matches through equals.
        convertView.setTag(position);
		holder.nameTv.setText(microfilm.getDescription());
		holder.timeTv.setText(CommonUtils.timeStampToDateStr(Long.valueOf(microfilm.getUpdateTime()), "yyyy-MM-dd HH:mm"));

		ImageLoader.getInstance().displayImage(microfilm.getCoverUri(), holder.coverIv, options, null);
		
		
		// Listeners are set again on every bind so they capture the current position; each one
		// looks the holder up by position instead of keeping this one.
		holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				ViewHolder holder = (ViewHolder)getItemViewAt(position).getTag(R.id.tagkey_MyMVAdapter_convertview_position);
				holder.videoView.setVisibility(View.GONE);
				holder.coverIv.setVisibility(View.VISIBLE);
				holder.playBtn.setVisibility(View.VISIBLE);
				
				// Playback ended, so no row stays active and the next play press takes the
				// other-row path.
				curPosition = -1;
			}
		});
		
		// A touch pauses a playing video and stores its offset in milliseconds in the video view's
		// own tag, for the play button to resume from; returning false leaves the touch
		// unconsumed.
		holder.videoView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				ViewHolder holder = (ViewHolder)getItemViewAt(position).getTag(R.id.tagkey_MyMVAdapter_convertview_position);
				
				if (holder.videoView.isPlaying()) {
					holder.videoView.pause();
					holder.videoView.setTag(holder.videoView.getCurrentPosition());
					holder.playBtn.setVisibility(View.VISIBLE);
				}
				
				return false;
			}
		});
		
		holder.fullScreenIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder)getItemViewAt(position).getTag(R.id.tagkey_MyMVAdapter_convertview_position);

				Intent intent = new Intent(context, PlayCinemaFullScreenActivity.class);
				intent.putExtra(PlayCinemaFullScreenActivity.EXTRA_VIDEO_URI, microfilms.get(position).getVideoUri());
				// The playback offset goes along only for the active row; for any other row the
				// full-screen activity gets just the URI.
				if (curPosition == position) {
					intent.putExtra("current", holder.videoView.getCurrentPosition());
				}
				context.startActivity(intent);
			}
		});
		
		holder.playBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// This handles three cases: the active row still playing (only the button hides),
				// the active row paused (resume), or another row (switch playback to it).
				final ViewHolder holder = (ViewHolder)getItemViewAt(position).getTag(R.id.tagkey_MyMVAdapter_convertview_position);
				holder.playBtn.setVisibility(View.INVISIBLE);
				if (curPosition==position) { //点击的是有焦点的item
					if (holder.videoView.isPlaying()) {
						Log.d("tag", "curPosition="+curPosition+ "isplaying?true");
					} else {//视频暂停状态，刷新播放
						Log.d("tag", "curPosition="+curPosition+ "isplaying?false");
						// The URI is set again before seeking to the saved offset.
						holder.videoView.setVideoURI(Uri.parse(microfilms.get(position).getVideoUri()));
						// The tag is null if the video was never paused, and an offset of 0 needs
						// no seek.
						if (holder.videoView.getTag()!=null) {
							int pausedOffset = (Integer)holder.videoView.getTag();
							if (pausedOffset>0) {
								holder.videoView.seekTo(pausedOffset);
							}
						}
						holder.videoView.start();	
					}
				}
				
				else{ //点击的是没有焦点的item
					Log.d("tag", "curPosition="+curPosition+",position="+position);
							
					// This must run while curPosition still names the old row, because
					// stopVideoPlay finds that row through it and then sets it to -1.
					stopVideoPlay();
					
					//设置显示
					holder.coverIv.setVisibility(View.INVISIBLE);
					holder.playBtn.setVisibility(View.INVISIBLE);
					holder.videoView.setVisibility(View.VISIBLE);

					//视频自动播放
					holder.videoView.setVideoURI(Uri.parse(microfilms.get(position).getVideoUri()));
					holder.videoView.start();
					
					// Set last, after stopVideoPlay has cleared the old value.
					curPosition = position;
				}
			}
		});
		
		holder.shareIv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ViewHolder tag = (ViewHolder)getItemViewAt(position).getTag(R.id.tagkey_MyMVAdapter_convertview_position);
				Intent intent = new Intent(context, CinemaSaveShareActivity.class);
				// The whole MicroFilm is sent as an extra for the share screen.
				intent.putExtra(CinemaSaveShareActivity.EXTRA_MICROFILM, microfilms.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Rewinds and stops the active row's video and restores its cover state. If the active row's
	 * view cannot be found, curPosition keeps its value.
	 */
	public void stopVideoPlay(){
		if (parentView!=null && curPosition>-1) {
			View oldItemView = parentView.findViewWithTag(curPosition);
			if (oldItemView!=null) {
				ViewHolder oldItemViewHolder = (ViewHolder) oldItemView.getTag(R.id.tagkey_MyMVAdapter_convertview_position);

				oldItemViewHolder.videoView.seekTo(0);
				oldItemViewHolder.videoView.stopPlayback();
				oldItemViewHolder.videoView.setVisibility(View.GONE);
				oldItemViewHolder.coverIv.setVisibility(View.VISIBLE);
				oldItemViewHolder.playBtn.setVisibility(View.VISIBLE);

				Log.d("tag",
						"video at position " + curPosition + " stop play");

				curPosition = -1;
			}
		}
	}
	
	public int getCurPosition(){
		return curPosition;
	}
	
	public int getVideoViewHeight() {
		return videoViewHeight;
	}
	
	/**
	 * Returns null when parentView is null, the position is negative, or no view carries that
	 * position as its tag.
	 */
	public View getItemViewAt(int position) {
		View itemView = null;
		if (parentView!=null && position>-1) {
			itemView = parentView.findViewWithTag(position);
		}
		return itemView;
	}
	
	/**
	 * View of the active row, or null when no row is active.
	 */
	public View getItemViewAtCurposition(){
		return getItemViewAt(curPosition);
	}
}
