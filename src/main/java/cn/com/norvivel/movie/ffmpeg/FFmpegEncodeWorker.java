/*
 * Records the game view to video. The GL thread calls beginDraw and endDraw around each frame, and
 * endDraw copies the frame through NativeInterface into a buffer posted to an EncodeHandler on a
 * separate looper thread. Control calls such as startRecording only set userOperate. endDraw
 * applies that request to recordingState after posting the frame, so a change takes effect from
 * the next frame. When the encoder thread's loop ends, run resets the state so a later start can
 * begin again.
 */
package cn.com.norvivel.movie.ffmpeg;

import android.app.Activity;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.com.norvivel.movie.NativeInterface;
import cn.com.norvivel.movie.RecorderProtocol;
import cn.com.norvivel.movie.config.SdkConfig;
import cn.com.norvivel.movie.util.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class FFmpegEncodeWorker implements Runnable, RecorderProtocol {

	private Activity activity;

	private IntBuffer viewPort;

	/**
	 * Written by the encoder thread in run and read by the GL thread in endDraw and stopEncoder.
	 */
	private volatile EncodeHandler mEncodeHandler;

	/** for sync between encoder thread and main thread. */
	private boolean mEncodeThreadRunning;
	/**
	 * Guarded by mReadyLock together with mEncodeThreadRunning.
	 */
	private boolean mReady;
	private Object mReadyLock = new Object();
	private int height;
	private int width;
	/**
	 * True once NativeInterface.Init has succeeded for the current recording; cleared by release.
	 */
	private volatile boolean isReady;
	/**
	 * One pending request, consumed by the next endDraw whether or not it applied.
	 */
	private volatile int userOperate = EncoderOperate.OPERATE_DEFAULT;
	/**
	 * Changed only through changeState; isRecording and isPaused read it from any thread.
	 */
	private volatile int recordingState = EncoderStatus.STATE_DEFAULT;

	private int count = 0;
	private int handleCount = 0;
	private int beginCount = 0;


	public FFmpegEncodeWorker(Activity activity){

		this.activity = activity;
		viewPort = IntBuffer.allocate(4);

		View unityView = this.activity.findViewById(SdkConfig.getId(activity,
				"unity_player"));
		// The size is read once here and used for every later native init and encoder.
		width = unityView.getWidth();
		height = unityView.getHeight();
	}


	private long fps_startTime = 0;
	private int fps_counter = 0;

	// start thread to encode video frames
	private void startEncodeThread() {
		LogUtil.LogD("EncoderWorker: startEncodeThread()");
		// Blocks the caller until run() has built the handler and set mReady, so endDraw can post
		// frames right after, or until the thread has ended because the encoder could not be
		// created. A second call while the thread runs returns at once.
		synchronized (mReadyLock) {
			if (mEncodeThreadRunning) {
				LogUtil.LogW("Encoder thread already running");
				return;
			}
			mEncodeThreadRunning = true;
			Thread encodeThread =  new Thread(this, "EncoderWorker");
			encodeThread.start();

			while (!mReady && mEncodeThreadRunning) {
				try {
					// Interrupts are ignored; only mReady or the thread's end ends the wait.
					mReadyLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * send user operate event to thread
	 */
	private void stopEncoder(boolean cancelImmediatly) {
		// Does nothing when no encoder thread has published a handler.
		if (mEncodeHandler != null) {
			LogUtil.LogD("stopping recorder thread");
			if (cancelImmediatly) {
				// Cancel discards queued frames. Stop leaves them ahead of the stop message, so
				// every posted frame is encoded before the file is finished.
				mEncodeHandler.removeMessages(EncoderHandlerMsg.MSG_FRAME_DATA);
				mEncodeHandler.sendMessage(mEncodeHandler
						.obtainMessage(EncoderHandlerMsg.MSG_CACEL_RECORDING));
			} else {
				mEncodeHandler.sendMessage(mEncodeHandler
						.obtainMessage(EncoderHandlerMsg.MSG_STOP_RECORDING));
			}
		}
	}

	private void release() {
		LogUtil.LogD("Release resources used by EncoderWorker.");
		// Runs on the encoder thread at its end, so a request made while stopping is dropped here.
		userOperate = EncoderOperate.OPERATE_DEFAULT;
		NativeInterface.Release();
		isReady = false;
		// Last, so the drawing thread sets up nothing new before the rest is released.
		changeState(EncoderStatus.STATE_DEFAULT);

	}
	
	@Override
	public void startRecording() {
		// Same request as resumeRecording; endDraw turns it into STATE_RECORDING.
		userOperate = EncoderOperate.OPERATE_RESUME;
		Log.e("tag", "startRecording()");
	}

	@Override
	public void stopRecording() {
		userOperate = EncoderOperate.OPERATE_STOP;
		Log.e("tag", "stopRecording()");

	}


	@Override
	public void cancelRecording() {
		userOperate = EncoderOperate.OPERATE_CANCEL;
	}

	@Override
	public void pauseRecording() {
		userOperate = EncoderOperate.OPERATE_PAUSE;
	}

	@Override
	public void resumeRecording() {
		userOperate = EncoderOperate.OPERATE_RESUME;
	}


	@Override
	public boolean isRecording() {
		return recordingState == EncoderStatus.STATE_RECORDING;
	}

	@Override
	public boolean isPaused() {
		return recordingState == EncoderStatus.STATE_PAUSEING;
	}

	private void changeState(int state) {
		recordingState = state;
	}

	@Override
	public void run() {
		// create looper
		Looper.prepare();

		try {
			// create handler
			synchronized (mReadyLock) {
				String fileDir = SdkConfig.createFinalDir(activity);
				String ffmpegfilename = SdkConfig.createFinalFilename(activity);
				this.mEncodeHandler = new EncodeHandler(width, height, fileDir,
						ffmpegfilename);
				this.mReady = true;
				this.mReadyLock.notify();
			}

			Looper.loop();
		} catch (IOException e) {
			// A failed encoder start skips the loop and goes straight to the cleanup below.
			Looper.myLooper().quit();
		}
		
		LogUtil.LogD("Encoder thread exiting, reset encoder status");
		synchronized (mReadyLock) {
			this.mEncodeThreadRunning = false;
			this.mReady = false;

			release();
			// Cleared after release, so a frame drawn afterwards finds state default and no
			// handler use.
			this.mEncodeHandler = null;
			// wakes startEncodeThread if the encoder could not be created
			this.mReadyLock.notify();
		}
	}
	
	@Override
	public void beginDraw() {
		
		Log.e("tag", "beginDraw() start " + (++beginCount));
		
		// Set by a stop or cancel until release resets the state, so nothing is captured while the
		// encoder closes.
		if (recordingState == EncoderStatus.STATE_STOPING) {
			return;
		}

		// initialise native capture and the encoder thread once recording starts
		if (recordingState == EncoderStatus.STATE_RECORDING && !this.isReady) {
			// If Init returns false, the next beginDraw tries again; startEncodeThread then
			// returns at once.
			this.isReady = NativeInterface.Init(width, height);
			GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, this.viewPort);
			startEncodeThread();
		}
		
		Log.e("tag", "beginDraw() end");
	}

	@Override
	public void endDraw() {
		Log.e("tag", "endDraw() start " + (++count));
		
		if (recordingState == EncoderStatus.STATE_STOPING)
			return;

		// Counts endDraw calls per window. For example, 30 calls before 1000 ms pass logs "FPS :
		// 30", then the window restarts on the next call.
		if (fps_startTime == 0) {
			fps_startTime = System.currentTimeMillis();
		}

		if (System.currentTimeMillis() - fps_startTime >= 1000) {
			LogUtil.LogD("FPS : " + fps_counter);
			fps_counter = 0;
			fps_startTime = 0;
		}

		fps_counter++;

		if (recordingState == EncoderStatus.STATE_RECORDING) {
			// A new buffer is made for each frame, and the posted message hands it to the encoder
			// thread.
			ByteBuffer buf = this.mEncodeHandler.allocateRGBAFrame();

			NativeInterface.CaputureFrame(buf);

			boolean async = true;
			if (async) {
				Log.e("tag", "handle frame data " + (++handleCount));
				Message fmsg = Message.obtain(this.mEncodeHandler,
						EncoderHandlerMsg.MSG_FRAME_DATA, buf);
				fmsg.sendToTarget();
			} else {
				this.mEncodeHandler.handleFrameData(buf);
			}
		}

		// State changes are applied after the capture, so the frame on which recording starts is
		// not captured.
		switch (userOperate) {
		case EncoderOperate.OPERATE_RESUME:
			if (recordingState != EncoderStatus.STATE_RECORDING)
				changeState(EncoderStatus.STATE_RECORDING);
			break;
		case EncoderOperate.OPERATE_PAUSE:
			if (recordingState == EncoderStatus.STATE_RECORDING)
				changeState(EncoderStatus.STATE_PAUSEING);
			break;
		case EncoderOperate.OPERATE_STOP:
			if (recordingState == EncoderStatus.STATE_RECORDING
					|| recordingState == EncoderStatus.STATE_PAUSEING) {
				changeState(EncoderStatus.STATE_STOPING);
				stopEncoder(false);
			}
			break;
		case EncoderOperate.OPERATE_CANCEL:
			if (recordingState == EncoderStatus.STATE_RECORDING
					|| recordingState == EncoderStatus.STATE_PAUSEING) {
				// Cancel also moves to STATE_STOPING; only the message sent differs from stop.
				changeState(EncoderStatus.STATE_STOPING);
				stopEncoder(true);
			}
			break;
		}

		// A request that did not apply, such as a pause while not recording, is discarded here.
		if (userOperate != EncoderOperate.OPERATE_DEFAULT)
			userOperate = EncoderOperate.OPERATE_DEFAULT;
		Log.e("tag", "endDraw() end");
	}

	interface EncoderHandlerMsg {
		int MSG_STOP_RECORDING = 0x01;
		int MSG_FRAME_AVAILABLE = 0x02;
		int MSG_FRAME_DATA = 0x03;
		int MSG_CACEL_RECORDING = 0x04;
	}

	interface EncoderOperate {
		int OPERATE_DEFAULT = -1;
		int OPERATE_RESUME = 0;
		int OPERATE_PAUSE = 1;
		int OPERATE_STOP = 2;
		int OPERATE_CANCEL = 3;
	}

	interface EncoderStatus {
		int STATE_DEFAULT = -1;
		int STATE_RECORDING = 0;
		int STATE_PAUSEING = 1;
		int STATE_STOPING = 2;
		int STATE_CANCELING = 3;
	}

}
