/*
 * Plays the current template animation in an embedded player while the screen is recorded with a
 * chosen music track, then turns that recording into a finished video the user can share.
 * VideoGenerateTask1 starts on every resume when the user picked a video: it appends that video to
 * the template's ending clip and converts the result to an intermediate MP4. VideoGenerateTask2
 * starts when recording ends on its own; it waits for Task1 through the shared taskStatus,
 * converts the recording, appends it to Task1's output (or to the bare ending clip) with the
 * music, writes the result under DCIM and saves a MicroFilm row. taskStatus, finishedVideoPath and
 * isManuallyStop are shared between the UI thread, the player callbacks and both tasks. Choosing a
 * template restarts playback with stopPlay() followed by play().
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.movie.AndroidInterface;
import cn.com.norvivel.movie.ScreenRecorder;
import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.OneYearApplication;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.MusicSelectActivity;
import cn.com.norvivel.oneyear.cinema.utils.CustomUnityPlayer;
import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.cinema.utils.Mp4ParserUtil;
import cn.com.norvivel.oneyear.cinema.utils.PixelUtil;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.entity.Template;
import cn.com.norvivel.oneyear.photos.utils.BitmapUtil;
import cn.com.norvivel.oneyear.photos.utils.PhotoUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.utils.ViewInjector;

import com.baidu.mobstat.StatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * MicrofilmMakingActivity 是微电影制作页面。
 */
