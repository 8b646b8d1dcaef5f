/*
 * Holds one static RecorderProtocol, an FFmpegEncodeWorker, and passes calls to it; every call
 * except startRecording does nothing until one has been created.
 */
package cn.com.norvivel.movie;

import android.app.Activity;

import cn.com.norvivel.movie.ffmpeg.FFmpegEncodeWorker;

/**
 * 录屏入口. Unity 场景开始录屏时调用 startRecording, 渲染线程每帧调用 beginDraw/endDraw.
 */
public class ScreenRecorder {

	private static RecorderProtocol recorder;

	/** 为 activity 中的 unity_player 创建录屏器并开始录制 */
	public static void startRecording(Activity activity) {
		// Each call builds a new worker for the activity and replaces the one held before.
		recorder = new FFmpegEncodeWorker(activity);
		recorder.startRecording();
	}

	public static void stopRecording() {
		if (recorder != null)
			recorder.stopRecording();
	}

	public static boolean isRecording() {
		// False before any startRecording call.
		return recorder != null && recorder.isRecording();
	}

	public static void beginDraw() {
		if (recorder != null)
			recorder.beginDraw();
	}

	public static void endDraw() {
		if (recorder != null)
			recorder.endDraw();
	}
}
