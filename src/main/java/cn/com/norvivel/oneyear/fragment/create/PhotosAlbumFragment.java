/*
 * Lists the device's images grouped by MediaStore bucket name. onActivityCreated clears photoInfos
 * and starts ImageAsyncTask, which queries images newest first and fills photoInfos with one
 * AlbumInfo per bucket, in order of first appearance. onPostExecute then hides the spinner, shows
 * a tip when the list is empty and attaches a PhotoFolderAdapter. Tapping a row hands its
 * AlbumInfo to the host activity, and addMediaItem later appends a new file to a matching album.
 */
package cn.com.norvivel.oneyear.fragment.create;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.PhotoFolderAdapter;
import cn.com.norvivel.oneyear.cinema.activity.MediaItemModify;
import cn.com.norvivel.oneyear.entity.AlbumInfo;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.utils.CommonConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按相册（MediaStore的bucket）列出设备上的照片，点一个相册回调宿主activity
 */
public class PhotosAlbumFragment extends Fragment implements MediaItemModify {

	private final static String TAG = "PhotosAlbumFragment";

	/**
	 * Shared by the UI thread and the background task; the adapter is built over this same list,
	 * so later appends show after notifyDataSetChanged.
	 */
	private List<AlbumInfo> photoInfos = new ArrayList<AlbumInfo>();
	private ListView lView;
	private View pBar;
	private View tView;
	private PhotoFolderAdapter listAdapter;

	public interface OnPhotosFolderClickListener {
		void onPhotosFolderClick(AlbumInfo albumInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photofolder, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lView = (ListView) getView().findViewById(R.id.lv_photofolder);
		pBar = getView().findViewById(R.id.pb_load);
		tView = getView().findViewById(R.id.tv_tip);
		// Cleared before each load so that running this again does not add albums twice.
		photoInfos.clear();
		new ImageAsyncTask().execute();
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnPhotosFolderClickListener) getActivity()).onPhotosFolderClick(photoInfos.get(position));
			}
		});
	}

	private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			// 按修改时间倒序，相册封面取最新的照片
			Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			// The map finds an album by bucket name quickly, while photoInfos keeps the display
			// order.
			HashMap<String, AlbumInfo> albums = new HashMap<String, AlbumInfo>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String album = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					AlbumInfo albumInfo = albums.get(album);
					if (albumInfo == null) {
						albumInfo = new AlbumInfo();
						// Rows come newest first, so an album's image id and its first list item
						// are its newest photo.
						albumInfo.setImage_id(id);
						albumInfo.setName_album(album);
						albumInfo.setList(new ArrayList<PhotoInfo>());
						albums.put(album, albumInfo);
						photoInfos.add(albumInfo);
					}
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.setImage_id(id);
					photoInfo.setPath_absolute(path);
					photoInfo.setPath_file(CommonConst.FILE_URI_PREFFIX + path);
					albumInfo.getList().add(photoInfo);
				}
				// A null cursor skips the loop, which leaves photoInfos empty and shows the tip.
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			pBar.setVisibility(View.GONE);
			tView.setVisibility(View.GONE);
			// Skips attaching the adapter when the fragment is no longer attached.
			if (getActivity() != null) {
				if (photoInfos.isEmpty()) {
					TextView tip = (TextView) tView;
					tip.setText(R.string.no_photos_available);
					tip.setVisibility(View.VISIBLE);
				}
				listAdapter = new PhotoFolderAdapter(photoInfos);
				lView.setAdapter(listAdapter);
			}
		}
	}

	@Override
	public void addMediaItem(String mediaPath) {
		Log.d(TAG, "add a photo to PhotosAlbumFragment: " + mediaPath);
		if (!TextUtils.isEmpty(mediaPath)) {
			// 文件夹名取路径的最后一级目录，如"/sdcard/DCIM/a.jpg"为"DCIM"
			String albumName = mediaPath.substring(0, mediaPath.lastIndexOf("/"));
			albumName = albumName.substring(albumName.lastIndexOf("/") + 1);
			// Only the first album with that name gets the item; if none matches, nothing is
			// added.
			for (AlbumInfo albumInfo : photoInfos) {
				if (albumName.equals(albumInfo.getName_album())) {
					PhotoInfo photo = new PhotoInfo();
					// -1 because no store id is known for this path.
					photo.setImage_id(-1);
					photo.setPath_absolute(mediaPath);
					photo.setPath_file(CommonConst.FILE_URI_PREFFIX + mediaPath);
					albumInfo.getList().add(photo);
					// listAdapter is null until the first load finishes; the item is still added
					// to the list.
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}
}
