/*
 * Records microphone audio as 16-bit stereo PCM at 44100 Hz into a file under the app's external
 * files directory on a background AsyncTask, then encodes that file to AAC and wraps it as M4A.
 * startRecord, pauseRecord and stopRecord only change the volatile status field (and wake the task
 * where needed). The recording task reads status on each loop pass and either appends one buffer
 * of audio, parks in doWait, or stops. doWait and doNotify share signalLock and the wasSignalled
 * flag, so a wake-up sent before the task parks is not lost. AudioEncoderTask runs encodeAudio
 * behind a progress dialog on whatever PCM the file holds. release frees the recorder and encoder,
 * and startRecord rebuilds them.
 */
package cn.com.norvivel.oneyear.audiorecord.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.todoroo.aacenc.AACEncoder;
import com.todoroo.aacenc.AACToM4A;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 录制音频工具类
 *
 *
 */
public class AudioRecordUtils implements CommonConst {
    private static final String TAG = "AudioRecordUtils";
    private Context mContext;
    private AudioRecordTask audioRecordTask;

    private AACEncoder encoder;

    private final int audioSource = MediaRecorder.AudioSource.MIC;
    private final int sampleRateInHz = 44100;
    private final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum buffer size reported for this sample rate, channel and format combination. Each
     * recording pass reads only a quarter of it.
     */
    private int inBufSize;

    private AudioRecord audioRecord;

    private static final int STATUS_PREPARED = 1;
    private static final int STATUS_RECORDING = 2;
    private static final int STATUS_PAUSE = 3;
    private static final int STATUS_STOP = 4;
    /**
     * Starts at -1 until initAudioRecord sets STATUS_PREPARED. It is written on the caller's
     * thread and read in the task's loop, and volatile makes each write visible there without a
     * lock.
     */
    private volatile int status = -1;

    /**
     * Opened lazily by AudioRecordTask and closed and nulled in its finally block, so each new
     * task reopens the PCM file.
     */
    private RandomAccessFile mRandomAccessFile = null;

    /**
     * Guards wasSignalled. doWait waits on this object and doNotify notifies it.
     */
    private Object signalLock = new Object();
    private ProgressDialog mProgressDialog;

    public AudioRecordUtils(Context context) {
        this.mContext = context;
        initAudioRecord();
    }

    /**
     * Also called from startRecord after release() has nulled audioRecord. It then rebuilds the
     * encoder and dialog and resets status to STATUS_PREPARED, so a new take starts.
     */
    private void initAudioRecord() {
        inBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, inBufSize);

        encoder = new AACEncoder();

