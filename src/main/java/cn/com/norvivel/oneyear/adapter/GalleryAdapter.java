/*
 * Binds a list of PhotoListItem entries into a RecyclerView strip and loads each photo through the
 * shared ImageLoader instance with one set of display options. Entries whose getIsSDCard is "1"
 * are local files and get CommonConst.FILE_URI_PREFFIX prepended; all others are passed as they
 * are. setSelected marks one item and rebinds everything, and until it is called position 0 is
 * drawn as selected. Clicks go to the optional OnItemClickLitener together with the position bound
 * at the time.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.entity.PhotoListItem;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GalleryAdapter extends
		RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
	private LayoutInflater mInflater;
	private List<PhotoListItem> mDatas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * -1 means nothing has been chosen yet, and onBindViewHolder treats that as a request to
	 * highlight the first item.
	 */
	private int selectedId = -1;

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public GalleryAdapter(Context context, List<PhotoListItem> datats) {
		mInflater = LayoutInflater.from(context);
		mDatas = datats;
		imageLoader = ImageLoader.getInstance();
		// Failed loads show plain white. resetViewBeforeLoading clears the recycled cell's
		// previous photo so it is not seen while the new one loads.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(0)
				.showImageOnFail(android.R.color.white).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
				.build();
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view
				 = mInflater.inflate(
				R.layout.activity_index_gallery_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);

		viewHolder.mImg = (ImageView) view
				.findViewById(R.id.id_index_gallery_item_image);
		viewHolder.itemLayout = (RelativeLayout) view
				.findViewById(R.id.id_index_gallery_item);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder,  final int position) {
		// The flag is compared as a string with equals, so it must be non-null for every item. Any
		// value other than "1" is treated as a ready-to-use URI.
		if(mDatas.get(position).getIsSDCard().equals("1")){
			imageLoader.displayImage(CommonConst.FILE_URI_PREFFIX+mDatas.get(position).getPhoto(),
					viewHolder.mImg, options,null);
		}else{
			imageLoader.displayImage(mDatas.get(position).getPhoto(),
					viewHolder.mImg, options,null);
		}
		// Selection is written as true or false on each bind because recycled holders keep the
		// state of their last position.
		if (position == selectedId) {
			viewHolder.itemLayout.setSelected(true);
		} else {
			viewHolder.itemLayout.setSelected(false);
		}
		// Default highlight: while selectedId is still -1, position 0 is selected even though
		// selectedId does not name it.
		if (position==0&&selectedId==-1) {
			viewHolder.itemLayout.setSelected(true);
		}
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			// The listener is set during binding so the captured position is the one this holder
			// shows now.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(viewHolder.itemView,position);
				}
			});
		}
	}

	/**
	 * A full rebind is needed so the previous item loses its highlight and the new one gains it.
	 */
	public void setSelected(int id) {
		selectedId = id;
		notifyDataSetChanged();
	}

	/**
	 * Views are looked up once in onCreateViewHolder and kept here for every later bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}

		ImageView mImg;
		RelativeLayout itemLayout;

	}

}
