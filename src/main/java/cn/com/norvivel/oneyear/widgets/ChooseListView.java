/*
 * A horizontal, draggable strip of picture slots for choosing the media of a cinema template, kept
 * in step with the shared CinemaResources.images array and, for a template with video, with
 * CinemaResources.videoInfo in the last slot. init must run first: it builds the slots, tags each
 * with its index as an Integer and its ViewHolder under a resource key, and fills them through
 * initImages. setImage always writes into the slot at curPosition, so callers choose a slot with
 * setCurPosition or scrollToNextBox before setting an image. Filled slots are counted in
 * curSelectedNum (all slots) and curSelectedPhotosNum (photo slots only).
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.entity.VideoInfo;
import cn.com.norvivel.oneyear.photos.utils.BitmapUtil;
import cn.com.norvivel.oneyear.photos.utils.ThumbnailsUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;

import java.util.List;

public class ChooseListView extends DraggableHorizontalLinearLayout {
	private int curPosition = 0;
	private int curSelectedNum = 0;
	private int curSelectedPhotosNum = 0;
	private int sourcesNum;
	private boolean hasVideo = true;
	private int videoId = -1;
	private VideoIvClickListener videoIvClickListener;
	
	/**
	 * Delete handler: the button's parent is the slot, and its Integer tag is the slot's index.
	 * Clearing the drawable matters because setImage counts a slot as newly filled only when its
	 * drawable is null.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photos_video_selection_itemDelBtn:
				View parent = (View) v.getParent();
				final int position = (Integer) parent.getTag();
				ViewHolder tempviewHolder = (ViewHolder) parent
						.getTag(R.id.tagkey_MyMVAdapter_convertview_position);
				
				// 删除当前选择的图片
				tempviewHolder.imageView.setImageDrawable(null);
				tempviewHolder.filePath = null;
				v.setVisibility(View.INVISIBLE);
				// The last slot of a video template resets the shared video info; any other slot
				// clears that photo's path and text, and only in that case is the photo count
				// lowered as well.
				if (hasVideo && position == sourcesNum - 1) {
					CinemaResources.videoInfo = new VideoInfo();
				} else {
					CinemaResources.images[position].setPath(null);
					CinemaResources.images[position].setText(null);
				}
				curSelectedNum--;
				if (!hasVideo || position != sourcesNum - 1) {
					curSelectedPhotosNum--;
				}
				if (null != onItemdeletedListener) {
					onItemdeletedListener.onItemdeleted();
				}
			}
		}
	};
	
	public ChooseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoIvClickListener(VideoIvClickListener videoIvClickListener) {
		this.videoIvClickListener = videoIvClickListener;
	}
	
	public void setOnItemdeletedListener(
			OnItemdeletedListener onItemdeletedListener) {
		this.onItemdeletedListener = onItemdeletedListener;
	}

	public int getCurPosition() {
		return curPosition;
	}

	public int getCurSelectedNum() {
		return curSelectedNum;
	}
	public int getCurSelectedPhotosNum() {
		return curSelectedPhotosNum;
	}

	private class ViewHolder {
		private ImageView imageView;
		private Button delBtn;
		private ImageView strokeView;
		private String filePath;
	}

	private OnItemdeletedListener onItemdeletedListener;

	/**
	 * Rebuilds every slot for size items and resets both counts. size also becomes sourcesNum, the
	 * bound used by every position check.
	 */
	public void init(int size) {
		curSelectedNum = 0;
		curSelectedPhotosNum = 0;
		// 获取发来的数据个数，或者用map
		sourcesNum = size;
		hasVideo = CinemaResources.getCurTemplate().hasVideo();
		int childSize = getResources().getDimensionPixelSize(R.dimen.photos_video_selection_linearlayout_childsize);
		setChildSize(childSize);
		setOffsetToRollback(childSize/3);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurPosition((Integer) view.getTag());
			}
		});

		// After a drag the views arrive in their new order. Each view is re-tagged with its new
		// index so getViewHolder keeps working. The selected slot's new index is found from its
		// old tag before re-tagging, and flag keeps only the first match. Paths are copied into
		// images in the new order, skipping the video slot; for example, dragging the selected
		// slot 0 behind slot 1 gives curPosition 1.
		setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(List<View> views) {
				boolean flag = true;
				for (int i = 0; i < views.size(); i++) {
					View view = views.get(i);
					ViewHolder vh = (ViewHolder) view.getTag(R.id.tagkey_MyMVAdapter_convertview_position);
					if((Integer) view.getTag() == curPosition && flag){
						curPosition = i;
						flag = false;
					}
					view.setTag(i);
					if(!(i >= sourcesNum - 1 && CinemaResources.getCurTemplate().hasVideo())){
						CinemaResources.images[i].setPath(vh.filePath);
					}
				}
			}
		});
		removeAllViews();
		for (int i = 0; i < size; i++) {
			final View rela = LayoutInflater.from(getContext()).inflate(
					R.layout.photos_video_selection_listitem_layout, this, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) rela
					.findViewById(R.id.photos_video_selection_itemIv);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.delBtn = (Button) rela
					.findViewById(R.id.photos_video_selection_itemDelBtn);
			viewHolder.delBtn.setOnClickListener(clickListener);
			viewHolder.strokeView = (ImageView) rela
					.findViewById(R.id.photos_video_selection_item_stroke);
			// Slot 0 starts highlighted, matching the curPosition 0 that initImages leaves behind.
			if (i == 0) {
				viewHolder.strokeView.setVisibility(View.VISIBLE);
			}
			// 最后一格用于视频
			if (hasVideo && i == size - 1) {
				viewHolder.imageView
						.setBackgroundResource(R.drawable.photos_video_selection_novideo_bg);
			}
			rela.setTag(R.id.tagkey_MyMVAdapter_convertview_position,
					viewHolder);
			rela.setTag(i);
			addView(rela);
		}
		initImages();
	}

	public interface OnItemdeletedListener {
		void onItemdeleted();
	}

	/**
	 * Sets curPosition directly to each index so that setImage fills that slot without moving the
	 * highlight, and records the first photo slot with no path. The selection is then stepped from
	 * 0 to that slot. For example, paths in images 0 and 1 but not in 2 give two scrollToNextBox
	 * calls ending at slot 2. With no empty slot, firstEmpty stays -1 and the selection stays at
	 * 0.
	 */
	public void initImages() {
		int i = 0;
		int firstEmpty = -1;
		for (; i < sourcesNum; i++) {
			curPosition = i;
			if (hasVideo && i == sourcesNum - 1) {
				setImage(CinemaResources.videoInfo.getVideoId(),CinemaResources.videoInfo.getPath());
			} else {
				setImage(-1,CinemaResources.images[i].getPath());
				
				if (firstEmpty == -1) {
					if (CinemaResources.images[i] == null
							|| TextUtils.isEmpty(CinemaResources.images[i]
									.getPath())) {
						firstEmpty = i;
					}
				}
			}

		}
		curPosition = 0;
		Log.i("tag", "firstEmptyPosition=" + firstEmpty);
		for (int j = 0; j < firstEmpty; j++) {
			scrollToNextBox();
		}
	}

	/**
	 * Does nothing on the last slot. Once the selection moves past index 2, the strip scrolls by
	 * one slot width, posted to run later on this thread's looper; for example, moving from 2 to 3
	 * scrolls one slot.
	 */
	public void scrollToNextBox() {
		if (curPosition < sourcesNum - 1) {
			setCurPosition(curPosition + 1);
			if (curPosition > 2) {
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						int childSize = getResources().getDimensionPixelSize(R.dimen.photos_video_selection_linearlayout_childsize);
						ChooseListView.this.scrollBy(childSize);
					}
				});
			}
		}
	}

	/**
	 * Skipped when the path is empty and id is -1. A video slot tries a MediaStore micro thumbnail
	 * by id when id is non-negative, and otherwise builds one from the file. A photo slot tries
	 * ThumbnailsUtil, then a 300x300 sampled decode. A slot left with no bitmap shows
	 * noimage_route.
	 */
	public void setImage(int id, String filePath) {
		if (!TextUtils.isEmpty(filePath) || id != -1) { // 文件夹下面的路径类型
			Bitmap bitmap = null;
			ViewHolder vh = getViewHolder(curPosition);
			if (hasVideo && curPosition == sourcesNum - 1) {
				if (id >= 0) {
					videoId = id;
					CinemaResources.videoInfo.setVideoId(id);
					bitmap = MediaStore.Video.Thumbnails.getThumbnail(
							getContext().getContentResolver(),id,
							MediaStore.Video.Thumbnails.MICRO_KIND, null);
				}
				
				if(bitmap == null){
					bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
							MediaStore.Video.Thumbnails.MICRO_KIND);
				}

				CinemaResources.videoInfo.setPath(filePath);
				vh.delBtn.setVisibility(View.VISIBLE);
			} else {
				try{
					bitmap = BitmapFactory.decodeFile(ThumbnailsUtil.getPhotoThumbnail(id,CommonConst.FILE_URI_PREFFIX + filePath));
				}catch(OutOfMemoryError error){
					Log.e("OutOfMemoryError", "ChooseListView:setImage(int id, String filePath)");
				}
				
				if (bitmap == null) {
					bitmap = BitmapUtil.decodeSampleBitmap(filePath, 300, 300);
					
				}

				CinemaResources.images[curPosition].setId(id);
				CinemaResources.images[curPosition].setPath(filePath);
				// The counts rise only when the slot had no drawable, so replacing a picture is
				// not counted twice.
				if (vh.imageView.getDrawable() == null) {
					curSelectedPhotosNum++;
				}
			}
			if (vh.imageView.getDrawable() == null) {
				curSelectedNum++;
			}
			if (bitmap == null) {
				vh.imageView.setImageResource(R.drawable.noimage_route);
			} else {
				vh.imageView.setImageBitmap(bitmap);
			}
			vh.filePath = filePath;
		}
	}

	/**
	 * Does nothing when pos is already selected. Otherwise it moves the highlight and tells
	 * videoIvClickListener which kind of slot is now chosen. So pos must be a slot index from 0 to
	 * sourcesNum - 1, and the listener must be set before the selection first changes.
	 */
	public void setCurPosition(int pos) {
		if (curPosition != pos) {
			// 取消选中效果
			getViewHolder(curPosition).strokeView
					.setVisibility(View.INVISIBLE);
			curPosition = pos;
			// 当前选中效果
			getViewHolder(curPosition).strokeView.setVisibility(View.VISIBLE);
			if (hasVideo && curPosition == sourcesNum - 1) {
				videoIvClickListener.onVideoIvClick();
			} else {
				videoIvClickListener.onPhotoIvClick();
			}

		}
	}

	public interface VideoIvClickListener {
		void onVideoIvClick();
		void onPhotoIvClick();
	}

	/**
	 * Returns null when no child carries the Integer tag pos, or when that child has no holder.
	 */
	private ViewHolder getViewHolder(int pos) {
		View tempView = findViewWithTag(pos);
		ViewHolder tempHolder;
		if (tempView != null
				&& (tempHolder = (ChooseListView.ViewHolder) tempView
						.getTag(R.id.tagkey_MyMVAdapter_convertview_position)) != null) {
			return tempHolder;
		}
		return null;
	}
}
