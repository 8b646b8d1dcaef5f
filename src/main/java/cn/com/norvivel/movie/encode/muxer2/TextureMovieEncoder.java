/*
 * Records what the app draws with OpenGL ES into an MP4 video, behind the recorder interface. The
 * start, stop, pause and resume calls only store a pending command in userOperate. endDraw runs on
 * the drawing thread after a frame and applies that command to recordingState. On the first
 * beginDraw in the recording state, several things are set up: a Looper thread for encoder
 * messages, a recordable EGL core that shares the current context, and the encoder with its window
 * surface. Each recorded frame is redrawn into that surface by a runnable posted to the UI thread,
 * which also queues drain messages. A stop message drains the encoder, releases everything and
 * quits the encoder thread.
 */
package cn.com.norvivel.movie.encode.muxer2;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import cn.com.norvivel.movie.NativeInterface;
import cn.com.norvivel.movie.RecorderProtocol;
import cn.com.norvivel.movie.config.SdkConfig;
import cn.com.norvivel.movie.util.LogUtil;
import cn.com.norvivel.movie.util.Timeliner;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.WindowSurface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

public class TextureMovieEncoder implements Runnable, RecorderProtocol {
    /**
     * Guards mReady, mRunning and mHandler between the calling thread and the encoder thread; init
     * waits on it until run has created the handler.
     */
    private Object mReadyFence = new Object();
    private Activity activity;
    private boolean mReady;
    private boolean mRunning;
    private volatile EncoderHandler mHandler;
    private VideoEncoderCore mVideoEncoder;
    private DefaultWindowSurface mWindowSurface;
    private EglCore mEglCore;
    private Timeliner timeline;
    private Rect mVideoRect;
    /**
     * Pending command from the recording calls: one of the EncoderStatus values, or -1 for none.
     * endDraw consumes it and resets it to -1.
     */
    private volatile int userOperate = -1;
    /**
     * State the drawing code acts on. It changes in endDraw, and goes back to STATE_DEFAULT in
     * release on the encoder thread.
     */
    private volatile int recordingState = EncoderStatus.STATE_DEFAULT;
    /**
     * Size of the activity's decor view, read in init while still zero; it is passed to the native
     * init and to setSurfaceSize.
     */
    private int width, height;
    private int video_width, video_height;
    private float[] mIdentityMatrix;
    private WindowSurface mInputWindowSurface;
    private long startTime, renderTime;
    private int FPS_counter = 0;
    private boolean rending = false;
    private volatile boolean isReady;
    private boolean ingore = false;
    /**
     * Viewport of the drawing context, saved when recording is set up and put back by beginDraw
     * and by resetViewPort on stop.
     */
    private IntBuffer viewPort = IntBuffer.allocate(4);
    private Runnable renderRunnable;

    public TextureMovieEncoder(Activity activity) {
        this.activity = activity;
        timeline = new Timeliner();
    }

