/*
 * Holds the encoding settings for FFmpegFrameRecorder: MPEG-4 video at 30 fps and 1000000 bit/s,
 * and AAC audio at 96000 bit/s and 44100 Hz, in an mp4 container. Only video quality and audio
 * bitrate have setters; every other value keeps its initializer.
 */
package org.bytedeco.javacv;

import org.bytedeco.ffmpeg.global.avcodec;

/**
 * FFmpegFrameRecorder 的编码参数, 默认值之外的等级由 SdkConfig.getRecorderParameter 设定.
 */
public class RecorderParameters {
    private int videoCodec = avcodec.AV_CODEC_ID_MPEG4;
    private int videoFrameRate = 30;
    private int videoQuality = 12;
    private int audioCodec = avcodec.AV_CODEC_ID_AAC;
    private int audioBitrate = 96000;
    private int videoBitrate = 1000000;
    private int audioSamplingRate = 44100;
    private String videoOutputFormat = "mp4";

    public int getVideoCodec() {
        return videoCodec;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public int getAudioCodec() {
        return audioCodec;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioSamplingRate() {
        return audioSamplingRate;
    }

    public String getVideoOutputFormat() {
        return videoOutputFormat;
    }
}
