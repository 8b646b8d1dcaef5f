/*
 * Writes RGBA frames to a video file through javacv's FFmpegFrameRecorder, using SdkConfig's
 * recorder parameters for the high-resolution setting. The constructor builds the recorder and
 * starts it, so an instance is recording as soon as it exists. Each encodeFrame puts the caller's
 * buffer into one reused Frame and records it, stamped with Timeliner's elapsed time.
 * stopRecording finishes the file, drops the recorder, frame and timeliner, and reports completion
 * through AndroidInterface; after that, encodeFrame does nothing.
 */
package cn.com.norvivel.movie.ffmpeg.encode;

import android.opengl.GLES20;

import cn.com.norvivel.movie.AndroidInterface;
import cn.com.norvivel.movie.config.SdkConfig;
import cn.com.norvivel.movie.util.LogUtil;
import cn.com.norvivel.movie.util.Timeliner;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.bytedeco.javacv.Constants;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.RecorderParameters;
import org.bytedeco.javacv.SavedFrames;

public class VideoEncoder implements EncoderProtocol {
	
	
    private volatile FFmpegFrameRecorder videoRecorder;
    
    
    private String                       strVideoPath       = null;
    private int                          currentResolution  = Constants.RESOLUTION_HIGH_VALUE;
    private int 							width, height;
    private   volatile Timeliner         timeliner;
    private   Frame rgbaFrame = null;

    public VideoEncoder(int width, int height, String recordedViewFilename) throws IOException {
        this.width = width;
        this.height = height;
        this.strVideoPath = recordedViewFilename;
        initVideoRecorder();
        startRecording();
    }

    /**
     * init ffmpeg_video_recorder
     */
    public void initVideoRecorder() {

        // image[0] is replaced by each caller buffer in encodeFrame, so buffers must hold
        // width*height*4 bytes, as allocateRGBAFrame gives.
        rgbaFrame    = new Frame(this.width, this.height, Frame.DEPTH_UBYTE, 4);
        
        LogUtil.LogD("create yuvImage");

        RecorderParameters recorderParameters = SdkConfig
                .getRecorderParameter(currentResolution);

        // The output is 480 by 360 with one audio channel whatever the captured size; the recorder
        // scales each recorded frame to it.
        videoRecorder = new FFmpegFrameRecorder(strVideoPath, 480, 360, 1);

        videoRecorder.setFormat(recorderParameters.getVideoOutputFormat());
        videoRecorder.setSampleRate(recorderParameters.getAudioSamplingRate());
        videoRecorder.setFrameRate(recorderParameters.getVideoFrameRate());


        videoRecorder.setVideoCodec(recorderParameters.getVideoCodec());

        videoRecorder.setVideoQuality(recorderParameters.getVideoQuality());
        videoRecorder.setAudioQuality(recorderParameters.getVideoQuality());


        videoRecorder.setAudioCodec(recorderParameters.getAudioCodec());
        videoRecorder.setVideoBitrate(recorderParameters.getVideoBitrate());
        videoRecorder.setAudioBitrate(recorderParameters.getAudioBitrate());

        timeliner = new Timeliner();
    }
    
    @Override
    public void startRecording() throws IOException {

        try {
            // A start failure is printed and thrown on, so the constructor fails with it.
            videoRecorder.start();
            // Reset after start, so the first frame's timestamp is near zero.
            timeliner.resetTime();
        } catch (FFmpegFrameRecorder.Exception e) {

            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void stopRecording() {
        try {
            if (videoRecorder != null) {
                LogUtil.LogD("Finishing recording, calling stop and release recorder");

                videoRecorder.stop();
                // stop finishes the file before release frees the recorder's native resources.
                videoRecorder.release();
                
                timeliner.resetTime();
            }
        } catch (FFmpegFrameRecorder.Exception e) {
            // Errors are only printed; cleanup and onRecordFinish still run.
            e.printStackTrace();
        }

        // A null rgbaFrame turns later encodeFrame calls into no-ops.
        rgbaFrame = null;
        videoRecorder = null;
        timeliner     = null;
        lastSavedframe    = null;

        AndroidInterface.onRecordFinish();
    }

    public ByteBuffer captureFrame() {

        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Reads the current GL framebuffer, so it must be called on the thread that owns the GL
        // context.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);

        buf.rewind();

        return buf;

    }

    public ByteBuffer allocateRGBAFrame() {
    	
        // For example, 1280 by 720 gives 3,686,400 bytes, newly allocated for each call.
        return ByteBuffer.allocateDirect(width * height * 4);

    }
    
    
    
    private SavedFrames lastSavedframe = null;

    /**
     * 按照帧录制的视频.
     */
    @Override
    public void encodeFrame(ByteBuffer buf) {
    	// ffmpeg_video
        if (rgbaFrame != null) {
            try {
            	
            	rgbaFrame.image[0] = buf;
            	// Nanoseconds divided by 1000 give the microseconds javacv expects; 2,500,000,000
            	// ns becomes 2,500,000, or 2.5 s.
            	videoRecorder.setTimestamp(timeliner.getTimestampNS() / 1000);
                
                videoRecorder.record(rgbaFrame);

            } catch (FrameRecorder.Exception e) {
            	// A failed frame is logged and dropped, and recording continues with the next one.
            	LogUtil.LogI("录制错误" + e.getMessage());
                e.printStackTrace();
            }
        }
    	
    }
}
