package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.entity.AlbumInfo;

import java.util.List;

/**
 * 视频文件夹列表：缩略图、文件夹名、视频个数
 */
public class VideoFolderAdapter extends BaseAdapter {

	private Context context;
	private List<AlbumInfo> list;

	public VideoFolderAdapter(Context context, List<AlbumInfo> list) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.photofolder_item, parent, false);
		}
		AlbumInfo albumInfo = list.get(position);
		ImageView folderIv = (ImageView) convertView.findViewById(R.id.iv_folder);
		TextView infoTv = (TextView) convertView.findViewById(R.id.tv_info);
		TextView numTv = (TextView) convertView.findViewById(R.id.tv_num);
		// 文件夹缩略图取最新那个视频的系统缩略图
		folderIv.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
				albumInfo.getImage_id(), MediaStore.Video.Thumbnails.MICRO_KIND, null));
		infoTv.setText(albumInfo.getName_album());
		numTv.setText(albumInfo.getList().size() + "");
		return convertView;
	}
}
