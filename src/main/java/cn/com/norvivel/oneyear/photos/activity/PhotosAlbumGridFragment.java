package cn.com.norvivel.oneyear.photos.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.activity.MediaItemModify;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.entity.PhotoList;
import cn.com.norvivel.oneyear.photos.utils.RotateImageViewAware;
import cn.com.norvivel.oneyear.photos.utils.ThumbnailsUtil;
import cn.com.norvivel.oneyear.photos.utils.UniversalImageLoadTool;
import cn.com.norvivel.oneyear.utils.CommonConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件夹的照片网格（参数 "list" 为 PhotoList，path_absolute 为文件路径），点照片回调所在的 Activity
 */
public class PhotosAlbumGridFragment extends Fragment implements MediaItemModify {

	/**
	 * 选中照片的回调，由所在的 Activity 实现
	 */
	public interface OnPhotoClickListener {
		void onPhotoClickListener(PhotoInfo photoInfo);
	}

	private List<PhotoInfo> list;
	private GridAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photogrid, container, false);
		// 空文件夹传来的 PhotoList 里没有列表
		list = ((PhotoList) getArguments().getSerializable("list")).getList();
		if (list == null) {
			list = new ArrayList<PhotoInfo>();
		}
		GridView gridView = (GridView) view.findViewById(R.id.gv_photos);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnPhotoClickListener) getActivity()).onPhotoClickListener(list.get(position));
			}
		});
		return view;
	}

	@Override
	public void addMediaItem(String path) {
		PhotoInfo photo = new PhotoInfo();
		photo.setImage_id(-1);
		photo.setPath_absolute(path);
		photo.setPath_file(CommonConst.FILE_URI_PREFFIX + path);
		list.add(photo);
		adapter.notifyDataSetChanged();
	}

	private class GridAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photogrid_item, parent, false);
			}
			PhotoInfo info = list.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			String uri = ThumbnailsUtil.getPhotoThumbnail(info.getImage_id(), CommonConst.FILE_URI_PREFFIX + info.getPath_absolute());
			UniversalImageLoadTool.disPlay(uri, new RotateImageViewAware(iv, info.getPath_absolute()),
					R.drawable.loadding_image);
			return convertView;
		}
	}
}