    /**
     * Starts the encoder thread and blocks until run has made its handler, so mHandler is set on
     * return. A call while the thread is still running returns at once. An interrupt during the
     * wait is ignored and the wait goes on.
     */
    private void init() {
        LogUtil.LogD("Encoder: startRecording()");
        if (width == 0 || height == 0) {
            initSurfaceViewSize();
        }

        synchronized (mReadyFence) {
            if (mRunning) {
                LogUtil.LogW("Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    private void initSurfaceViewSize() {
        if (activity != null) {
            Window w = activity.getWindow();
            View v = w.getDecorView();
            width = v.getWidth();
            height = v.getHeight();
        }
    }

    /**
     * Queues the stop for the encoder thread, which drains and releases the codec later. The EGL
     * window surface is released here right away; nulling it makes the render runnable skip any
     * later frame.
     */
    private synchronized void stopEncoder() {
        if (mVideoEncoder != null) {
            LogUtil.LogD("stopping recorder, mVideoEncoder=" + mVideoEncoder);
            stopRecord();
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mWindowSurface != null) {
            mWindowSurface = null;
        }
    }

    /**
     * Runs on the encoder thread from handleStopRecording, after the codec and muxer are released.
     * Setting userOperate to -1 discards any command issued while stopping. Clearing isReady and
     * renderRunnable makes the next recording redo the thread start, native init and runnable in
     * beginDraw.
     */
    private void release() {
        LogUtil.LogD("Release resources used by TextureMovieEncoder.");
        mIdentityMatrix = null;
        userOperate = -1;
        renderRunnable = null;
        mEglCore.makeNothingCurrent();
        try {
            mEglCore.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ingore = false;
        mEglCore = null;
        NativeInterface.Release();
        isReady = false;
        // Last, so the render thread sets up nothing new before the rest is released.
        changeState(EncoderStatus.STATE_DEFAULT);
    }

    @Override
    public void startRecording() {
        // Only records the request. endDraw switches to recording at the end of the next frame,
        // and beginDraw on the frame after that sets up the encoder.
        userOperate = EncoderStatus.STATE_RECORDING;
        Log.e("tag", "start recording");
    }

    @Override
    public void stopRecording() {
        userOperate = EncoderStatus.STATE_STOPING;
        Log.e("tag", "stop recording");
    }

    /**
     * Asks for the stop as stopRecording does; endDraw and the encoder thread then drain and
     * release the encoder and the surface once.
     */
    @Override
    public void cancelRecording() {
        userOperate = EncoderStatus.STATE_STOPING;
        timeline.restartTimeNS();
    }

    @Override
    public void pauseRecording() {
        // endDraw applies a pause only while recording; in any other state the command is cleared
        // unused.
        userOperate = EncoderStatus.STATE_PAUSEING;

    }

    @Override
    public void resumeRecording() {
        // Uses the same command as startRecording; from a pause, endDraw restarts the timeline and
        // returns to STATE_RECORDING.
        userOperate = EncoderStatus.STATE_RECORDING;
    }

    /**
     * Caps the requested size to 720x1280 or 540x960 in portrait, and to 1280x720 or 960x540 in
     * landscape; other orientations keep the request. In portrait, 1080x1920 becomes 720x1280,
     * 600x1000 exceeds 540 in width only and becomes 540x960, and 480x800 stays. A cap replaces
     * both values, so 1000x1000 in portrait becomes 720x1280.
     */
    public void setOutPutVideoSize(int width, int height) {
        video_width = width;
        video_height = height;

        int orientation = activity.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (video_width > 720 || video_height > 1280) {
                    video_width = 720;
                    video_height = 1280;
                } else if (video_width > 540 || video_height > 960) {
                    video_width = 540;
                    video_height = 960;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (video_width > 1280 || video_height > 720) {
                    video_width =1280;
                    video_height = 720;
                } else if (video_width > 960 || video_height > 540) {
                    video_width = 960;
                    video_height = 540;
                }
                break;
        }
    }

    public void setGameViewRect(int x, int y, int width, int height) {
        LogUtil.LogD("set game view rect : " + x + "," + y + "," + width + "," + height);
        // Turns width and height into right and bottom edges; (10, 20, 100, 50) gives left 10, top
        // 20, right 110, bottom 70.
        mVideoRect = new Rect(x, y, width + x, height + y);
    }

    private void stopRecord() {
        // Needs mHandler, so init must have run first.
        mHandler.sendMessage(mHandler.obtainMessage(EncoderHandlerMsg.MSG_STOP_RECORDING));
    }

    @Override
    public boolean isRecording() {
        return recordingState == EncoderStatus.STATE_RECORDING;
    }

    @Override
    public boolean isPaused() {
        return recordingState == EncoderStatus.STATE_PAUSEING;
    }

    /**
     * Drops the request when the encoder thread has no handler yet or has already exited.
     */
    private void frameAvailableSoon() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(EncoderHandlerMsg.MSG_FRAME_AVAILABLE));
    }

    /**
     * Encoder thread body: prepares a Looper, publishes the handler under mReadyFence and wakes
     * init, then processes messages until the stop handler quits the Looper. Clearing the flags
     * afterwards lets a later init start a fresh thread.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        LogUtil.LogD("Encoder thread exiting");
        synchronized (mReadyFence) {
            mRunning = false;
            mReady = false;
            mHandler = null;
        }
    }

    private void handleFrameAvailable() {
        // Writes out whatever encoded output is ready without waiting for more.
        mVideoEncoder.drainEncoder(false);
    }

    private void handleStopRecording() {
        LogUtil.LogD("handleStopRecording");
        // Signals end of stream and blocks until the codec reports it, so the last frames reach
        // the file before the codec, muxer and EGL core are released.
        mVideoEncoder.drainEncoder(true);
        mVideoEncoder.release();
        release();
    }

    /**
     * The encoder takes video_width and video_height, the output size capped by
     * setOutPutVideoSize. With no game rect set, the picture fills the whole video.
     */
    private void startEncoder() {
        LogUtil.LogD("starting to record");
        if (mVideoRect == null) {
            mVideoRect = new Rect();
            mVideoRect.set(0, 0, video_width, video_height);
        }
        LogUtil.LogD("Adjusting window " + video_width + "x" + video_height);
        try {
            // The file's directory and name come from SdkConfig; an IOException from creating the
            // codec or muxer is rethrown unchecked.
            mVideoEncoder = new VideoEncoderCore(video_width, video_height, new File(SdkConfig.createFinalDir(activity), SdkConfig.createFinalFilename(activity)));
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        // Wraps the codec's input surface, so a swapBuffers on this surface hands one frame to the
        // encoder.
        mInputWindowSurface = new WindowSurface(mEglCore,
                mVideoEncoder.getInputSurface(), true);
    }

    private void changeState(int newState) {
        recordingState = newState;
    }

    /**
     * Recomputes the output size from the view size when none was set or it is larger than the
     * view; for example, an unset size with a 1080x2340 portrait view gives 720x1280. The EGL core
     * shares the context current on the drawing thread and is recordable so its surfaces can feed
     * a MediaCodec input surface. It must exist before startEncoder builds the window surface.
     */
    private void setSurfaceSize(int width, int height) {
        mWindowSurface = new DefaultWindowSurface();
        if (video_width <= 0 || video_height <= 0 || (video_width > width || video_height > height)) {
            setOutPutVideoSize(width, height);
        }
        LogUtil.LogD("width = " + width + " , height = " + height);
        int flags = EglCore.FLAG_RECORDABLE;
        mEglCore = new EglCore(EGL14.eglGetCurrentContext(), flags);
        //OpenGL 投影矩阵
        mIdentityMatrix = new float[16];
        Matrix.setIdentityM(mIdentityMatrix, 0);
    }

    @Override
    public void beginDraw() {
        Log.e("tag", "begin draw start");

        // While a stop is pending on the encoder thread, nothing is drawn or set up; release later
        // returns the state to STATE_DEFAULT.
        if (recordingState == EncoderStatus.STATE_STOPING) {
            LogUtil.LogD("endDraw was called, but the TextureMovieEncoder is stopped.");
            return;
        }

        if (recordingState == EncoderStatus.STATE_RECORDING) {
            // Setup happens once per recording: isReady stays true until release clears it.
            if (!isReady) {
                init();
                isReady = NativeInterface.Init(width, height);
                // A failed native init is tried again on the next frame; the EGL core, encoder
                // and surface are made only once per recording.
                if (mInputWindowSurface == null) {
                    setSurfaceSize(width, height);
                    startEncoder();
                }
                timeline.resetTime();
                // Saved before any encoder drawing so the screen viewport can be put back.
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewPort);
                if (renderRunnable == null) {
                    // Built once per recording and posted from endDraw. renderTime, set just
                    // before posting, becomes the frame's presentation time through the timeline.
                    renderRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Skips the frame while the render thread is inside its RecordingState
                            // block, or once recording has left STATE_RECORDING. The lock keeps
                            // stopEncoder from releasing the surface while it is drawn into.
                            synchronized (TextureMovieEncoder.this) {
                                if (mInputWindowSurface != null && isRecording() && !rending) {
                                    frameAvailableSoon();
                                    mHandler.sendMessage(mHandler.obtainMessage(EncoderHandlerMsg.MSG_FRAME_AVAILABLE));
                                    mInputWindowSurface.makeCurrent();
                                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                    GLES20.glViewport(mVideoRect.left, mVideoRect.top, mVideoRect.width(), mVideoRect.height());
                                    NativeInterface.RenderTexture();
                                    // Must precede swapBuffers, which submits the frame with this
                                    // timestamp.
                                    mInputWindowSurface.setPresentationTime(timeline.getTimestampNS(renderTime));
                                    mInputWindowSurface.swapBuffers();
                                }
                            }
                        }
                    };
                }
            }
            // Puts the saved viewport back at the start of every recorded frame.
            GLES20.glViewport(viewPort.get(0), viewPort.get(1), viewPort.get(2), viewPort.get(3));
            LogUtil.LogD("read status : " + mVideoEncoder.isReady);
            NativeInterface.BeginDraw();
        }
        Log.e("tag", "begin draw end");
    }

