/*
 * Folder list whose thumbnail is the MediaStore micro video thumbnail for the album's image_id,
 * fetched synchronously on the calling thread; the name and count come from PhotoFolderAdapter.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.entity.AlbumInfo;

import java.util.List;

/**
 * 视频文件夹列表：缩略图、文件夹名、视频个数
 */
public class VideoFolderAdapter extends PhotoFolderAdapter {

	private Context context;

	public VideoFolderAdapter(Context context, List<AlbumInfo> list) {
		super(list);
		this.context = context;
	}

	/**
	 * 文件夹缩略图取最新那个视频的系统缩略图
	 */
	@Override
	protected void showThumbnail(ImageView folderIv, AlbumInfo albumInfo) {
		folderIv.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
				albumInfo.getImage_id(), MediaStore.Video.Thumbnails.MICRO_KIND, null));
	}
}
