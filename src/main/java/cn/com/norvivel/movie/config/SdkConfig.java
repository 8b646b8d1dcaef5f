/*
 * Static helpers for the recorder: view id lookup by name, the output directory and file name, and
 * encoder settings picked by resolution level.
 */
package cn.com.norvivel.movie.config;

import android.app.Activity;
import android.content.Context;

import org.bytedeco.javacv.Constants;
import org.bytedeco.javacv.RecorderParameters;

import java.io.File;

/**
 * 录屏 SDK 的配置: 日志开关, 资源 id, 录屏文件位置和编码参数.
 */
public class SdkConfig {

	public static final boolean DEBUG = false;

	/** 按名字取 view 的资源 id */
	public static int getId(Context context, String name) {
		// Returns 0 when no id with that name exists in the app package.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/** 录屏文件目录: 外部存储的 cinemaRes, 不存在时创建 */
	public static String createFinalDir(Activity activity) {
		File dir = new File(activity.getExternalFilesDir(null), "cinemaRes");
		// The directory sits under the app's external files dir; mkdirs also creates any missing
		// parents.
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String createFinalFilename(Activity activity) {
		return "unity_record.mp4";
	}

	/** 按分辨率等级取编码参数, 等级见 Constants */
	public static RecorderParameters getRecorderParameter(int currentResolution) {
		// A level matching none of the three constants returns the parameters as constructed, with
		// no bitrate or quality set here.
		RecorderParameters parameters = new RecorderParameters();
		if (currentResolution == Constants.RESOLUTION_HIGH_VALUE) {
			parameters.setAudioBitrate(128000);
			parameters.setVideoQuality(5);
		} else if (currentResolution == Constants.RESOLUTION_MEDIUM_VALUE) {
			parameters.setAudioBitrate(128000);
			parameters.setVideoQuality(12);
		} else if (currentResolution == Constants.RESOLUTION_LOW_VALUE) {
			parameters.setAudioBitrate(96000);
			parameters.setVideoQuality(20);
		}
		return parameters;
	}
}