    @Override
    public void endDraw() {
        Log.e("tag", "end draw start");
        if (recordingState == EncoderStatus.STATE_STOPING) {
            LogUtil.LogD("endDraw was called, but the TextureMovieEncoder is stopped.");
            return;
        }

        // Counts endDraw calls and logs the count once 1000 ms or more have passed; startTime is
        // then cleared so the next call opens a new window.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - startTime >= 1000) {
            LogUtil.LogD("FPS : " + FPS_counter);
            FPS_counter = 0;
            startTime = 0;
        }
        FPS_counter++;

        // Renders the native texture to the default framebuffer, notes the frame time and posts
        // the encoder copy to the UI thread; rending is set only around these steps.
        if (recordingState == EncoderStatus.STATE_RECORDING && !ingore) {
            rending = true;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            NativeInterface.RenderTexture();
            renderTime = System.nanoTime();
            activity.runOnUiThread(renderRunnable);

            rending = false;
        }

        // Commands take effect here, after the frame is drawn, and are cleared after one frame
        // whether or not they applied. For example, a pause in STATE_DEFAULT is discarded.
        switch (userOperate) {
            case EncoderStatus.STATE_RECORDING:
                if (recordingState != EncoderStatus.STATE_RECORDING) {
                    timeline.restartTimeNS();
                    changeState(EncoderStatus.STATE_RECORDING);
                }
                break;
            case EncoderStatus.STATE_PAUSEING:
                if (recordingState == EncoderStatus.STATE_RECORDING) {
                    timeline.pauseRecord();
                    changeState(EncoderStatus.STATE_PAUSEING);
                }
                break;
            // A stop from recording or paused moves to STATE_STOPING, puts back the viewport and
            // hands the teardown to stopEncoder; from STATE_DEFAULT it does nothing.
            case EncoderStatus.STATE_STOPING:
                if(recordingState == EncoderStatus.STATE_RECORDING || recordingState == EncoderStatus.STATE_PAUSEING) {
                    changeState(EncoderStatus.STATE_STOPING);
                    resetViewPort();
                    timeline.restartTimeNS();
                    stopEncoder();
                }
                break;
        }
        if (userOperate != -1) {
            userOperate = -1;
        }
        Log.e("tag","end draw end");
    }

    /**
     * Reads the current viewport and puts back the saved one only if any of the four values
     * differs, e.g. saved (0,0,1080,1920) against current (10,20,100,50).
     */
    private void resetViewPort() {
        IntBuffer ib = IntBuffer.allocate(4);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, ib);
        for (int i = 0; i < ib.capacity(); i++) {
            if (viewPort.get(i) != ib.get(i)) {
                GLES20.glViewport(viewPort.get(0), viewPort.get(1), viewPort.get(2), viewPort.get(3));
                break;
            }
        }
        ib.clear();
    }

    /**
     * Message codes for EncoderHandler; a code its switch does not handle makes it throw.
     */
    interface EncoderHandlerMsg {
        int MSG_STOP_RECORDING = 0x01;
        int MSG_FRAME_AVAILABLE = 0x02;
        int MSG_FRAME_DATA = 0x03;
    }

    /**
     * Values shared by recordingState and userOperate. STATE_DEFAULT (-1) means idle for the state
     * and no pending command for userOperate.
     */
    interface EncoderStatus {
        int STATE_RECORDING = 0x0;
        int STATE_PAUSEING = 0x01;
        int STATE_STOPING = 0x02;
        int STATE_DEFAULT = -1;
    }

    /**
     * Runs on the encoder thread's Looper. It holds the encoder weakly, so queued messages do not
     * keep it reachable, and it drops messages once the encoder is collected.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<TextureMovieEncoder> mWeakEncoder;

        public EncoderHandler(TextureMovieEncoder encoder) {
            mWeakEncoder = new WeakReference<TextureMovieEncoder>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;

            TextureMovieEncoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                LogUtil.LogW("EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case EncoderHandlerMsg.MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    // Quitting after the teardown ends Looper.loop in run, so the thread clears
                    // its flags and exits.
                    Looper.myLooper().quit();
                    break;
                case EncoderHandlerMsg.MSG_FRAME_AVAILABLE:
                    encoder.handleFrameAvailable();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
