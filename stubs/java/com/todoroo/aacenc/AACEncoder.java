// Stand-in for android-aac-enc's AACEncoder (a JNI VO-AAC encoder): the same calls, done by
// javacv's FFmpegFrameRecorder, which writes the 16-bit little-endian PCM as AAC in an ADTS file.
package com.todoroo.aacenc;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AACEncoder {
	private FFmpegFrameRecorder recorder;
	private int channels;
	private int sampleRate;

	public void init(int bitrate, int channels, int sampleRate, int bitsPerSample, String outputFile) throws IOException {
		this.channels = channels;
		this.sampleRate = sampleRate;
		recorder = new FFmpegFrameRecorder(outputFile, channels);
		recorder.setFormat("adts");
		recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
		recorder.setAudioBitrate(bitrate);
		recorder.setSampleRate(sampleRate);
		recorder.start();
	}

	public void encode(byte[] pcm) throws IOException {
		short[] samples = new short[pcm.length / 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		recorder.recordSamples(sampleRate, channels, ShortBuffer.wrap(samples));
	}

	public void uninit() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
			recorder.release();
		} catch (FFmpegFrameRecorder.Exception e) {
			throw new IllegalStateException(e);
		}
		recorder = null;
	}
}
