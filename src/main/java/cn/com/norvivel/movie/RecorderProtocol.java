/*
 * Contract for a screen recorder: lifecycle requests, state queries and a per-frame
 * beginDraw/endDraw pair.
 */
package cn.com.norvivel.movie;

/**
 * 录屏器接口. beginDraw/endDraw 在渲染线程上每帧调用一次, 其余方法只记下请求.
 */
public interface RecorderProtocol {

	void startRecording();

	void stopRecording();

	void cancelRecording();

	void pauseRecording();

	void resumeRecording();

	boolean isRecording();

	boolean isPaused();

	void beginDraw();

	void endDraw();
}
