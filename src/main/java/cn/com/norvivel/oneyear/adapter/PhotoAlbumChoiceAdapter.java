/*
 * Grid adapter over a list of PhotoInfo. Each cell's image is loaded through
 * UniversalImageLoadTool from a thumbnail URI built by ThumbnailsUtil, with a RotateImageViewAware
 * wrapping the cell's ImageView. The list reference is kept as given, so changes to it show after
 * notifyDataSetChanged.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.photos.utils.RotateImageViewAware;
import cn.com.norvivel.oneyear.photos.utils.ThumbnailsUtil;
import cn.com.norvivel.oneyear.photos.utils.UniversalImageLoadTool;

import java.util.List;

/**
 * 全部照片的网格；path_absolute 为 "file://" 地址，path_file 为文件路径
 */
public class PhotoAlbumChoiceAdapter extends BaseAdapter {

	private List<PhotoInfo> list;
	private LayoutInflater mInflater;

	public PhotoAlbumChoiceAdapter(List<PhotoInfo> list, Context context) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses recycled cells: a new view and ViewHolder are made only when convertView is null;
		// otherwise the holder stored as the tag gives the ImageView without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.photoalbumchoiceitem, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.photoalbumchoiceitem_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoInfo info = list.get(position);
		// The thumbnail URI comes from the image id and the plain path, while the rotate wrapper
		// gets the file path.
		String uri = ThumbnailsUtil.getPhotoThumbnail(info.getImage_id(), info.getPath_absolute());
		UniversalImageLoadTool.disPlay(uri, new RotateImageViewAware(holder.image, info.getPath_file()),
				R.drawable.loadding_image);
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
	}
}
