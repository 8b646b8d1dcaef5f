/*
 * Collects app-wide constants: database and table names, folder and file paths used in building
 * microfilms, video and photo sizes, drawable id tables, flash settings and string key names. As
 * interface fields all are public static final. Most are compile-time constants, while
 * PHOTOS_SDCARD_PATH and the arrays are built when the interface is first initialized.
 */
package cn.com.norvivel.oneyear.utils;

import android.hardware.Camera.Parameters;
import android.os.Environment;

import cn.com.norvivel.oneyear.R;

/**
 * app中使用到的常量
 */
public interface CommonConst {
	/** db名称 **/
	String DATABASE_NAME = "oneyear_db";
	/** db表名称 **/
	String TABLE_NAME = "oneyear_table";

	String TABLE_NAME_MICROFILM = "oneyear_microfilms";
	String TABLE_NAME_RECORD_MUSICS = "buzz_record_musics";
	/** db表格版本 **/
	int DB_VERSION = 2;

	/** 封面小尺寸 **/
	int MICROFILM_THUMBNAIL_SIZE = 100;
	/** 封面小尺寸目录地址 **/
	String MICROFILM_THUMBNAIL_DIR_PATH = "/巧虎周岁拍/thumbnails/";
	/** 封面大尺寸目录地址 **/
	String MICROFILM_COVER_DIR_PATH = "/巧虎周岁拍/covers/";
	/** 完成微电影目录地址 **/
	String CINEMA_FINISHED_DIR_PATH = "/巧虎周岁拍/";
	/** 编辑微电影资源地址：表述内容如(/cinemaRes/format_selected_video.mp4) **/
	String CINEMA_RESROUCE_DIR_PATH = "/cinemaRes/";
	/**
	 * Joining constants yields a compile-time constant, e.g. FORMAT_SELECTED_VIDEO_PATH is
	 * "/cinemaRes/format_selected_video.mp4"; changing CINEMA_RESROUCE_DIR_PATH moves every file
	 * built from it.
	 */
	String FORMAT_SELECTED_VIDEO_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "format_selected_video.mp4";
	String FORMAT_RECORD_VIDEO_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "format_record_video.mp4";
	String FORMAT_MIDDLE1_VIDEO_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "format_middle1_video.mp4";
	String FORMAT_MIDDLE2_VIDEO_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "format_middle2_video.mp4";
	String UNITY_RECORD_VIDEO_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "unity_record.mp4";
	String TEMP_37s_MUSIC_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "temp_37s_music.mp4";

	/** 录音编辑 **/
	String RECORD_VOICEOVER_PCM_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "record_voiceover.pcm";
	String RECORD_VOICEOVER_AAC_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "record_voiceover.aac";
	String RECORD_VOICEOVER_M4A_PATH = CINEMA_RESROUCE_DIR_PATH
			+ "record_voiceover.m4a";

	/** 表述内容如(/ending_videos/edifies.mp4) **/
	String ENDING_VIDEO_DIR_PATH = "/ending_videos/";

	/** 模板音乐37秒放置位置 **/
	String TEMPLATE_MUSIC_37s_DIR_PATH = "/template_musics_37s/";
	/** 模板音乐45秒放置位置 **/
	String TEMPLATE_MUSIC_45s_DIR_PATH = "/template_musics_45s/";
	/** 录制音乐37秒放置位置 **/
	String RECORD_MUSIC_37s_DIR_PATH = "/record_musics_37s/";
	/** 录制音乐45秒放置位置 **/
	String RECORD_MUSIC_45s_DIR_PATH = "/record_musics_45s/";

	/** 录屏组成部分：视频路径(/cinemaRes/videos/video.mp4) **/
	String VIDEO_RECORD_DIR_PATH = "/cinemaRes/videos/";
	/** 编辑时的视频最小时长10秒 **/
	int VIDEO_RECORD_MIN_LENGTH = 10;
	/** 编辑时的视频最大时长10秒 **/
	int VIDEO_RECORD_MAX_LENGTH = 10;
	/** 编辑时视频的间隔 **/
	int VIDEO_FRAME_INTERVAL = 5000;

