/*
 * Plays a Unity-rendered video while recording the user's voice over it, then mixes that recording
 * with background music, lets the user preview the result and passes the finished file on to
 * MusicSelectActivity. A Status state machine drives every tap: record prepare, then recording and
 * record pause, then, after Unity reports the video has ended, a background task encodes and
 * composites the audio and the screen moves to the preview states. A Timer advances the disabled
 * seek bar in 200 ms steps while Unity is playing. Length and output path are chosen in onResume,
 * except when returning after the home key was pressed here. Status, curSeekbarPosition, timer and
 * finishedPath are shared by the UI thread, Unity callbacks and the timer thread.
 */
package cn.com.norvivel.oneyear.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.norvivel.movie.AndroidInterface;
import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.OneYearApplication;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.audiorecord.utils.AudioRecordUtils;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.utils.CustomUnityPlayer;
import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import com.baidu.mobstat.StatActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for dubbing a voice-over onto the current video; it extends a Baidu statistics activity
 * and implements the constants interface that supplies the directory paths used below.
 */
@SuppressLint("NewApi")
public class RecordMusicActivity extends StatActivity implements OnClickListener, CommonConst {

    private static final String TAG = "RecordMusicActivity";

    /**
     * Current step of the record/preview state machine; only changeStatus writes it after this
     * initial value.
     */
    private Status status = Status.STATUS_RECORD_PREPARE;

    /**
     * Recorder used in a fixed pattern: startRecord and pauseRecord on taps, stopRecord when the
     * video ends or the UI resets, encodeAudio in the background task, release in onDestroy.
     */
    private AudioRecordUtils mRecordUtils;
    //视频最大时长
    private int max_length = 45 * 1000;

    private MediaPlayer audioPlayer;

    private RelativeLayout finishLayout;

    private RelativeLayout titleBack;

    private TextView descriptionTV;

    private SeekBar videoSeekBar;

    private Button recordBtn;

    private Button resetRecordBtn;

    private LinearLayout resetRecordLayout;

    private CustomUnityPlayer unityPlayer;

    private RelativeLayout unity_player;

    private RelativeLayout onTouchLayout;

    private Timer timer;

    /**
     * Last seek bar progress in milliseconds; written by the timer thread on each tick and by the
     * home-key receiver, and restored in onResume.
     */
    private int curSeekbarPosition;

    /**
     * Set by playUnity and run once Unity reports playback has started; null when resuming from a
     * pause, so no start-up actions repeat.
     */
    private OnUnityStartPlayListener onUnityStartPlayListener;

    private AudiosEncodeAndCompositeTask audiosEncodeAndCompositeTask;

    /**
     * Output file of the composite step; it is passed on only if it exists and is non-empty, and
     * it is deleted on reset.
     */
    private String finishedPath;

    public static final String EXTRA_BG_MUSIC_PATH = "bg_music_path";