        mProgressDialog = new ProgressDialog(mContext);

        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(mContext.getResources().getString(R.string.record_dialog_title));
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.record_dialog_content));

        status = STATUS_PREPARED;
    }

    /**
     * 录制
     */
    public void startRecord() {
        if (audioRecord == null) {
            initAudioRecord();
        }
        // A new take starts only from prepared or stopped. The old pcm, aac and m4a files are
        // deleted and any previous task is cancelled, so the pcm file begins empty. From pause,
        // the waiting task is only woken and keeps appending to the same file. The status is set
        // before the task runs or wakes, so the task never waits on it.
        if (status == STATUS_STOP || status == STATUS_PREPARED) {
            deleteTempFiles();
            if (audioRecordTask != null) {
                audioRecordTask.cancel(true);
                audioRecordTask = null;
            }
            audioRecordTask = new AudioRecordTask();
            status = STATUS_RECORDING;
            audioRecordTask.execute();
        } else {
            status = STATUS_RECORDING;
            doNotify();
        }
    }

    /**
     * Only sets the flag. The task finishes its current read and write, sees STATUS_PAUSE on its
     * next pass and parks in doWait until startRecord or stopRecord wakes it.
     */
    public void pauseRecord() {
        status = STATUS_PAUSE;
    }

    public void stopRecord() {
        // Wakes a task parked in doWait so that it sees STATUS_STOP, stops the AudioRecord and
        // closes the file.
        status = STATUS_STOP;
        doNotify();
    }

    /**
     * Stops first, so a parked task is woken and ends, then removes the pcm, aac and m4a files so
     * no earlier take remains.
     */
    public void resetRecord() {
        stopRecord();
        deleteTempFiles();
    }

    /**
     * The spinner is shown on the UI thread before encoding starts and hidden afterwards. Any
     * exception from encodeAudio is logged, and the result is always null.
     */
    public class AudioEncoderTask extends AsyncTask<Void, Void, Long> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            try {
                encodeAudio();
            } catch (Exception e) {
                Log.e(TAG, "AudioEncoderTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                System.out.println("audio" + e.getStackTrace());
                Log.e(TAG, "AudioEncoderTask", e);
            }
        }
    }

    /**
     * Reads the whole PCM file into one array, passes it to the encoder in a single encode call to
     * write the AAC file, then converts that AAC file to M4A. Example: 10 seconds of stereo 16-bit
     * audio at 44100 Hz is 44100 × 2 × 2 × 10 = 1,764,000 bytes held in memory at once.
     */
    public void encodeAudio() {

        try {
            DataInputStream mDataInputStream = new DataInputStream(new FileInputStream(mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_PCM_PATH));
            File file = new File(mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_PCM_PATH);

            // The array is sized from the file length on disk, cast to int.
            byte[] b = new byte[(int) file.length()];
            mDataInputStream.read(b);

            encoder.init(128000, 2, 44100, 16, mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_AAC_PATH);

            encoder.encode(b);
            encoder.uninit();
            mDataInputStream.close();

            try {
                // A failed conversion is caught here, apart from the outer handlers, so the AAC
                // file written above is left in place.
                new AACToM4A().convert(mContext, mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_AAC_PATH, mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_M4A_PATH);
            } catch (IOException e) {
                Log.e("ERROR", "error converting", e);
            }
        } catch (FileNotFoundException e) {
            Log.e("ERROR", "file_not_found", e);
        } catch (IOException e) {
            Log.e("ERROR", "io_error", e);
        }

    }


    /**
     * 获取录音文件
     */
    private class AudioRecordTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            try {
                try {
                    // After deleteTempFiles this opens a new empty file. Otherwise an already open
                    // file is reused.
                    if (mRandomAccessFile == null) {
                        mRandomAccessFile = new RandomAccessFile(new File(mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_PCM_PATH), "rw");
                    }

                    boolean isRecording = true;
                    // Both buffers hold inBufSize / 4 bytes. For example, a minimum buffer of
                    // 14144 bytes gives 3536 bytes per pass, which is 884 stereo 16-bit frames,
                    // about 20 ms at 44100 Hz.
                    byte[] b = new byte[inBufSize / 4];

                    ByteBuffer buff = ByteBuffer.allocateDirect(inBufSize / 4);
                    while (isRecording) {
                        switch (status) {
                            case STATUS_PREPARED:
                            // Both states park the thread. After doWait returns, the loop reads
                            // status again to decide what to do next.
                            case STATUS_PAUSE:
                                Log.d(TAG, "status: STATUS_PAUSE");
                                doWait();
                                break;

                            case STATUS_RECORDING:
                                Log.d(TAG, "status: STATUS_RECORDING");
                                // Called on every pass, so recording restarts after a pause
                                // without a separate resume step.
                                audioRecord.startRecording();
                                // AudioRecord.read fills the direct buffer from its start without
                                // moving its position. That is why get(b) copies from offset 0 and
                                // clear() readies the buffer for the next pass.
                                audioRecord.read(buff, buff.capacity());
                                // Seeking to the current length makes every chunk append,
                                // including chunks written after a resume.
                                mRandomAccessFile.seek(mRandomAccessFile.length());
                                buff.get(b);
                                mRandomAccessFile.write(b, 0, b.length);
                                buff.clear();
                                break;

                            case STATUS_STOP:
                                Log.d(TAG, "status: STATUS_STOP");
                                // Ending the loop lets the finally block close the file.
                                audioRecord.stop();
                                isRecording = false;
                                break;
                        }
                    }

                } catch (FileNotFoundException e) {
                    System.out.println("audio" + e.getStackTrace());
                    Log.e("ERROR", "file_not_found", e);
                } catch (IOException e) {
                    System.out.println("audio" + e.getStackTrace());
                    Log.e("ERROR", "io_error", e);
                } finally {
                    if (mRandomAccessFile != null) {
                        mRandomAccessFile.close();
                        mRandomAccessFile = null;
                    }

                }
            } catch (Exception e) {
                System.out.println("audio" + e.getStackTrace());
                Log.e(TAG, "AudioRecordTask", e);
            }
            return null;
        }
    }

    /**
     * Set by doNotify and cleared by doWait. A notify that arrives before the task waits is kept,
     * and a wake-up without a signal only loops back into wait().
     */
    private boolean wasSignalled = false;

    private void doWait() {
        synchronized (signalLock) {
            while (!wasSignalled) {
                try {
                    signalLock.wait();
                } catch (InterruptedException e) {
                }
            }
            //clear signal and continue running.
            wasSignalled = false;
        }
    }

    private void doNotify() {
        synchronized (signalLock) {
            wasSignalled = true;
            signalLock.notify();
        }
    }

    /**
     * Removes all three outputs (aac, pcm, m4a). startRecord calls this before every new take.
     */
    public void deleteTempFiles() {
        FileUtil.deleteFile(mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_AAC_PATH);
        FileUtil.deleteFile(mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_PCM_PATH);
        FileUtil.deleteFile(mContext.getExternalFilesDir(null) + RECORD_VOICEOVER_M4A_PATH);
    }

    /**
     * Also deletes the recorded files. audioRecord and encoder are nulled, so the next startRecord
     * runs initAudioRecord again.
     */
    public void release() {
        deleteTempFiles();

        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (encoder != null) {
            encoder.uninit();
            encoder = null;
        }
    }
}