	/**
	 * 360 / 480 = 0.75, the value of VIDEO_RATIO below.
	 */
	int VIDEO_HEIGHT = 360;
	int VIDEO_WIDTH = 480;
	/** 微电影封面输出的宽(cip) **/
	int CINEMA_PHOTO_MAXSIZE = 480;
	float VIDEO_RATIO = 0.75f;// 宽/高即240/320
	float PHOTO_FRAME_RATIO = 1.1312399f;// 大图片边框的比例,高/宽

	/** 文件路径前缀 **/
	String FILE_URI_PREFFIX = "file://";
	String HTTP_URI_PREFFIX = "http://";

	/** 加字activity返回标志 **/
	int RESULT_CODE_IMAGE_ADD_TEXT = 1;
	/**
	 * BACK_RESULT is 0, the same value as Activity.RESULT_CANCELED, and RESULT_CODE_IMAGE_ADD_TEXT
	 * is 1, the same as Activity.RESULT_FIRST_USER.
	 */
	int BACK_RESULT = 0;
	/** 加字长度 **/
	int TEXT_ADD_MAX_LENGTH = 10;
	/** 加字高度(根据图片宽度计算的百分比) **/
	int TEXT_HEIGHT_ON_PHOTO = 60;

	String UNITY_GAMEOBJECT_NAME = "UI Root";
	String UNITY_START_METHOD_NAME = "startAnimation";
	String UNITY_STOP_METHOD_NAME = "OnDestroyTempl";

	/**
	 * Evaluated once, when the interface is initialized, so it keeps the external storage
	 * directory of that moment; it ends with a slash, ready for a file name.
	 */
	String PHOTOS_SDCARD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/oneYear/photos/";
	String FISH_SAYING_ROOT = "/oneYear";

	/**** 点赞部分start ***/
	// 1,2,3
	int[] SPLASH_PICS = { R.drawable.splash01, R.drawable.splash02,
			R.drawable.splash03 };

	/**
	 * Holds 42 ids, starting with 06, then 01 to 05, then 07 onward. TIGER lists the matching
	 * tigerNN ids in exactly the same order, so one index picks a corresponding pair.
	 */
	Integer[] TIGERSELECT = { R.drawable.tiger_select_06,
			R.drawable.tiger_select_01, R.drawable.tiger_select_02,
			R.drawable.tiger_select_03, R.drawable.tiger_select_04,
			R.drawable.tiger_select_05, R.drawable.tiger_select_07,
			R.drawable.tiger_select_08, R.drawable.tiger_select_09,

			R.drawable.tiger_select_10, R.drawable.tiger_select_11,
			R.drawable.tiger_select_12, R.drawable.tiger_select_13,
			R.drawable.tiger_select_14, R.drawable.tiger_select_15,
			R.drawable.tiger_select_16, R.drawable.tiger_select_17,
			R.drawable.tiger_select_18, R.drawable.tiger_select_19, 

			R.drawable.tiger_select_20,R.drawable.tiger_select_21,
			R.drawable.tiger_select_22,R.drawable.tiger_select_23,
			R.drawable.tiger_select_24,R.drawable.tiger_select_25,
			R.drawable.tiger_select_26,R.drawable.tiger_select_27,
			R.drawable.tiger_select_28,R.drawable.tiger_select_29,
			
			R.drawable.tiger_select_30,R.drawable.tiger_select_31,
			R.drawable.tiger_select_32,R.drawable.tiger_select_33,
			R.drawable.tiger_select_34,R.drawable.tiger_select_35,
			R.drawable.tiger_select_36,R.drawable.tiger_select_37,
			R.drawable.tiger_select_38,R.drawable.tiger_select_39,
			R.drawable.tiger_select_40,R.drawable.tiger_select_41,
			R.drawable.tiger_select_42 };

