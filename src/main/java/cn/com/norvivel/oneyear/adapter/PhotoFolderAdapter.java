/*
 * Folder list adapter: each row shows a thumbnail, the album name and the number of items in its
 * list. Thumbnail drawing goes through the protected showThumbnail, so a subclass can change the
 * image source and keep the row layout.
 */
package cn.com.norvivel.oneyear.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.entity.AlbumInfo;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.photos.utils.RotateImageViewAware;
import cn.com.norvivel.oneyear.photos.utils.UniversalImageLoadTool;

import java.util.List;

/**
 * 照片文件夹列表：第一张照片的缩略图、文件夹名、照片个数
 */
public class PhotoFolderAdapter extends BaseAdapter {

	private List<AlbumInfo> list;

	public PhotoFolderAdapter(List<AlbumInfo> list) {
		this.list = list;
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
		if (convertView == null) {
			// No holder is kept, so the three child views are looked up by id on every bind.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photofolder_item, parent, false);
		}
		AlbumInfo albumInfo = list.get(position);
		showThumbnail((ImageView) convertView.findViewById(R.id.iv_folder), albumInfo);
		((TextView) convertView.findViewById(R.id.tv_info)).setText(albumInfo.getName_album());
		((TextView) convertView.findViewById(R.id.tv_num)).setText(String.valueOf(albumInfo.getList().size()));
		return convertView;
	}

	/**
	 * 文件夹缩略图：第一张照片
	 */
	protected void showThumbnail(ImageView ivFolder, AlbumInfo albumInfo) {
		// Requires a non-empty list; an album with no items throws here.
		PhotoInfo first = albumInfo.getList().get(0);
		// The first item's file path goes to disPlay, and its plain path goes to the rotate
		// wrapper.
		UniversalImageLoadTool.disPlay(first.getPath_file(),
				new RotateImageViewAware(ivFolder, first.getPath_absolute()), R.drawable.loadding_image);
	}
}
