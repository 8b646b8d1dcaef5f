/*
 * Lists the device's video folders and reports the folder the user taps to a listener. Once the
 * activity exists, an AsyncTask queries the media store for external videos, newest first. It
 * groups them by bucket name into the shared videoInfos list, one AlbumInfo per folder, and
 * onPostExecute hands that list to a VideoFolderAdapter. Item clicks index the same list, so
 * adapter positions match it. addMediaItem appends a new video to an already loaded folder, found
 * by its parent directory name.
 */
package cn.com.norvivel.oneyear.fragment.create;

import android.content.ContentResolver;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.VideoFolderAdapter;
import cn.com.norvivel.oneyear.cinema.activity.MediaItemModify;
import cn.com.norvivel.oneyear.entity.AlbumInfo;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideosAlbumFragment extends Fragment implements MediaItemModify{

	private final static String TAG = "VideosAlbumFragment";

	/**
	 * Filled on the background thread, then shown by the adapter and read by clicks and
	 * addMediaItem on the main thread; its order is the on-screen order.
	 */
	private List<AlbumInfo> videoInfos = new ArrayList<AlbumInfo>();
	
	private ContentResolver cr;
	private ListView lView;
	private ProgressBar pBar;
	private TextView tView;
	private VideoFolderAdapter listAdapter;
	
	private OnVideoFolderClickListener onVideoFolderClickListener;
	
	public interface OnVideoFolderClickListener {
		void onVideoFolderClick(AlbumInfo albumInfo);
	}
	
	public VideosAlbumFragment(OnVideoFolderClickListener onVideoFolderClickListener) {
		this.onVideoFolderClickListener = onVideoFolderClickListener;
	}

	/**
	 * Used by the system when it recreates the fragment with its activity; the listener is then the
	 * host activity.
	 */
	public VideosAlbumFragment() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no listener from the constructor, the host activity is used; it must implement
		// OnVideoFolderClickListener or this cast throws ClassCastException.
		if (onVideoFolderClickListener == null) {
			onVideoFolderClickListener = (OnVideoFolderClickListener) getActivity();
		}
		
		lView = (ListView) getView().findViewById(R.id.lv_photofolder);
		pBar = (ProgressBar) getView().findViewById(R.id.pb_load);
		tView = (TextView) getView().findViewById(R.id.tv_tip);
		
		cr = getActivity().getContentResolver();

		// Cleared first so that running this again does not append every folder a second time.
		videoInfos.clear();
		new ImageAsyncTask().execute();
		
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onVideoFolderClickListener.onVideoFolderClick(videoInfos.get(position));
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photofolder, container, false);
	}
	
	private class ImageAsyncTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			try {
				String _path = MediaStore.Video.Media.DATA;
				String _album = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;

				String[] projection = { MediaStore.Video.Media._ID, _path, _album };
				// Newest first: folders appear in order of their newest video, and each folder's
				// cover id comes from its newest video.
				String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

				Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
						projection, null, null, sortOrder);
				
				int _id;
				String path, album;
				// Groups videos by album name
				HashMap<String, AlbumInfo> albums = new HashMap<String, AlbumInfo>();
				
				if (cursor != null) {
					
					if (cursor.moveToFirst()) {
						
						do {
							int index = 0;

							_id 	= cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
							path 	= cursor.getString(cursor.getColumnIndex(_path));
							album 	= cursor.getString(cursor.getColumnIndex(_album));
							
							List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
							AlbumInfo albumInfo;
							PhotoInfo photoInfo = new PhotoInfo();
							
							// Example with rows A (folder X), B (folder Y), C (folder X): A and B
							// create X and Y, C lands here and is appended to X, giving [X: A, C]
							// and [Y: B] with X's cover from A.
							if (albums.containsKey(album)) {
								albumInfo = albums.remove(album);
								// The map holds the same object as videoInfos; the video goes into
								// its own list and the album is stored back at its looked-up
								// position.
								if (videoInfos.contains(albumInfo)) {
									index = videoInfos.indexOf(albumInfo);
								}
								
								photoInfo.setImage_id(_id);
								photoInfo.setPath_absolute(path);
								albumInfo.getList().add(photoInfo);
								videoInfos.set(index, albumInfo);
								albums.put(album, albumInfo);
							} else {
								albumInfo = new AlbumInfo();

								photoList.clear();

								photoInfo.setImage_id(_id);
								photoInfo.setPath_absolute(path);
								photoList.add(photoInfo);

								albumInfo.setImage_id(_id);
								albumInfo.setName_album(album);
								albumInfo.setList(photoList);
						
								videoInfos.add(albumInfo);
								albums.put(album, albumInfo);
							}
							
						} while (cursor.moveToNext());
					}
					
					cursor.close();
				}
				
				// A query with no rows, or no cursor at all, leaves the list empty and shows a
				// toast.
				if (videoInfos == null || videoInfos.isEmpty()) {
					CommonUtils.showToastMessage(getActivity(), getString(R.string.no_videos_available));
				}

			} catch (Exception e) {
				Log.e(TAG, "ImageAsyncTask", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {
				
				pBar.setVisibility(View.GONE);
				tView.setVisibility(View.GONE);
				
				// getActivity() is null if the fragment detached while loading, and then no
				// adapter is created.
				if (getActivity() != null) {
					listAdapter = new VideoFolderAdapter(getActivity(), videoInfos);
					lView.setAdapter(listAdapter);
				}

			} catch (Exception e) {
				Log.e(TAG, "ImageAsyncTask-onPostExecute", e);
			}

		}
	}

	@Override
	public void addMediaItem(String mediaPath) {
		Log.d(TAG, "add a video to VideosAlbumFragment: " + mediaPath);
		
        if (!TextUtils.isEmpty(mediaPath)) {
        	// Takes the parent directory name: "/sdcard/DCIM/Camera/v.mp4" becomes
        	// "/sdcard/DCIM/Camera" and then "Camera". A path with no '/' makes substring(0, -1)
        	// throw.
        	String albumName = mediaPath.substring(0, mediaPath.lastIndexOf("/"));
        	albumName = albumName.substring(albumName.lastIndexOf("/") + 1);
        	Log.d(TAG, "add a video to albumName " + albumName);
            if (!TextUtils.isEmpty(albumName)) {
            	// Only the first folder with that name gets the video, and if none matches nothing
            	// is added. Unlike query rows, this entry has a file path with the URI prefix but
            	// no media id.
            	for (AlbumInfo albumInfo : videoInfos) {
            		if (albumName.equals(albumInfo.getName_album())) {
            			PhotoInfo photo = new PhotoInfo();
						photo.setPath_absolute(mediaPath);
						photo.setPath_file(CommonConst.FILE_URI_PREFFIX + mediaPath);
						albumInfo.getList().add(photo);
						// Before loading finishes there is no adapter yet; the video is still
						// added to the list and shows once the adapter is built.
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
						break;
            		}
            	}
            }
        }
	}
}