    //生命周期控制
    private boolean isFromOtherPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_music);
        getWindow().takeSurface(null);
        // Requests a 32-bit window pixel format with no alpha for the window that hosts the Unity
        // view.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        AppManager.getAppManager().addActivity(this);
        mRecordUtils = new AudioRecordUtils(this);
        initView();
        // The player is created here so its completion listener is in place before any preview
        // starts.
        initAudioPlayer();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "OneYearApplication.home_pressed=" + OneYearApplication.home_pressed);

        // Length, path and player are set up only on first display or after onNewIntent, and never
        // when the user is coming back from a home-key press in this screen, so a paused session
        // survives leaving the app.
        if (isFromOtherPage && OneYearApplication.home_pressed != OneYearApplication.HOME_PRESSED_IN_RecordMusicActivity) {
            // A video path in CinemaResources selects the 45 s length and directory; without one
            // the length is 35000 ms and the _37s_ directory is used, so the seek bar max is 45000
            // or 35000.
            if (CinemaResources.videoInfo != null && !TextUtils.isEmpty(CinemaResources.videoInfo.getPath())) {
                max_length = 45 * 1000;
                finishedPath = getExternalFilesDir(null) + RECORD_MUSIC_45s_DIR_PATH
                        + FileUtil.createVideoFileNameWithDate();
            } else {
                max_length = 35 * 1000;
                finishedPath = getExternalFilesDir(null) + RECORD_MUSIC_37s_DIR_PATH
                        + FileUtil.createVideoFileNameWithDate();
            }
            videoSeekBar.setMax(max_length);
            videoSeekBar.setProgress(0);
            initUnityPlayer();
            isFromOtherPage = false;
        }
        // Clears the home-key marker so the next resume is treated as a normal one unless home is
        // pressed again.
        OneYearApplication.home_pressed = OneYearApplication.HOME_PRESSED_DEFAULT;
        // Registered here and unregistered in onPause, so each resume/pause pair is balanced.
        registerReceiver(homePressReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        videoSeekBar.setProgress(curSeekbarPosition);
        super.onResume();
    }

    /**
     * The Unity player singleton is fetched once, but the callback interface is reinstalled on
     * every fresh entry.
     */
    private void initUnityPlayer() {
        if (unityPlayer == null) {
            unityPlayer = CustomUnityPlayer.getInstance(this);
        }
        unityPlayer.set_interface(new AndroidInterface.Interface_Unity_and_Android() {
            @Override
            public void onStartPlay() {
                // Unity calls back off the UI thread, so the pending start listener and the timer
                // are started on the UI thread.
                RecordMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onUnityStartPlayListener != null) {
                            onUnityStartPlayListener.onUnityStartPlay();
                        }
                        startTimer();
                    }
                });
            }

            @Override
            public void onRecordFinish() {

            }

            @Override
            public void onPlayFinish() {
                RecordMusicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status == Status.STATUS_RECORDING) {
                            stopAudioRecord();
                            startAudioEncodeAndCompositeTask();
                        }
                    }
                });
            }

            @Override
            public void onPhotosWallFinish() {

            }
        });

    }

    private void initAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Completion only resets the preview states: back to play prepare at position
                    // 0 with the preview icon and the reset button shown.
                    if (status == Status.STATUS_PLAY_PLAYING || status == Status.STATUS_PLAY_PAUSE) {
                        changeStatus(Status.STATUS_PLAY_PREPARE);
                        videoSeekBar.setProgress(0);
                        curSeekbarPosition = 0;
                        recordBtn.setBackgroundResource(R.drawable.record_music_previewbtn);
                        resetRecordBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void initView() {
        finishLayout = (RelativeLayout) findViewById(R.id.title_right_layout);
        titleBack = (RelativeLayout) findViewById(R.id.title_left_layout);
        unity_player = (RelativeLayout) findViewById(R.id.unity_player);
        videoSeekBar = (SeekBar) findViewById(R.id.record_music_seekbar);
        recordBtn = (Button) findViewById(R.id.record_music_startBtn);
        resetRecordBtn = (Button) findViewById(R.id.record_music_restartBtn);
        resetRecordLayout = (LinearLayout) findViewById(R.id.record_music_restart_layout);
        onTouchLayout = (RelativeLayout) findViewById(R.id.onTouchLayout);
        descriptionTV = (TextView) findViewById(R.id.record_music_descriptionTv);

        //resize布局
        resizePlayLayout();

        // The first two characters are drawn at 38 px, since AbsoluteSizeSpan with one argument
        // uses pixels.
        String descriptionText = "点击录音键，边看边录音吧！";
        Spannable WordtoSpan = new SpannableString(descriptionText);

        WordtoSpan.setSpan(new AbsoluteSizeSpan(38), 0, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        descriptionTV.setText(WordtoSpan);

        // Disabled so the user cannot drag it; only the timer moves it.
        videoSeekBar.setEnabled(false);

        finishLayout.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        resetRecordBtn.setOnClickListener(this);
        onTouchLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_layout:
                // Everything is stopped and the state is reset before leaving, so the next screen
                // receives at most the path of a file that exists and is non-empty.
                stopAndResetUI();
                Intent intent = new Intent(this, MusicSelectActivity.class);
                if (!TextUtils.isEmpty(finishedPath)) {
                    if (new File(finishedPath).exists() && new File(finishedPath).length() > 0) {
                        intent.putExtra(MusicSelectActivity.EXTRA_RECORD_MUSIC_PATH, finishedPath);
                    }
                }
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.title_left_layout:
                onBackPressed();
                break;
            case R.id.record_music_restartBtn:
                resetRecord();
                break;
            // Tapping the video area can only pause active recording or preview; it never starts
            // either one.
            case R.id.onTouchLayout:
                if (status == Status.STATUS_PLAY_PLAYING || status == Status.STATUS_RECORDING) {
                    handleRecordBtnClicked();
                }
                break;
            case R.id.record_music_startBtn:
                handleRecordBtnClicked();
                break;
            default:
                break;
        }
    }

    /**
     * One tap advances the state machine. From the two prepare states the work waits for Unity's
     * start callback, so recording or audio begins in step with the video. From the paused states
     * Unity, recorder or player resume at once. From the active states everything pauses and the
     * screen may sleep again.
     */
    private void handleRecordBtnClicked() {
        switch (status) {
            case STATUS_RECORD_PREPARE:
                playUnity(new OnUnityStartPlayListener() {
                    @Override
                    public void onUnityStartPlay() {
                        recordBtn.setBackgroundResource(R.drawable.record_music_startbtn_selected);
                        resetRecordLayout.setVisibility(View.INVISIBLE);
                        mRecordUtils.startRecord();
                        changeStatus(Status.STATUS_RECORDING);
                    }
                });
                break;
            case STATUS_RECORD_PAUSE:
                playUnity(null);
                recordBtn.setBackgroundResource(R.drawable.record_music_startbtn_selected);
                resetRecordLayout.setVisibility(View.INVISIBLE);
                mRecordUtils.startRecord();
                changeStatus(Status.STATUS_RECORDING);
                break;
            case STATUS_RECORDING:
                disKeepScreenWakeUp();
                recordBtn.setBackgroundResource(R.drawable.record_music_startbtn_normal);
                resetRecordLayout.setVisibility(View.VISIBLE);
                unityPlayer.pausePlay();
                mRecordUtils.pauseRecord();
                changeStatus(Status.STATUS_RECORD_PAUSE);
                break;
            case STATUS_PLAY_PREPARE:
                playUnity(new OnUnityStartPlayListener() {
                    @Override
                    public void onUnityStartPlay() {
                        audioPlayer.start();
                        recordBtn.setBackgroundResource(R.drawable.record_music_startbtn_selected);
                        changeStatus(Status.STATUS_PLAY_PLAYING);
                    }
                });
                break;
            case STATUS_PLAY_PAUSE:
                playUnity(null);
                audioPlayer.start();
                recordBtn.setBackgroundResource(R.drawable.record_music_startbtn_selected);
                changeStatus(Status.STATUS_PLAY_PLAYING);
                break;
            case STATUS_PLAY_PLAYING:
                disKeepScreenWakeUp();
                recordBtn.setBackgroundResource(R.drawable.record_music_previewbtn);
                unityPlayer.pausePlay();
                audioPlayer.pause();
                changeStatus(Status.STATUS_PLAY_PAUSE);
                break;
            default:
                break;
        }
    }

    //编码后的音频播放
    private void prepareAudioPlayer() {
        // reset returns the player to idle so setDataSource is legal whatever state an earlier
        // preview left it in; errors are only logged.
        if (audioPlayer == null) {
            initAudioPlayer();
        }
        if (!TextUtils.isEmpty(finishedPath) && new File(finishedPath).exists()) {
            try {
                audioPlayer.reset();
                audioPlayer.setDataSource(finishedPath);
                audioPlayer.prepare();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException", e);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException", e);
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
            }
        }
    }

    private void stopAudioRecord() {
        if (mRecordUtils != null) {
            mRecordUtils.stopRecord();
        }
    }

    /**
     * Only one task runs at a time: a previous one is cancelled and FFmpeg is stopped before a new
     * task is created.
     */
    private void startAudioEncodeAndCompositeTask() {
        if (audiosEncodeAndCompositeTask != null) {
            audiosEncodeAndCompositeTask.cancel(true);
            FfmpegUtil.stop();
            audiosEncodeAndCompositeTask = null;
        }
        audiosEncodeAndCompositeTask = new AudiosEncodeAndCompositeTask();
        audiosEncodeAndCompositeTask.execute();
    }

    //音频编码和合成任务
    private class AudiosEncodeAndCompositeTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            ProgressHelper.getInstance().show(RecordMusicActivity.this, getString(R.string.record_dialog_content));
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                mRecordUtils.encodeAudio();
                String bg_music_path = getIntent().getStringExtra(EXTRA_BG_MUSIC_PATH);
                if (TextUtils.isEmpty(bg_music_path)) {
                    if (CinemaResources.videoInfo != null && !TextUtils.isEmpty(CinemaResources.videoInfo.getPath())) {
                        bg_music_path = getExternalFilesDir(null) + TEMPLATE_MUSIC_45s_DIR_PATH + CinemaResources.getCurTemplate().getDefaultMusic().name().toLowerCase() + ".mp4";
                    } else {
                        bg_music_path = getExternalFilesDir(null) + TEMPLATE_MUSIC_37s_DIR_PATH + CinemaResources.getCurTemplate().getDefaultMusic().name().toLowerCase() + ".mp4";
                    }
                }
                result = FfmpegUtil.compositeAudios(finishedPath, bg_music_path, getExternalFilesDir(null) + RECORD_VOICEOVER_M4A_PATH);

            } catch (Exception e) {
                Log.e(TAG, "AudiosCompositeTask-doInBackground", e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                ProgressHelper.getInstance().cancel(RecordMusicActivity.this);
                if (result) {
                    prepareAudioPlayer();
                    changeStatus(RecordMusicActivity.Status.STATUS_PLAY_PREPARE);
                    videoSeekBar.setProgress(0);
                    curSeekbarPosition = 0;
                    resetRecordLayout.setVisibility(View.VISIBLE);
                    recordBtn.setBackgroundResource(R.drawable.record_music_previewbtn);
                    finishLayout.setVisibility(View.VISIBLE);
                } else {
                    CommonUtils.showToastMessage(RecordMusicActivity.this, getString(R.string.audio_generate_failed));
                }
            } catch (Exception e) {
                Log.e(TAG, "AudiosCompositeTask-onPostExecute", e);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 重置录音
     */
    private void resetRecord() {
        // The file is deleted after stopping, so a later finish tap finds no file and passes no
        // path.
        stopAndResetUI();
        FileUtil.deleteFile(finishedPath);
    }

    /**
     * Stops Unity, the audio player, the recorder and the timer, and returns the UI to record
     * prepare. If Unity is paused it is first set playing again and then stopped.
     */
    private void stopAndResetUI() {
        if (unityPlayer != null) {
            if (status == Status.STATUS_RECORD_PAUSE
                    || status == Status.STATUS_PLAY_PAUSE) {
                playUnity(null);
            }
            stopUnity();
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        stopAudioRecord();

        resetUI();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void resetUI() {
        changeStatus(Status.STATUS_RECORD_PREPARE);
        videoSeekBar.setProgress(0);
        curSeekbarPosition = 0;
        finishLayout.setVisibility(View.INVISIBLE);
        recordBtn.setBackgroundResource(R.drawable.record_music_startbtn_normal);
        resetRecordLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces any pending start listener, keeps the screen on and attaches the shared Unity view
     * to the container only once, even across repeated calls.
     */
    private void playUnity(OnUnityStartPlayListener onUnityStartPlayListener) {
        /**
         * 回调，unity开始播放之后回调此接口。
         */
        this.onUnityStartPlayListener = onUnityStartPlayListener;
        keepScreenWakeUp();
        if (unity_player.getChildCount() == 0) {
            unity_player.addView(CustomUnityPlayer.getUnityView());
        }
        unityPlayer.play(false);
    }

    private void stopUnity() {
        if (unityPlayer != null) {
            //停止播放前先发送一次touch事件
            View mUnityView = CustomUnityPlayer.getUnityView();
            // The synthetic down and up events land 5 px inside the view's top-left corner and
            // carry the same uptime timestamp.
            mUnityView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, mUnityView.getLeft() + 5, mUnityView.getTop() + 5, 0));
            mUnityView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, mUnityView.getLeft() + 5, mUnityView.getTop() + 5, 0));
            unityPlayer.stop();
        }
    }

    /**
     * Any earlier timer is cancelled so only one ticks. Every 200 ms, while Unity is playing,
     * progress grows by 200 until it reaches max_length minus 200. With max 45000 the tick at
     * 44600 moves it to 44800, and the next tick cancels the timer, so the bar stops at 44800.
     */
    private void startTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                if (unityPlayer != null && unityPlayer.isPlaying()) {

                    if (videoSeekBar.getProgress() < (max_length - 200)) {
                        curSeekbarPosition = videoSeekBar.getProgress() + 200;
                        videoSeekBar.setProgress(curSeekbarPosition);
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            }
        }, 200, 200);
    }

    /**
     * The first three states cover recording and the last three cover previewing the composited
     * result.
     */
    private enum Status {
        //录音准备中
        STATUS_RECORD_PREPARE,
        //录音中
        STATUS_RECORDING,
        //录音暂停
        STATUS_RECORD_PAUSE,
        //试听准备中
        STATUS_PLAY_PREPARE,
        //试听中
        STATUS_PLAY_PLAYING,
        //试听暂停
        STATUS_PLAY_PAUSE
    }

    /**
     * Single point for state changes, so every transition is logged.
     */
    private void changeStatus(Status status) {
        this.status = status;
        Log.i(TAG, "status: " + this.status.name());
    }

    /**
     * Sizes the video container and the touch overlay to full screen width at a 4:3 ratio, e.g.
     * width 1080 gives height 810, so the overlay exactly covers the video.
     */
    private void resizePlayLayout() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, (int) (size.x * 0.75f));
        params.gravity = Gravity.CENTER;
        Log.i(TAG, "resizePlayLayout: width=" + size.x + ",heigth=" + (int) (size.x * 0.75f));

        unity_player.setLayoutParams(params);
        onTouchLayout.setLayoutParams(params);
    }


    /**
     * Discards the recording, then starts MusicSelectActivity and forwards the incoming "position"
     * extra (default 0) as "cposition". super is not called, so this method does not finish the
     * activity itself.
     */
    @Override
    public void onBackPressed() {
        resetRecord();
        int cposition = getIntent().getIntExtra("position", 0);

        Intent intent = new Intent(this, MusicSelectActivity.class);
        intent.putExtra("cposition", cposition);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Active recording or preview is paused through the same path as a tap, so the screen is in a
     * paused state when it returns.
     */
    @Override
    public void onPause() {
        unregisterReceiver(homePressReceiver);
        if (status == Status.STATUS_PLAY_PLAYING || status == Status.STATUS_RECORDING) {
            handleRecordBtnClicked();
        }
        super.onPause();
    }

    /**
     * Releases Unity, the audio player and the recorder. The player reference is cleared so
     * initAudioPlayer would build a new one.
     */
    @Override
    protected void onDestroy() {
        if (unityPlayer != null) {
            unityPlayer.quit();
        }

        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (mRecordUtils != null) {
            mRecordUtils.release();
        }
        super.onDestroy();
    }

    private void keepScreenWakeUp() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void disKeepScreenWakeUp() {
        // FLAG_KEEP_SCREEN_ON is in the mask but not in the flags, so it is cleared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Unity is told about focus changes so it can pause or resume rendering along with the window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (unityPlayer != null) {
            unityPlayer.windowFocusChanged(hasFocus);
        }
    }

    /**
     * The home key shows up as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey". It marks the
     * press as happening in this screen and saves the seek position, which makes onResume skip
     * re-initialisation.
     */
    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {// 创建一个广播接收器，实时接收系统广播的内容
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if (reason != null) {

                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        OneYearApplication.home_pressed = OneYearApplication.HOME_PRESSED_IN_RecordMusicActivity;
                        curSeekbarPosition = videoSeekBar.getProgress();
                    }
                }
            }
        }
    };

    /**
     * setIntent makes later reads of the background music and position extras use the new intent,
     * and the flag makes the next onResume set up length, path and Unity again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isFromOtherPage = true;
    }

    /**
     * Callback run on the UI thread after Unity reports playback has started.
     */
    public interface OnUnityStartPlayListener {
        void onUnityStartPlay();
    }


}
