package cn.com.norvivel.oneyear.photos.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.PhotoFolderAdapter;
import cn.com.norvivel.oneyear.entity.AlbumInfo;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.utils.CommonConst;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 按文件夹列出设备里的照片，点一个文件夹把它的照片交给所在的 Activity
 */
public class PhotosAlbumFolderFragment extends Fragment {

	private final static String TAG = "PhotosAlbumFolderFragment";

	/**
	 * 选中文件夹的回调，由所在的 Activity 实现
	 */
	public interface OnPageLodingClickListener {
		void onPageLodingClickListener(List<PhotoInfo> list);
	}

	private List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
	private ListView lView;
	private ProgressBar pBar;
	private TextView tView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photofolder, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lView = (ListView) getView().findViewById(R.id.lv_photofolder);
		pBar = (ProgressBar) getView().findViewById(R.id.pb_load);
		tView = (TextView) getView().findViewById(R.id.tv_tip);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnPageLodingClickListener) getActivity())
						.onPageLodingClickListener(albumInfos.get(position).getList());
			}
		});
		new ImageAsyncTask(getActivity().getContentResolver()).execute();
	}

	private class ImageAsyncTask extends AsyncTask<Void, Void, List<AlbumInfo>> {

		private ContentResolver cr;

		ImageAsyncTask(ContentResolver cr) {
			this.cr = cr;
		}

		@Override
		protected List<AlbumInfo> doInBackground(Void... params) {
			// 按文件夹名分组，新修改的在前
			LinkedHashMap<String, AlbumInfo> albums = new LinkedHashMap<String, AlbumInfo>();
			String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
			Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String album = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					// 文件可能已不存在
					if (!new File(path).exists()) {
						continue;
					}
					AlbumInfo albumInfo = albums.get(album);
					if (albumInfo == null) {
						albumInfo = new AlbumInfo();
						albumInfo.setImage_id(id);
						albumInfo.setName_album(album);
						albumInfo.setList(new ArrayList<PhotoInfo>());
						albums.put(album, albumInfo);
					}
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.setImage_id(id);
					photoInfo.setPath_absolute(path);
					photoInfo.setPath_file(CommonConst.FILE_URI_PREFFIX + path);
					albumInfo.getList().add(photoInfo);
				}
				cursor.close();
			}
			return new ArrayList<AlbumInfo>(albums.values());
		}

		@Override
		protected void onPostExecute(List<AlbumInfo> result) {
			Log.d(TAG, "albums: " + result.size());
			albumInfos = result;
			pBar.setVisibility(View.GONE);
			if (result.isEmpty()) {
				tView.setText(R.string.no_photos_available);
			} else {
				tView.setVisibility(View.GONE);
			}
			if (getActivity() != null) {
				lView.setAdapter(new PhotoFolderAdapter(albumInfos));
			}
		}
	}
}