	Integer[] TIGER = { R.drawable.tiger06, R.drawable.tiger01, R.drawable.tiger02,
			R.drawable.tiger03, R.drawable.tiger04, R.drawable.tiger05,
			R.drawable.tiger07, R.drawable.tiger08, R.drawable.tiger09,

			R.drawable.tiger10, R.drawable.tiger11, R.drawable.tiger12,
			R.drawable.tiger13, R.drawable.tiger14, R.drawable.tiger15,
			R.drawable.tiger16, R.drawable.tiger17, R.drawable.tiger18,
			R.drawable.tiger19,

			R.drawable.tiger20,R.drawable.tiger21,
			R.drawable.tiger22,R.drawable.tiger23,
			R.drawable.tiger24,R.drawable.tiger25,
			R.drawable.tiger26,R.drawable.tiger27,
			R.drawable.tiger28,R.drawable.tiger29,
			
			R.drawable.tiger30,R.drawable.tiger31,
			R.drawable.tiger32,R.drawable.tiger33,
			R.drawable.tiger34,R.drawable.tiger35,
			R.drawable.tiger36,R.drawable.tiger37,
			R.drawable.tiger38,R.drawable.tiger39,
			R.drawable.tiger40,R.drawable.tiger41, 
			R.drawable.tiger42 };
	/** 全解码后的音频文件格式的文件后缀 **/
	String PCM_SUFFIX = ".pcm";
	/** 带adts头文件的音频文件的后缀 **/
	String AAC_SUFFIX = ".aac";
	/** mp4v2解码出来的音频文件后缀 **/
	String M4A_SUFFIX = ".m4a";
	/** 带窗口函数的mp3格式的后缀 **/
	String MP3_SUFFIX = ".mp3";
	/** 带窗口函数的视频格式的后缀 **/
	String VIDEO_SUFFIX = ".mp4";
	/** 带窗口函数的音频的文件后缀 **/
	String AUDIO_SUFFIX = ".mp4";
	
	String DEFAULT__MICROFILM_TITLE = "我的微电影";//微电影默认视频名称
	
	/** 数据采集相关 **/
	String BAIDU_STATISTIC_TAG = "baidu_stat";
	/**
	 * Entries are plain class-name strings, not class references, so the compiler does not catch a
	 * renamed fragment class.
	 */
	String[] FRAGMENTS_NEED_BAIDU_STATISTIC = {"LoginFragment","RegisterFragment",
			"ResetPasswordFragment","SettingFragment","ProblemFragment",
			"CheckUpdateFragment","UserAgreementFragment","FeedBackFragment",
			"MyMVFragment","MyPhotoFragment"};	
	
	/** 闪光灯相关 **/
	String[] FLASHMODES = {Parameters.FLASH_MODE_OFF,Parameters.FLASH_MODE_TORCH};
	/**
	 * Parallel to FLASHMODES: index 0 pairs FLASH_MODE_OFF with the disabled icon, and index 1
	 * pairs FLASH_MODE_TORCH with the enabled icon.
	 */
	int[] FLASHMODE_DRAWABLE_IDS = new int[]{R.drawable.camera_layout_flash_disable,R.drawable.camera_layout_flash_able};
	
	/**
	 * These are key names, not values; for example the key for the version code is "versionLabel"
	 * and the key for the status is "code".
	 */
	String APK_RESULT = "result";
	String APK_DOWNLOAD_URL = "updateUrl";
	String APK_UPDATE_CONTENT = "message";
	String APK_VERSION_CODE = "versionLabel";
	String APK_UPDATE_STATUS_CODE = "code";
	
	int TIME_OUT = 30 * 1000;
	/** 语音合成相关 **/
	String FFMPEG_FILE_NAME = "ffmpeg_v2.4.2";
	
}
