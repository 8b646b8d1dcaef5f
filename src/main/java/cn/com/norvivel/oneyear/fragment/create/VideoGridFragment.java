/*
 * Shows videos as a grid of thumbnails and reports a tapped item to an OnVideoClickListener. The
 * items come from the PhotoList stored under the "list" argument, and addMediaItem can append more
 * paths later. The adapter reads the same list field, so every change to it must be followed by
 * notifyDataSetChanged. The listener comes from the constructor, or from the host activity when
 * none was given.
 */
package cn.com.norvivel.oneyear.fragment.create;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import cn.com.norvivel.oneyear.photos.utils.ThumbnailsUtil;
import cn.com.norvivel.oneyear.photos.utils.UniversalImageLoadTool;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频网格：参数"list"为PhotoList，点一项回调OnVideoClickListener
 */
public class VideoGridFragment extends Fragment implements MediaItemModify {

	/**
	 * Starts empty so getCount works even when the argument holds no list; onActivityCreated
	 * replaces it with the argument's list.
	 */
	private List<PhotoInfo> list = new ArrayList<PhotoInfo>();
	private VideoGridAdapter adapter;
	private OnVideoClickListener onVideoClickListener;

	public interface OnVideoClickListener {
		void onVideoClick(PhotoInfo photoInfo);
	}

	public VideoGridFragment(OnVideoClickListener onVideoClickListener) {
		this.onVideoClickListener = onVideoClickListener;
	}

	/**
	 * 系统重建界面时用；此时监听者是宿主 activity
	 */
	public VideoGridFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photogrid, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This covers the no-argument constructor; the cast throws ClassCastException if the host
		// activity does not implement the interface.
		if (onVideoClickListener == null) {
			onVideoClickListener = (OnVideoClickListener) getActivity();
		}
		// getArguments must be non-null here, so the fragment has to be created with a Bundle set.
		PhotoList photoList = (PhotoList) getArguments().getSerializable("list");
		if (photoList != null && photoList.getList() != null) {
			list = photoList.getList();
		}
		GridView gridView = (GridView) getView().findViewById(R.id.gv_photos);
		adapter = new VideoGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps one-to-one to list, since the adapter's getCount is list.size().
				onVideoClickListener.onVideoClick(list.get(position));
			}
		});
	}

	@Override
	public void addMediaItem(String path) {
		if (!TextUtils.isEmpty(path)) {
			PhotoInfo photo = new PhotoInfo();
			// -1 marks an item that has only a path; getView still passes this id to the thumbnail
			// lookup.
			photo.setImage_id(-1);
			photo.setPath_absolute(path);
			photo.setPath_file(CommonConst.FILE_URI_PREFFIX + path);
			list.add(photo);
			// Before onActivityCreated the adapter does not exist yet, so the item is only added
			// to the list.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class VideoGridAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.photogrid_item, parent, false);
			}
			ImageView thumbnailIv = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			// This is set on every bind so that recycled views also show the video mark.
			convertView.findViewById(R.id.videoMarkIv).setVisibility(View.VISIBLE);
			// The file URI prefix is added only when a thumbnail path was found; otherwise null
			// goes to the loader, with noimage_route as its placeholder.
			String thumbnail = ThumbnailsUtil.getVideoThumbnailPath(list.get(position).getImage_id(), null);
			UniversalImageLoadTool.disPlay(thumbnail == null ? null : CommonConst.FILE_URI_PREFFIX + thumbnail,
					new ImageViewAware(thumbnailIv), R.drawable.noimage_route);
			return convertView;
		}
	}
}
