/*
 * Wraps MediaMuxer so it starts only after the expected number of tracks has been added: callers
 * set trackNum, call addTrack for each track, then start(). Writers block in lock() until mStarted
 * is true and are woken by unLock(). addTrack, start and stop share the object monitor, while
 * waiting uses the separate mStartLock.
 */
package cn.com.norvivel.movie.encode.muxer2;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaMuxer 的包装: 加够 trackNum 条轨道后才启动, 之前写数据的线程在 lock() 中等待.
 */
public class SynMediaMuxer {
	private final MediaMuxer mMuxer;
	private final Object mStartLock = new Object();
	/**
	 * Defaults to 0, so without setTrackNum the first start() call starts the muxer.
	 */
	private int mTrackNum;
	private int mAddedTracks;
	private volatile boolean mStarted;

	public SynMediaMuxer(String path, int format) throws IOException {
		mMuxer = new MediaMuxer(path, format);
	}

	public void setTrackNum(int trackNum) {
		mTrackNum = trackNum;
	}

	public synchronized int addTrack(MediaFormat format) {
		mAddedTracks++;
		return mMuxer.addTrack(format);
	}

	/** 所有轨道都已加入时启动, 否则什么也不做 */
	public synchronized void start() {
		if (!mStarted && mAddedTracks >= mTrackNum) {
			mMuxer.start();
			mStarted = true;
		}
	}

	public boolean isMuxerStarted() {
		return mStarted;
	}

	/** 等到 muxer 启动 */
	public void lock() {
		synchronized (mStartLock) {
			while (!mStarted) {
				try {
					// An interrupt does not end the wait; the loop checks mStarted again.
					mStartLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** 唤醒在 lock() 中等待的线程 */
	public void unLock() {
		synchronized (mStartLock) {
			mStartLock.notifyAll();
		}
	}

	public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
		mMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
	}

	public synchronized void stop() {
		if (mStarted) {
			mMuxer.stop();
			mStarted = false;
		}
	}

	public void release() {
		mMuxer.release();
	}
}
