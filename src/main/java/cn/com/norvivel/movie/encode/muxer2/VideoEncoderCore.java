/*
 * Wraps an H.264 MediaCodec encoder that is fed through an input Surface, and writes its output to
 * an MP4 file through SynMediaMuxer. The constructor configures and starts the codec and creates
 * the muxer for one track. The caller draws frames into getInputSurface, calls drainEncoder to
 * move encoded buffers into the muxer, and at the end drains with end of stream and then calls
 * release. The muxer track is added only when the codec reports its output format during a drain.
 */
package cn.com.norvivel.movie.encode.muxer2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import cn.com.norvivel.movie.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

class VideoEncoderCore {
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private SynMediaMuxer mMuxer;
    private MediaCodec.BufferInfo mBufferInfo;
    private int mTrackIndex;
    private File mOutputFile = null;
    /**
     * False while drainEncoder runs, so a call arriving then returns without draining; release
     * sets it true again.
     */
    public boolean isReady = true;

    public VideoEncoderCore(int width, int height, File path) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        mOutputFile = path;
        // Surface-input AVC at 2.5 Mbit/s and frame rate 5, with a key frame every 5 seconds.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2500000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 5);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        LogUtil.LogD("format: " + format);

        mEncoder = MediaCodec.createEncoderByType("video/avc");
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        mMuxer = new SynMediaMuxer(path.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mMuxer.setTrackNum(1);
        // No track exists until the first INFO_OUTPUT_FORMAT_CHANGED in drainEncoder.
        mTrackIndex = -1;
    }

    public SynMediaMuxer getMediaMuxer() {
        return mMuxer;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }


    /**
     * Stops the codec before the muxer; nulling both makes a second call skip them.
     */
    public void release() {
        LogUtil.LogD("releasing encoder objects");
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
        isReady = true;
    }

    /**
     * Moves every ready output buffer into the muxer. Without end of stream, it returns on the
     * first 10 ms dequeue timeout. With end of stream, it first signals end of input on the
     * surface and keeps polling until a buffer flagged END_OF_STREAM appears.
     */
    public void drainEncoder(boolean endOfStream) {
        if (isReady) {
            isReady = false;
        } else {
            return;
        }
        final int TIMEOUT_USEC = 10000;
        LogUtil.LogD("drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            LogUtil.LogD("sending EOS to encoder");
            mEncoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                } else {
                    LogUtil.LogD("no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mEncoder.getOutputFormat();
                LogUtil.LogD("encoder output format changed: " + newFormat);
                // The track is added from the codec's actual output format, which carries the
                // codec config data, so config buffers are not written below.
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                // After start, whether the muxer reports itself started decides between its lock
                // and unLock.
                if (!mMuxer.isMuxerStarted()) {
                    mMuxer.lock();
                } else {
                    mMuxer.unLock();
                }
            } else if (encoderStatus < 0) {
                LogUtil.LogW("unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // Zeroing the size skips the write below, while the buffer is still returned to
                // the codec.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    LogUtil.LogD("ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    // Narrows the buffer to the bytes the codec filled: offset 0 and size 4096
                    // expose bytes 0 to 4095.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    LogUtil.LogD("mBufferInfo.offset : " + mBufferInfo.offset + " , mBufferInfo.size : " + mBufferInfo.size + " , " + mBufferInfo.presentationTimeUs);
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    LogUtil.LogD("sent " + mBufferInfo.size + " bytes to muxer, ts=" + mBufferInfo.presentationTimeUs);
                }
                // Every dequeued buffer goes back to the codec; false because an encoder's output
                // is not rendered to a surface.
                mEncoder.releaseOutputBuffer(encoderStatus, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        LogUtil.LogW("reached end of stream unexpectedly");
                    } else {
                        LogUtil.LogD("end of stream reached");
                    }
                    break;
                }
            }
        }
        isReady = true;
    }
}
