/*
 * Each getter opens its own MediaMetadataRetriever on the path, reads one key, releases it and
 * turns the text into a number, so reading several values opens the file several times. Failures
 * are logged and come back as 0 or null.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * 通过MediaMetadataRetriever读取视频的时长、宽高、旋转角度和帧图像
 */
public class MediaMetadataUtil {
	private static final String TAG = "MediaMetadataUtil";

	/** 时长，单位毫秒；读取失败返回0 */
	public static long getDuration(String path) {
		return parseLong(extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
	}

	public static int getWidth(String path) {
		return (int) parseLong(extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
	}

	public static int getHeight(String path) {
		return (int) parseLong(extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
	}

	/** 旋转角度：0、90、180、270 */
	public static int getRotate(String path) {
		return (int) parseLong(extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
	}

	/** 取timeUs（微秒）附近的关键帧 */
	public static Bitmap extractFrame(String path, long timeUs) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// OPTION_CLOSEST_SYNC returns the sync frame nearest timeUs, not the exact frame at
			// that time.
			return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		} catch (Exception e) {
			Log.e(TAG, "extractFrame " + path, e);
			return null;
		} finally {
			release(retriever);
		}
	}

	/**
	 * Returns null when setDataSource or extraction throws; the finally block releases the
	 * retriever either way.
	 */
	private static String extract(String path, int key) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.extractMetadata(key);
		} catch (Exception e) {
			Log.e(TAG, "extractMetadata " + path, e);
			return null;
		} finally {
			release(retriever);
		}
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
			Log.e(TAG, "release", e);
		}
	}

	private static long parseLong(String value) {
		try {
			// A null or non-numeric value throws NumberFormatException, which becomes 0; a missing
			// rotation, for example, reads as 0.
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