public class MicrofilmMakingActivity extends StatActivity implements View.OnClickListener, CommonConst,
    AndroidInterface.Interface_Unity_and_Android {
  private static String TAG = "MicrofilmProductionCompleteActivity";
  private TextView saveShareTv;
  private Button playBtn;
  private RelativeLayout saveShareLayout;
  private RelativeLayout backLayout;

  private RelativeLayout unity_player;
  private RelativeLayout filletLayout;
  private CustomUnityPlayer mUnityPlayer;

  private LinearLayout templatesLayout;

  /**
   * Built only by saveMicroFilmToDatabase(); passed to the share screen, and its database row is
   * removed by deleteFinishFile() when the video file is thrown away.
   */
  private MicroFilm microFilm;

  // 生成最终视频和生成缩略图时，需要调用
  private VideoGenerateTask1 videoGenerateTask1;
  private VideoGenerateTask2 videoGenerateTask2;

  private Button addTextBtn;
  private Button addMusicBtn;

  // unity回调Android时，标记microfilm是否制作完成。
  private boolean isRecordFinished = false;
  // 区分用户主动结束录屏还是unity播放完成
  private volatile boolean isManuallyStop = false;
  /**
   * Created lazily, then reset and re-prepared on every play(); it is started in onStartPlay() and
   * stopped in stopPlay().
   */
  private MediaPlayer audioPlayer;

  /**
   * 最终合成视频路径
   */
  private String finishedVideoPath;

  /**
   * Inflated once and reused each time the share button switches to its loading state.
   */
  private AnimationDrawable loadingAnim;

  /**
   * Written on background threads by both tasks and on the UI thread by Task2's onPostExecute;
   * read by onClick(), saveAndShare(), stopVideoGenerateTask2() and Task2's wait loop. It is null
   * until a task first sets it.
   */
  private TaskStatus taskStatus;

  /** 任务进度 */
  private static enum TaskStatus {
    /**
     * Normal order is TASK1_GOING, TASK1_FINISH, TASK2_GOING, FINISH; when no user video is set,
     * Task1 never runs and Task2 moves straight to TASK2_GOING. FAILED can be set by either task.
     */
    TASK1_GOING, TASK1_FINISH, TASK2_GOING, FINISH, FAILED
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.micro_film_production_complete);

    // Releases any callback-owned window surface and asks for a 32-bit opaque pixel format for the
    // window the player view draws into.
    getWindow().takeSurface(null);
    getWindow().setFormat(PixelFormat.RGBX_8888);

    // Obtained once per activity; onStart() attaches this activity as its callback target and
    // onDestroy() quits it.
    mUnityPlayer = CustomUnityPlayer.getInstance(this);

    AppManager.getAppManager().addActivity(this);
    initView();
  }

  protected void onStart() {
    // Set on every start so the player's onStartPlay, onRecordFinish and onPlayFinish callbacks
    // reach this instance.
    mUnityPlayer.set_interface(this);
    // Rebuilt on every start so the highlighted item follows CinemaResources' current template
    // after the user comes back from another screen.
    initTemplates();
    super.onStart();
  }

  /**
   * Each resume starts a fresh playback and a fresh Task1; onPause() stops both, so the
   * intermediate video is regenerated every time the screen returns to the foreground.
   */
  public void onResume() {
    // 开启监听home键
    OneYearApplication.home_pressed = OneYearApplication.HOME_PRESSED_DEFAULT;
    // Paired with unregisterReceiver() in onPause(), so the home-key receiver is registered only
    // while the activity is resumed.
    registerReceiver(homePressReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    super.onResume();
    play();
    startVideoGenerateTask1();
  }

  /**
   * reset() runs first so setDataSource() is legal whatever state the previous playback left the
   * player in; prepare() is synchronous. Every failure is only logged, so playback of the
   * animation still goes ahead without prepared music.
   */
  private void initAudioPlayer() {
    if (null == audioPlayer) {
      audioPlayer = new MediaPlayer();
    }
    try {
      audioPlayer.reset();
      audioPlayer.setDataSource(CinemaResources.musicInfo.getPath());
      audioPlayer.prepare();
      Log.i(TAG, "audio player prepared");
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "IllegalArgumentException when initAudioPlayer()", e);
    } catch (SecurityException e) {
      Log.e(TAG, "SecurityException when initAudioPlayer()", e);
    } catch (IllegalStateException e) {
      Log.e(TAG, "IllegalStateException when initAudioPlayer()", e);
    } catch (IOException e) {
      Log.e(TAG, "IOException when initAudioPlayer()", e);
    }
  }

  private void initView() {
    ViewInjector.injectViews(this);
    // addMusicBtn is left out on purpose: it gets its listener in onStartPlay(), so it can't be
    // tapped before playback starts.
    setClickListeners(backLayout, saveShareLayout, filletLayout, playBtn);
    resizePlayLayout();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.backLayout:
      this.onBackPressed();
      break;
    case R.id.saveShareLayout:
      // FAILED shows an error at once; any other unfinished state shows a progress dialog that
      // Task2's onPostExecute cancels, and the dismiss listener then checks taskStatus again to
      // decide between sharing and the error toast.
      if (taskStatus == TaskStatus.FAILED) {
        CommonUtils.showToastMessage(this, getString(R.string.video_generate_failed));
      } else if (taskStatus != TaskStatus.FINISH) {
        ProgressHelper.getInstance().show(this, getString(R.string.micro_film_generating),
            new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                if (taskStatus == TaskStatus.FINISH) {
                  saveAndShare();
                } else {
                  CommonUtils.showToastMessage(MicrofilmMakingActivity.this,
                      getString(R.string.video_generate_failed));
                }
              }
            });
      } else {
        saveAndShare();
      }
      break;
    case R.id.playBtn:
      play();
      break;
    // A new music track makes the current video obsolete, so the generated file and its database
    // row are removed before leaving.
    case R.id.addMusicBtn:
      deleteFinishFile();
      Intent intent = new Intent(this, MusicSelectActivity.class);
      startActivity(intent);
      break;
    default:
      break;
    }
  }

  /** 保存并分享 */
  private void saveAndShare() {
    // microFilm is non-null only after saveMicroFilmToDatabase() ran with a final path, so both
    // checks together mean a saved, finished video.
    if (taskStatus == TaskStatus.FINISH && null != microFilm) {
      // 这里这么操作是为了不让MicrofilmMakingActivity对finishedVideo进行删除。
      finishedVideoPath = null;
      Intent intent = new Intent(this, CinemaSaveShareActivity.class);
      intent.putExtra(CinemaSaveShareActivity.EXTRA_MICROFILM, microFilm);
      intent.putExtra(CinemaSaveShareActivity.IS_FROM_MICROFILM, true);
      startActivity(intent);
    } else {
      CommonUtils.showToastMessage(this, getString(R.string.video_generate_failed));
    }
  }

  @Override
  public void onStartPlay() {
    // Attaching the listener 500 ms after playback begins keeps the music button inert while the
    // player is still starting.
    addMusicBtn.postDelayed(new Runnable() {
      @Override
      public void run() {
        // 开始播放，addMusicBtn解除禁用
        addMusicBtn.setOnClickListener(MicrofilmMakingActivity.this);
      }
    }, 500);

    // seekTo(0) restarts the music from the beginning on each new playback; if it is already
    // playing, it is left alone.
    if (null != audioPlayer && !audioPlayer.isPlaying()) {
      audioPlayer.seekTo(0);
      audioPlayer.start();
      Log.i(TAG, "audio player start");
    }
  }

  /** 当拼图完成之后会被调用 */
  @Override
  public void onPhotosWallFinish() {
  }

  /** 当unity录制结束之后会被调用 */
  @Override
  public void onRecordFinish() {
    // A manual stop only clears the flag, which releases the wait loop in stopPlay() and starts no
    // video generation. An automatic end marks recording as finished, starts Task2 and updates the
    // share button on the UI thread.
    if (isManuallyStop) {
      // 用户点击 stop
      isManuallyStop = false;
    } else {
      // unity 自动播放完成
      isRecordFinished = true;
      startVideoGenerateTask2();
      // 切换保存分享按钮状态
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          switchStatusOfSaveAndShareLayout();
        }
      });
    }
  }

  /** 当unity播放视频结束之后会被调用 */
  @Override
  public void onPlayFinish() {
    // Posted to the UI thread because the player callback is handled as coming from another
    // thread, as onRecordFinish() also does.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        playBtn.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * 将用户选择的视频与片尾视频合成
   */
  private void startVideoGenerateTask1() {
    // Without a user-selected video there is nothing to prepare; Task2 then uses the template's
    // ending clip directly.
    if (TextUtils.isEmpty(CinemaResources.videoInfo.getPath()))
      return;

    // Any earlier Task1 and the running ffmpeg process are stopped first, so only one Task1 writes
    // the intermediate files.
    stopVideoGenerateTask1();
    videoGenerateTask1 = new VideoGenerateTask1();
    videoGenerateTask1.execute();
  }

  /**
   * 生成shareVideo和缩略图，并保存到数据库
   */
  private void startVideoGenerateTask2() {
    stopVideoGenerateTask2();
    videoGenerateTask2 = new VideoGenerateTask2();
    videoGenerateTask2.execute();
  }

  /**
   * cancel(true) interrupts the background thread, and FfmpegUtil.stop() is called whether or not
   * a task object existed.
   */
  private void stopVideoGenerateTask1() {
    if (null != videoGenerateTask1) {
      videoGenerateTask1.cancel(true);
      videoGenerateTask1 = null;
    }
    FfmpegUtil.stop();
  }

  private void stopVideoGenerateTask2() {
    if (null != videoGenerateTask2) {
      videoGenerateTask2.cancel(true);
      videoGenerateTask2 = null;
    }
    // FfmpegUtil holds one process for both tasks, so it is stopped only while Task2 converts;
    // before that, the process may be Task1's, which Task2 waits for.
    if (taskStatus == TaskStatus.TASK2_GOING)
      FfmpegUtil.stop();
  }

  /**
   * 将微电影和相关信息，插入数据库
   */
  private void saveMicroFilmToDatabase() {
    // Called from Task2's background thread after the final conversion; nothing is saved when no
    // final path was produced.
    if (!TextUtils.isEmpty(finishedVideoPath)) {
      microFilm = new MicroFilm();
      microFilm.setTitle(DEFAULT__MICROFILM_TITLE);
      microFilm.setUserId(PreferencesUtils.getUserID(getApplication()));
      microFilm.setDescription(getString(R.string.video_share_edit_hint_text));
      microFilm.setVideoUri(ContentResolver.SCHEME_FILE + "://" + finishedVideoPath);

      long currentTime = System.currentTimeMillis();
      microFilm.setUpdateTime(currentTime);
      microFilm.setCreateTime(currentTime);

      // The cover is named after the current template and copied out of resources only the first
      // time; later films of the same template reuse the file.
      String coverPath = getExternalFilesDir(null) + MICROFILM_COVER_DIR_PATH + CinemaResources.getCurTemplate().getCoverName()
          + ".jpg";
      if (!FileUtil.isFileExists(CinemaResources.getCurTemplate().getCoverName() + ".jpg", getExternalFilesDir(null)
          + MICROFILM_COVER_DIR_PATH)) {
        if (!new File(coverPath).getParentFile().exists())
          new File(coverPath).getParentFile().mkdirs();
        FileUtil.readDrawableOutOfRes(this, CinemaResources.getCurTemplate().getCoverId(), coverPath);
      }
      microFilm.setCoverUri(ContentResolver.SCHEME_FILE + "://" + coverPath);

      // 生成一个缩略图保存
      String thumbnailPath = getExternalFilesDir(null) + MICROFILM_THUMBNAIL_DIR_PATH + UUID.randomUUID() + ".jpg";
      if (!new File(thumbnailPath).getParentFile().exists())
        new File(thumbnailPath).getParentFile().mkdirs();
      Bitmap thumbnail = BitmapUtil.decodeSampleBitmap(coverPath, MICROFILM_THUMBNAIL_SIZE, MICROFILM_THUMBNAIL_SIZE);
      if (null != thumbnail) {
        PhotoUtil.saveAsJPGto(thumbnail, thumbnailPath);
        thumbnail.recycle();
        microFilm.setThumbnailUri(ContentResolver.SCHEME_FILE + "://" + thumbnailPath);
      }

      // 每次合成的视频都插入数据库
      MicroFilmDatabaseManager.getInstance(this).saveMicrofilm(microFilm);

      // 帮助在其他手机video查看sd卡新生成的视频文件
      refreshMediaDB();
    }
  }

  /**
   * Order: keep the screen on, hide the play button, prepare the music, attach the player view,
   * start the player, clear isRecordFinished, switch the share button to loading, then delete the
   * previous result, which also drops its database row.
   */
  private void play() {
    keepScreenWakeUp();
    playBtn.setVisibility(View.INVISIBLE);
    initAudioPlayer();
    // The container is checked for children so that repeated play() calls attach the player view
    // only once.
    if (unity_player.getChildCount() == 0) {
      unity_player.addView(CustomUnityPlayer.getUnityView());
    }
    mUnityPlayer.play(true);
    isRecordFinished = false;
    switchStatusOfSaveAndShareLayout();
    deleteFinishFile();
  }

  /**
   * Runs on the calling thread and may block it for up to 3 s while waiting for the recorder to
   * report that it stopped.
   */
  private void stopPlay() {
    disKeepScreenWakeUp();
    // 标识unity播放状态
    playBtn.setVisibility(View.VISIBLE);
    // 关闭progress dialog
    ProgressHelper.getInstance().cancel(this);

    // 如果正在录制，则先结束录制
    if (ScreenRecorder.isRecording()) {
      isManuallyStop = true;
      ScreenRecorder.stopRecording();
    }
    // wait for record sdk stop recording, the maximum wait timeout is 3s
    int count = 0;
    // Polls every 200 ms. For example, after the 15th sleep the count is 15 and 15 × 200 = 3000 ≥
    // 3000, so the loop gives up. It ends earlier when onRecordFinish() clears the flag.
    while (isManuallyStop) {
      Log.i(TAG, "wait for record sdk stop......");
      try {
        Thread.sleep(200);
        if (++count * 200 >= 3000)
          break;
      } catch (InterruptedException e) {
        Log.e(TAG, "InterruptedException when Thread.sleep(200)", e);
      }
    }

    // 模拟一次点击
    if (mUnityPlayer != null) {
      View unityView = CustomUnityPlayer.getUnityView();
      unityView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
          MotionEvent.ACTION_DOWN, unityView.getLeft() + 5, unityView.getTop() + 5, 0));
      unityView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
          MotionEvent.ACTION_UP, unityView.getLeft() + 5, unityView.getTop() + 5, 0));
      mUnityPlayer.stop();
    }
    // 停止音乐
    if (null != audioPlayer && audioPlayer.isPlaying()) {
      audioPlayer.stop();
    }
    // 停止最终视频合成线程
    stopVideoGenerateTask2();
    // 切换到非录制状态
    switchStatusOfSaveAndShareLayout();
  }

  /**
   * 切换保存和分享按钮的状态，当不是录制状态时分享按钮清除动画，并显示分享文字
   */
  @SuppressLint("ResourceAsColor")
  private void switchStatusOfSaveAndShareLayout() {
    // Shows the loading animation while the player is launching or playing and recording hasn't
    // finished. Otherwise it shows the share text, which is white and clickable only once
    // recording has finished. Clickability follows recording, not taskStatus; onClick() deals with
    // a video that is still being generated.
    if (null != mUnityPlayer && (mUnityPlayer.isLaunching() || mUnityPlayer.isPlaying()) && !isRecordFinished) {
      saveShareTv.setText(null);
      if (null == loadingAnim) {
        loadingAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
      }
      saveShareTv.setBackgroundDrawable(loadingAnim);
      saveShareLayout.setClickable(false);
      loadingAnim.start();
    } else {
      if (null != loadingAnim && loadingAnim.isRunning())
        loadingAnim.stop();
      saveShareTv.setBackgroundResource(0);
      saveShareTv.setText(getString(R.string.share));
      if (isRecordFinished) {
        saveShareTv.setTextColor(getResources().getColor(R.color.white));
        saveShareLayout.setClickable(true);
      } else {
        saveShareTv.setTextColor(getResources().getColor(R.color.light_gray));
        saveShareLayout.setClickable(false);
      }
    }
  }

  /** 设置UnityPlayer显示大小，并居中显示 */
  private void resizePlayLayout() {
    // The player area is centred horizontally. For example, with a 1080 px screen width and a 960
    // px video width, mar = (1080 - 960) / 2 = 60 px on each side. The height is the video height.
    Point size = new Point();
    getWindowManager().getDefaultDisplay().getSize(size);
    int screenWidth = size.x;

    Point viewSize = PixelUtil.getVideoSize(screenWidth);
    int mar = (screenWidth - viewSize.x) / 2;
    Log.e(TAG, "Setting UnityPlayer's Margin:" + mar);
    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewSize.y);
    param.setMargins(mar, 0, mar, 0);
    param.gravity = Gravity.CENTER;
    unity_player.setLayoutParams(param);
    // The same size and margins go to filletLayout so that it lines up over the player area.
    filletLayout.setLayoutParams(param);
    Log.e(TAG, String.format(Locale.CHINA, "Unity View Size: (%d:%d)", viewSize.x, viewSize.y));
  }

  private void setClickListeners(View... views) {
    for (View v : views) {
      v.setOnClickListener(this);
    }
  }

  /**
   * 初始化模板列表
   */
  private void initTemplates() {
    // Cleared first because onStart() calls this on every start and would otherwise add duplicate
    // items.
    templatesLayout.removeAllViews();
    for (final Template template : Template.values()) {
      final View itemView = LayoutInflater.from(this).inflate(R.layout.microfilm_template_listitem, null);
      // 模板封面图片
      ImageView coverIv = (ImageView) itemView.findViewById(R.id.coverIv);
      // 模板名字
      TextView nameTv = (TextView) itemView.findViewById(R.id.nameTv);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The child index equals the Template ordinal because items are added in
          // Template.values() order and nothing else is added to this layout.
          selectTemplate(templatesLayout.indexOfChild(v));
        }
      });
      int padding = getResources().getDimensionPixelSize(R.dimen.microfilm_complete_template_padding);
      int corner = getResources().getDimensionPixelSize(R.dimen.microfilm_complete_template_corner);
      coverIv.setPadding(padding, padding, padding, padding);
      // The radius is corner minus padding, so the image's rounding fits inside the padded
      // background. For example, a 12 px corner with 4 px padding gives an 8 px radius.
      coverIv.setImageBitmap(PhotoUtil.toRoundCorner(
          BitmapFactory.decodeResource(getResources(), template.getThemeImgeId()), corner - padding));
      // 设置模板的名称
      nameTv.setText(template.getName());
      // 设置模板默认选中的状态
      if (template == CinemaResources.getCurTemplate()) {
        coverIv.setBackgroundResource(R.drawable.microfilm_template_cover_selected_bg);
        nameTv.setTextColor(getResources().getColor(R.color.microfilm_making_template_yellow));
        itemView.setBackgroundResource(R.drawable.microfilm_templates_selected_bg);
      } else {
        coverIv.setBackgroundResource(0);
        nameTv.setTextColor(Color.WHITE);
        itemView.setBackgroundResource(0);
      }

      int width = getResources().getDimensionPixelSize(R.dimen.microfilm_complete_template_layout_width);
      LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width,
          LinearLayout.LayoutParams.MATCH_PARENT);
      templatesLayout.addView(itemView, layoutParam);
    }
  }

  /**
   * 选择模板的时候被调用
   * 
   * @param index
   *          选择模板的位置
   */
  private void selectTemplate(final int index) {
    // Reselecting the current template only restarts playback. A template needing more photos than
    // are loaded asks the user first. Otherwise the template switches and play() runs from the
    // dismiss listener passed to setCurTemplate, not directly.
    Template newTemplate = Template.values()[index];
    // 选择的是当前模板
    if (CinemaResources.getCurTemplate().ordinal() == index) {
      // unity 的重新开始操作
      stopPlay();
      play();
    } else if (CinemaResources.getNumOfPhotos() < newTemplate.getPhotoNum()) {
      // 图片少了的情况
      showNeedMorePhotosDialog(index);
    } else {
      // 选择了新的模板,unity 的重新开始操作
      stopPlay();
      refreshTemplatesList(index);
      CinemaResources.setCurTemplate(MicrofilmMakingActivity.this, Template.values()[index], true,
          new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              play();
            }
          });
    }
  }

  /**
   * 刷新角标选择的状态
   * 
   * @param index
   *          选中模板的位置
   */
  private void refreshTemplatesList(int index) {
    // Applies the same selected and unselected styling as initTemplates(), keyed on the child's
    // position.
    final int childCount = templatesLayout.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View itemView = templatesLayout.getChildAt(i);
      ImageView coverIv = (ImageView) itemView.findViewById(R.id.coverIv);
      TextView nameTv = (TextView) itemView.findViewById(R.id.nameTv);
      if (i == index) {
        coverIv.setBackgroundResource(R.drawable.microfilm_template_cover_selected_bg);
        nameTv.setTextColor(getResources().getColor(R.color.microfilm_making_template_yellow));
        itemView.setBackgroundResource(R.drawable.microfilm_templates_selected_bg);
      } else {
        coverIv.setBackgroundResource(0);
        nameTv.setTextColor(Color.WHITE);
        itemView.setBackgroundResource(0);
      }
    }
  }

  /**
   * 删除已经生成的视频文件
   */
  private void deleteFinishFile() {
    // Removes the file and its database row only when the file exists on disk; finishedVideoPath
    // itself keeps its value.
    if (!TextUtils.isEmpty(finishedVideoPath) && new File(finishedVideoPath).exists()) {
      new File(finishedVideoPath).delete();
      if (null != microFilm)
        MicroFilmDatabaseManager.getInstance(this).deleteMicrofilmInfo(microFilm);

    }
  }

  /**
   * 选择新模板的时候,如果提示图片不足,显示对话框
   * 
   * @param index
   *          选中模板的位置
   */
  private void showNeedMorePhotosDialog(final int index) {
    int neededPhotosNum = Template.values()[index].getPhotoNum();
    // The "[]" placeholder in the string becomes the required count. For example, a template
    // needing 9 photos puts "9" in its place.
    String alertString = getString(R.string.more_photos_needed).replace("[]", "" + neededPhotosNum);
    AlertDialog dialog = new AlertDialog.Builder(this).setMessage(alertString)
        .setPositiveButton(R.string.append_to_enough_with_current_photos, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 选择新的模板，unity 的重新开始操作
            stopPlay();
            refreshTemplatesList(index);

            CinemaResources.setCurTemplate(MicrofilmMakingActivity.this, Template.values()[index], true,
                new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    play();
                  }
                });
          }
        })
        .setNegativeButton(R.string.back_to_add_photos, new DialogInterface.OnClickListener() {
          // Switches the template without restarting (false, no listener) and returns to the
          // selection screen so more photos can be added.
          @Override
          public void onClick(DialogInterface dialog, int which) {
            stopPlay();
            refreshTemplatesList(index);

            CinemaResources.setCurTemplate(MicrofilmMakingActivity.this, Template.values()[index], false, null);
            onBackPressed();
          }
        }).create();
    dialog.show();
  }

  /**
   * 选择新模板的时候,如果图片多于模板所需,显示对话框 该方法已经停用
   * 
   * @param index
   *          选中模板的位置
   */
  private void showNeedLessPhotosDialog(final int index) {
    // Same flow as showNeedMorePhotosDialog(), with wording for having more photos than the
    // template uses.
    String alertString = getString(R.string.less_photos_nedded).replace("[]",
        "" + Template.values()[index].getPhotoNum());
    AlertDialog dialog = new AlertDialog.Builder(this).setMessage(alertString)
        .setPositiveButton(R.string.continue_to_generate, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            stopPlay();
            refreshTemplatesList(index);

            CinemaResources.setCurTemplate(MicrofilmMakingActivity.this, Template.values()[index], true,
                new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    play();
                  }
                });
          }
        })
        .setNegativeButton(R.string.back_to_choose_again, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            stopPlay();
            refreshTemplatesList(index);

            CinemaResources.setCurTemplate(MicrofilmMakingActivity.this, Template.values()[index], false, null);
            onBackPressed();
          }
        }).create();
    dialog.show();
  }

  @Override
  public void onBackPressed() {
    // Stops playback and deletes an unshared result before opening the selection screen with its
    // refresh flag; super is not called, so this method does not finish the activity.
    stopPlay();
    deleteFinishFile();
    CinemaResources.getCurTemplate().getPhotoNum();
    Intent intent = new Intent(this, PhotosVideoSelectionActivity.class);
    intent.putExtra(PhotosVideoSelectionActivity.EXTRA_REQUIRE_REFRESH_UI, true);
    startActivity(intent);
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }

  /**
   * Task1 is stopped here directly; stopPlay() covers Task2, the music, the player and the
   * recorder.
   */
  public void onPause() {
    unregisterReceiver(homePressReceiver);
    stopVideoGenerateTask1();
    stopPlay();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Releases the music player and quits the embedded player once the activity goes away.
    audioPlayer.release();
    audioPlayer = null;
    mUnityPlayer.quit();
    super.onDestroy();
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Forwarded so the embedded player learns about focus changes.
    if (null != mUnityPlayer)
      mUnityPlayer.windowFocusChanged(hasFocus);
  }

  /**
   * Set in play() and cleared by disKeepScreenWakeUp() in stopPlay(), so the screen stays on only
   * during playback.
   */
  public void keepScreenWakeUp() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public void disKeepScreenWakeUp() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Asks the media scanner to index the new file so it shows up in other media apps; called right
   * after the database save.
   */
  private void refreshMediaDB() {
    if (!TextUtils.isEmpty(finishedVideoPath) && new File(finishedVideoPath).exists()) {
      MediaScannerConnection.scanFile(this, new String[] { finishedVideoPath }, null, null);
    }
  }

  /**
   * 将录屏视频与片尾视频及音乐合成最终视频，并保存到数据库
   */
  private class VideoGenerateTask2 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Both tasks write FORMAT_MIDDLE1_VIDEO_PATH, so Task2 waits for Task1 before reusing that
     * file.
     */
    @Override
    protected Boolean doInBackground(Void... param) {
      try {
        String oriPath;
        // 等待Task1
        if (!TextUtils.isEmpty(CinemaResources.videoInfo.getPath())) {
          int count = 0;
          while (true) {
            if (taskStatus != TaskStatus.TASK1_GOING) {
              oriPath = getExternalFilesDir(null) + FORMAT_MIDDLE2_VIDEO_PATH;
              break;
            }
            Log.d(TAG, "task2: wait for task1 finish");
            Thread.sleep(200);
            if (++count * 200 >= 10000)
              return false;
          }
        } else {
          // Without a user video, the recording is joined directly to the template's ending clip.
          oriPath = getExternalFilesDir(null) + ENDING_VIDEO_DIR_PATH + CinemaResources.getCurTemplate().getEndingVideoName();
        }
        // From here, stopVideoGenerateTask2() may stop the ffmpeg process, since it now belongs to
        // this task.
        taskStatus = TaskStatus.TASK2_GOING;
        long begintime = System.currentTimeMillis();

        // 转换录屏视频格式
        if (!FfmpegUtil.formatToMp4(getExternalFilesDir(null) + UNITY_RECORD_VIDEO_PATH,
            getExternalFilesDir(null) + FORMAT_RECORD_VIDEO_PATH, false)) {
          return false;
        }
        // 将录屏视频与ending视频合成为format_middle1_video
        List<String> srcVideoPaths = new ArrayList<String>();
        srcVideoPaths.add(getExternalFilesDir(null) + FORMAT_RECORD_VIDEO_PATH);
        srcVideoPaths.add(oriPath);
        // The recording comes first and oriPath second, with the chosen music track added to the
        // joined result.
        if (!Mp4ParserUtil.appendVideosAndAudio(CinemaResources.musicInfo.getPath(), srcVideoPaths,
            getExternalFilesDir(null) + FORMAT_MIDDLE1_VIDEO_PATH))
          return false;

        // 转换视频格式为MP4，并保存到相册
        String videoName = FileUtil.createVideoFileNameWithDate();
        // Assigned before the conversion, so deleteFinishFile() can remove the file even if a
        // later step fails after it was written.
        finishedVideoPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + CINEMA_FINISHED_DIR_PATH, videoName).getAbsolutePath();
        if (!FfmpegUtil.formatToMp4(getExternalFilesDir(null) + FORMAT_MIDDLE1_VIDEO_PATH,
            finishedVideoPath, true)) {
          return false;
        }

        // 将视频截图及相关信息插入数据库
        saveMicroFilmToDatabase();

        long endtime = System.currentTimeMillis();
        Log.i(TAG, "--------->>VideoGenerateTask 2 time: " + (endtime - begintime));
      } catch (Exception e) {
        Log.e(TAG, "VideoGenerateTask2 doInBackground error", e);
        return false;
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      try {
        ProgressHelper.getInstance().cancel(MicrofilmMakingActivity.this);
        if (result) {
          CinemaResources.finishedCinemaPath = finishedVideoPath;
          taskStatus = TaskStatus.FINISH;
        } else {
          taskStatus = TaskStatus.FAILED;
        }
      } catch (Exception e) {
        Log.e(TAG, "VideoGenerateTask2 onPostExecute error", e);
      }
      super.onPostExecute(result);
    }
  }

  /**
   * 将用户选择的视频与片尾视频合成，并转换为format_middle2_video
   */
  private class VideoGenerateTask1 extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... param) {
      try {
        // Set inside the background work rather than at execute(), and Task2's wait loop depends
        // on this value.
        taskStatus = TaskStatus.TASK1_GOING;
        long begintime = System.currentTimeMillis();

        // 将用户选择的视频与ending视频合成为format_middle1_video
        List<String> srcVideoPaths = new ArrayList<String>();
        // The user's formatted video comes first and the template ending clip second; the joined
        // file is then converted to the FORMAT_MIDDLE2_VIDEO_PATH file that Task2 reads.
        srcVideoPaths.add(getExternalFilesDir(null) + FORMAT_SELECTED_VIDEO_PATH);
        srcVideoPaths.add(getExternalFilesDir(null) + ENDING_VIDEO_DIR_PATH + CinemaResources.getCurTemplate().getEndingVideoName());
        boolean ret = Mp4ParserUtil.appendVideos(srcVideoPaths, getExternalFilesDir(null)
            + FORMAT_MIDDLE1_VIDEO_PATH);
        if (!ret) {
          taskStatus = TaskStatus.FAILED;
          return null;
        }

        // 将format_middle1_video转换为format_middle2_video
        ret = FfmpegUtil.formatToMp4(getExternalFilesDir(null) + FORMAT_MIDDLE1_VIDEO_PATH,
            getExternalFilesDir(null) + FORMAT_MIDDLE2_VIDEO_PATH, false);
        if (!ret) {
          taskStatus = TaskStatus.FAILED;
          return null;
        }

        long endtime = System.currentTimeMillis();
        Log.i(TAG, "--------->>VideoGenerateTask 1 time: " + (endtime - begintime));

        taskStatus = TaskStatus.TASK1_FINISH;
      } catch (Exception e) {
        Log.e(TAG, "VideoGenerateTask1 doInBackground error", e);
      }
      return null;
    }
  }

  /**
   * Registered only while resumed; a close-system-dialogs broadcast whose reason is "homekey"
   * records the home press in OneYearApplication, and onResume() resets it to the default.
   */
  private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (reason != null) {
          if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
            // 按下home键时home_pressed置为0
            OneYearApplication.home_pressed = OneYearApplication.HOME_PRESSED_IN_MicrofilmMakingActivity;
          }
        }
      }
    }
  };
}
