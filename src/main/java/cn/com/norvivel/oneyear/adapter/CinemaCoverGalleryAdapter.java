/*
 * Supplies square image cells for a Gallery of cover frames taken from one video. The bitmap list
 * comes in through setBitmapList and may hold null slots. For each null slot, getView extracts a
 * frame from videoPath and stores it back in the list, so later binds reuse it. setSelectItem
 * marks one index: getView draws that cell at 100dp and the others at 80dp, and getSelectedBitmap
 * returns its entry.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.cinema.utils.CinemaUtil;
import cn.com.norvivel.oneyear.cinema.utils.MediaMetadataUtil;

import java.util.List;

public class CinemaCoverGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bitmap> mBitmapList;
	/**
	 * Index of the highlighted cover. It starts at 0, so the first cell is enlarged until
	 * setSelectItem changes it.
	 */
	private int selectItem;
	private String videoPath;

	public CinemaCoverGalleryAdapter(Context context, String videoPath) {
		mContext = context;
		this.videoPath = videoPath;
	}

	@Override
	public int getCount() {
		return mBitmapList == null ? 0 : mBitmapList.size();
	}

	@Override
	public Object getItem(int position) {
		// position + 1 > size is the same test as position >= size, so position 3 on a 3-item list
		// returns null instead of throwing.
		boolean isOutOfRange = (mBitmapList == null || position + 1 > mBitmapList.size());
		return isOutOfRange ? null : mBitmapList.get(position);
	}

	public Bitmap getSelectedBitmap(){
		// Reads the same index that getView enlarges, and gives null before any list has been set.
		return mBitmapList == null ? null : mBitmapList.get(selectItem);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(mContext);
			convertView.setLayoutParams(new Gallery.LayoutParams(CinemaUtil.dip2px(mContext, 80), CinemaUtil.dip2px(mContext, 80)));
		}
		if (mBitmapList.get(position) != null) {
			((ImageView)convertView).setImageBitmap(mBitmapList.get(position));
		} else {
			// The time value grows by 1,000,000 per cell, so cell n asks for (n + 1) * 1,000,000;
			// position 2, for example, asks for 3,000,000.
			Bitmap bitmap = MediaMetadataUtil.extractFrame(
					videoPath, (position + 1) * 1000 * 1000);
			Log.i("tag", "extract frame at position " + position
					+ ", bitmap == null?" + (bitmap == null));
			if (bitmap != null) {
				((ImageView)convertView).setImageBitmap(bitmap);
				// Writing the frame back into the shared list means each slot is extracted once. A
				// null result leaves the slot null, so the next bind tries again.
				mBitmapList.set(position, bitmap);
			}
		}
		
		convertView.setBackgroundColor(Color.WHITE);
		// Layout params are set on every bind because a recycled view keeps the size of the
		// position it showed last.
		if (selectItem == position) {
			convertView.setLayoutParams(new Gallery.LayoutParams(CinemaUtil.dip2px(mContext, 100), CinemaUtil.dip2px(mContext, 100)));	
		}
		else {
			convertView.setLayoutParams(new Gallery.LayoutParams(CinemaUtil.dip2px(mContext, 80), CinemaUtil.dip2px(mContext, 80)));	
		}	
		return convertView;
	}

	public void setBitmapList(List<Bitmap> bitmapList) {
		mBitmapList = bitmapList;
		notifyDataSetChanged();
	}

	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			// Skips the refresh when the index is unchanged, so no full rebind happens for a
			// repeated selection.
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

	}
}
