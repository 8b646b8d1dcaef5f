/*
 * Keeps two process-wide maps, held only in memory, from an original media id to the saved path of
 * its thumbnail: one for photos and one for videos. Lookups take a fallback path, which they
 * return when nothing usable is stored, and each clear method empties one map.
 */
package cn.com.norvivel.oneyear.photos.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class ThumbnailsUtil {

	
	private static final String TAG = "ThumbnailsUtil";
	//key是原始路径的图片id,value是缩略图的保存地址，如（/data/data/cn.com.norvivel.oneyear/files/thumbnail/1336378711718.jpg）
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> photoThumbnailMap = new HashMap<Integer, String>();
	//key是原始路径的图片id,value是缩略图的保存地址，如（/data/data/cn.com.norvivel.oneyear/files/thumbnail/videoThumbnail_1336378711718.png）
	private static HashMap<Integer, String> videoThumbnailsMap = new HashMap<Integer, String>();
	
	/**
	 * Falls back only when the id is absent; an id stored with a null path returns null.
	 */
	public static String getPhotoThumbnail(int photoId, String defalt) {
		String path = defalt;
		if (photoThumbnailMap != null) {
			if (photoThumbnailMap.containsKey(photoId)) {
				path = photoThumbnailMap.get(photoId);
			}
		}
		return path;
	}

	public static void putPhotoThumbnail(Integer id, String path) {
		photoThumbnailMap.put(id, path);
	}

	public static void clearPhotoThumbnailMap() {
		photoThumbnailMap.clear();
	}
	
	/**
	 * Unlike the photo lookup, a stored null or empty string also yields the fallback.
	 */
	public static String getVideoThumbnailPath(int videoId, String defalt) {
		String videoThumb = videoThumbnailsMap.get(videoId);
		if (TextUtils.isEmpty(videoThumb)) {
			videoThumb = defalt;
		}
		Log.d(TAG, "getVideoThumbnailPath(videoId="+videoId+") = " + videoThumb);
		return videoThumb;
	}

	public static void putVideoThumbnailPath(Integer videoId, String thumbnailPath) {
		videoThumbnailsMap.put(videoId, thumbnailPath);
		Log.d(TAG, "putVideoThumbnailPath(videoId="+videoId+",thumbnailPath="+thumbnailPath+")");
	}

	public static void clearVideoThumbnailMap() {
		videoThumbnailsMap.clear();
	}
	
}
