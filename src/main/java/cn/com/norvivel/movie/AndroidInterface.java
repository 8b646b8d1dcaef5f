/*
 * Forwards the four playback and recording events from the static on* methods to one listener set
 * through set_interface. It also keeps the recording save path as shared static state. Each
 * forwarder checks for null, so an event raised before a listener is set, or after it is set to
 * null, is dropped.
 */
package cn.com.norvivel.movie;

/**
 * Unity 与 Android 之间的回调桥. Unity 场景通过静态方法通知播放和录屏的进度,
 * 这里转给注册的接口; 调用发生在 Unity 或编码线程上.
 */
public class AndroidInterface {

	public interface Interface_Unity_and_Android {
		void onStartPlay();

		void onPhotosWallFinish();

		void onRecordFinish();

		void onPlayFinish();
	}

	private static Interface_Unity_and_Android _interface;

	/** 录屏文件保存路径, 为空时由录屏器自行生成 */
	private static String RECORD_SAVE_PATH;

	public static void set_interface(Interface_Unity_and_Android i) {
		_interface = i;
	}

	public static void setRecordVideoSavePath(String path) {
		RECORD_SAVE_PATH = path;
	}

	public static String getRECORD_SAVE_PATH() {
		return RECORD_SAVE_PATH;
	}

	/** 开始播放 */
	public static void onStartPlay() {
		if (_interface != null)
			_interface.onStartPlay();
	}

	/** 图片墙播放结束 */
	public static void onPhotosWallFinish() {
		if (_interface != null)
			_interface.onPhotosWallFinish();
	}

	/** 录屏结束 */
	public static void onRecordFinish() {
		if (_interface != null)
			_interface.onRecordFinish();
	}

	/** 播放结束 */
	public static void onPlayFinish() {
		if (_interface != null)
			_interface.onPlayFinish();
	}
}
