/*
 * Runs on the encoder thread's looper and turns its messages into calls on one VideoEncoder. Frame
 * messages are encoded in arrival order; stop and cancel messages stop the encoder and then quit
 * the looper, which lets FFmpegEncodeWorker.run return from Looper.loop(). The constructor writes
 * to the configured record path when one is set, and otherwise to fileDir/ffmpegfilename.
 */
package cn.com.norvivel.movie.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.com.norvivel.movie.AndroidInterface;
import cn.com.norvivel.movie.ffmpeg.encode.EncoderProtocol;
import cn.com.norvivel.movie.ffmpeg.encode.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class EncodeHandler extends Handler {
	private EncoderProtocol mFrameEncoder;
	public EncodeHandler(int width, int height, String fileDir, String ffmpegfilename) throws IOException {
		if (TextUtils.isEmpty(AndroidInterface.getRECORD_SAVE_PATH())) {
			mFrameEncoder = new VideoEncoder(width, height,  fileDir + "/" + ffmpegfilename);
			AndroidInterface.setRecordVideoSavePath(fileDir + "/" + ffmpegfilename);
		} else {
			mFrameEncoder = new VideoEncoder(width, height, AndroidInterface.getRECORD_SAVE_PATH());
		}
	}

	public ByteBuffer allocateRGBAFrame() {
		return this.mFrameEncoder.allocateRGBAFrame();
	}

	@Override
	public void handleMessage(Message inputMessage) {
		int what = inputMessage.what;

		switch (what) {
		case FFmpegEncodeWorker.EncoderHandlerMsg.MSG_STOP_RECORDING:
			handleStopRecording();
			// quit() drops any messages still queued, so frames posted after the stop are never
			// encoded.
			Looper.myLooper().quit();
			break;
		case FFmpegEncodeWorker.EncoderHandlerMsg.MSG_FRAME_DATA:
			handleFrameData((ByteBuffer) inputMessage.obj);
			break;
		case FFmpegEncodeWorker.EncoderHandlerMsg.MSG_CACEL_RECORDING:
			// Unlike stop, this path makes no onRecordFinish call of its own.
			handleCancelRecording();
			Looper.myLooper().quit();
			break;
		default:
			// Any other code, such as MSG_FRAME_AVAILABLE, throws on the encoder thread.
			throw new RuntimeException("Unhandled msg what=" + what);
		}
	}

	private void handleStopRecording() {
		mFrameEncoder.stopRecording();
		AndroidInterface.onRecordFinish();
	}

	private void handleCancelRecording() {
		this.mFrameEncoder.stopRecording();
	}

	public void handleFrameData(ByteBuffer buf) {
		this.mFrameEncoder.encodeFrame(buf);
	}

	public EncoderProtocol getFrameEncoder() {
		return this.mFrameEncoder;
	}
}
