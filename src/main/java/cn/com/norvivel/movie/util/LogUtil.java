/*
 * Wraps android.util.Log so every message goes out under the one tag recordsdk, and only while
 * SdkConfig.DEBUG is true; when it is false, each level method does nothing.
 */
package cn.com.norvivel.movie.util;

import android.util.Log;

import cn.com.norvivel.movie.config.SdkConfig;

/**
 * 打印日志，debug模式时才打印
 */
public class LogUtil {
	private static final String TAG = "recordsdk";

	public static void LogV(String msg) {
		if (SdkConfig.DEBUG) {
			// A null message is logged as an empty string, so callers may pass null.
			if (msg == null) {
				msg = "";
			}
			Log.v(TAG, msg);
		}
	}

	public static void LogE(String msg) {
		if (SdkConfig.DEBUG) {
			if (msg == null) {
				msg = "";
			}
			Log.e(TAG, msg);
		}
	}

	public static void LogI(String msg) {
		if (SdkConfig.DEBUG) {
			if (msg == null) {
				msg = "";
			}
			Log.i(TAG, msg);
		}
	}

	public static void LogD(String msg) {
		if (SdkConfig.DEBUG) {
			if (msg == null) {
				msg = "";
			}
			Log.d(TAG, msg);
		}
	}

	public static void LogW(String msg) {
		if (SdkConfig.DEBUG) {
			if (msg == null) {
				msg = "";
			}
			Log.w(TAG, msg);
		}
	}
}
