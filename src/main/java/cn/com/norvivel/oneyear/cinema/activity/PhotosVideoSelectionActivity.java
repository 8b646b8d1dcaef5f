/*
 * Lets the user fill the slots of the current cinema template with photos and, when the template
 * has a video, one video, then prepares those files and opens MicrofilmMakingActivity. onCreate
 * checks that a template exists, initView wires the chooser strip, and refreshSourcesList sizes
 * the slots and calls showAllMedia, which starts a ReadAllMediaTask to query MediaStore and cache
 * thumbnails. The fragment container switches between an all-media grid, an album list and a
 * per-album grid; curFragment tracks which one is shown, and wipeCurFragment either hides it or
 * pops it before the next one appears. Whether photos or videos are offered depends on
 * toChooseVideo, which checks for the template's last, video-only slot. The make button needs at
 * least six photos and runs CheckAndPostProcessTask, which makes the images square, crops the
 * video and writes the results into the shared CinemaResources state.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.OneYearApplication;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.CreateActivity;
import cn.com.norvivel.oneyear.activity.RecordMusicActivity;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.cinema.utils.MediaMetadataUtil;
import cn.com.norvivel.oneyear.entity.AlbumInfo;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.entity.PhotoList;
import cn.com.norvivel.oneyear.fragment.create.PhotosAlbumFragment;
import cn.com.norvivel.oneyear.fragment.create.VideoGridFragment;
import cn.com.norvivel.oneyear.fragment.create.VideosAlbumFragment;
import cn.com.norvivel.oneyear.photos.activity.PhotoCutActivity;
import cn.com.norvivel.oneyear.photos.activity.PhotosAlbumGridFragment;
import cn.com.norvivel.oneyear.photos.utils.BitmapUtil;
import cn.com.norvivel.oneyear.photos.utils.CheckImageLoaderConfiguration;
import cn.com.norvivel.oneyear.photos.utils.PhotoUtil;
import cn.com.norvivel.oneyear.photos.utils.ThumbnailsUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.LogUtil;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.utils.ViewInjector;
import cn.com.norvivel.oneyear.widgets.ChooseListView;
import cn.com.norvivel.oneyear.widgets.DraggableHorizontalLinearLayout;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the screen's own clicks, this activity receives callbacks from every fragment it hosts
 * and from the chooser strip (clip taps, double taps), so the fragments hand selections back to it
 * rather than editing the slots themselves.
 */
public class PhotosVideoSelectionActivity extends FragmentActivity implements View.OnClickListener,
        PhotosAlbumGridFragment.OnPhotoClickListener, PhotosAlbumFragment.OnPhotosFolderClickListener,
        ChooseListView.VideoIvClickListener, VideosAlbumFragment.OnVideoFolderClickListener,
        VideoGridFragment.OnVideoClickListener, DraggableHorizontalLinearLayout.OnItemDoubleClickListener, CommonConst{
    
    private static final String TAG = "PhotosVideoSlectionActivity";
    private RelativeLayout title_leftLayout;
    private RelativeLayout title_rightLayout;
    private TextView albumTv;
    private TextView descriptionTv;
    private TextView cancelTv;
    private Button cameraBtn;
    private TextView titleTv;
    private Button makeBtn;
    private FragmentManager fragmentManager;
    private FrameLayout frameLayout;
    /**
     * The fragment now shown in fragmentLayout. showAllMedia, showAblum and showList set it,
     * wipeCurFragment hides or pops it, and onBackPressed and the clip callbacks branch on its
     * type.
     */
    private Fragment curFragment;
    /**
     * Cached all-photos grid, assigned only in ReadAllMediaTask.onPostExecute; after that it is
     * shown and hidden, not recreated, so MediaStore is read again only if it is still null.
     */
    private PhotosAlbumGridFragment allPhotosFragment;
    private VideoGridFragment allVideosFragment;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_TO_CAMERA_ACTIVITY = 0;
    private static final int REQUEST_TO_PHOTO_CUT = 1;
    private static final int REQUEST_TO_VIDEO_CUT = 2;
    private LinearLayout bottomLayout;
    private ChooseListView chooseListView;
    /**
     * Number of slots in the chooser strip: 9 when the template has a video, else 8, set in
     * refreshSourcesList.
     */
    private int sourcesNum;  // 选择资源总数
    private PhotosAlbumFragment photosAlbumFragment;
    private VideosAlbumFragment videosAlbumFragment;
    /**
     * Held so that a second tap on make, or onPause, can cancel a run that is still going.
     */
    private CheckAndPostProcessTask checkAndPostProcessTask;
    public static final String EXTRA_TO_TAKE_PICTURE = "to_take_picture";
    public static final String EXTRA_PICTURE_PATH = "picture_path";
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_REQUIRE_REFRESH_UI = "refresh_ui";
    /**
     * The camera and cut screens return these values as resultCode in place of RESULT_OK, and
     * onActivityResult switches on them.
     */
    public static final int RESULT_FROM_TAKE_PICTURE = 3; // 从拍照界面返回
    public static final int RESULT_FROM_RECORD_VIDEO = 4; // 从录视频界面返回
    public static final int RESULT_FROM_PHOTO_CUT = 5; // 从裁照片界面返回
    
    /**
     * The current media read, kept so that showAllMedia and cancelAllTask can cancel it.
     */
    private ReadAllMediaTask readAllMediaTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Without a chosen template the user goes back to the tab host and this activity finishes.
        // refreshSourcesList and toChooseVideo call getCurTemplate().hasVideo(), so setup must not
        // run in that case.
        if (CinemaResources.getCurTemplate() == null) {
            startActivity(new Intent(this, TabHostActivity.class));
            finish();
        }else {
            setContentView(R.layout.photos_and_video_selection);
            fragmentManager = getSupportFragmentManager();
            initView();
            refreshSourcesList();
        }
    }
    
    
    /**
     * 初始化控件
     */
    private void initView() {
        // The view fields are not assigned anywhere else in the class, so every listener call
        // below depends on this injection having filled them.
        ViewInjector.injectViews(this);
        title_leftLayout.setOnClickListener(this);
        title_rightLayout.setOnClickListener(this);
        makeBtn.setOnClickListener(this);
        // Any touch on the media area ends drag mode in the chooser strip; returning false lets
        // the same touch still reach the fragments.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelDrag();
                return false;
            }
        });
        
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        // Overreach is a third of the display width, for example 1080 px wide gives 360.
        chooseListView.setOverreach(p.x / 3);
        chooseListView.setVideoIvClickListener(this);
        chooseListView.setOnItemDoubleClickListener(this);
        // Deleting a clip changes the selected count, so the make button's label is refreshed
        // here.
        chooseListView.setOnItemdeletedListener(new ChooseListView.OnItemdeletedListener() {
            
            @Override
            public void onItemdeleted() {
                makeBtn.setText(chooseListView.getCurSelectedNum() + "");
            }
        });
    }
    
    
    /**
     * 刷新异次元素材列表
     */
    private void refreshSourcesList() {
        // The video always takes the last slot, index sourcesNum - 1, which is what toChooseVideo
        // and onItemDoubleClick test for.
        if (CinemaResources.getCurTemplate().hasVideo()) {
            sourcesNum = 9;
        }else {
            sourcesNum = 8;
        }
        // The strip must be initialised before getCurSelectedNum is read for the button label.
        chooseListView.init(sourcesNum);
        makeBtn.setText(chooseListView.getCurSelectedNum() + "");
        // The image loader configuration is checked before showAllMedia creates the first grid
        // fragment.
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
        showAllMedia();
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.title_leftLayout:
            // 显示文件夹列表，左下角按钮不可见
            showAblum();
            break;

        case R.id.title_rightLayout:
            // cancelTv is visible only in album-list mode (showAblum shows it, showAllMedia and
            // showList hide it). There the right title button acts as cancel and goes to
            // CreateActivity; otherwise it opens the camera.
            if (cancelTv.getVisibility() == View.VISIBLE) {
                // 显示异次元列表
                Intent intent = new Intent(this, CreateActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }else {
                // 拍照、录像
                Intent intent = new Intent(this, CameraActivity.class);
                // The camera is told to take a picture or record video to match the kind of slot
                // now selected.
                if (!toChooseVideo()) {
                    intent.putExtra(EXTRA_TO_TAKE_PICTURE, true);
                }else {
                    intent.putExtra(EXTRA_TO_TAKE_PICTURE, false);
                }
                startActivityForResult(intent, REQUEST_TO_CAMERA_ACTIVITY);
            }
            break;
        case R.id.makeBtn:
            // Only photos count toward the minimum, so five photos plus a video still shows the
            // dialog.
            if (chooseListView.getCurSelectedPhotosNum() < 6) {
                String alertString = getString(R.string.not_enough_resources_description);
                CommonUtils.showDialogMessage(this, alertString);
                return;
            }
            // A run still in progress is cancelled and ffmpeg stopped first, so two runs do not
            // process the same CinemaResources entries at once.
            if (checkAndPostProcessTask != null) {
                checkAndPostProcessTask.cancel(true);
                FfmpegUtil.stop();
            }
            checkAndPostProcessTask = new CheckAndPostProcessTask();
            checkAndPostProcessTask.execute();
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onVideoIvClick() {
        // Returns to the all-media list only when no video screen is already shown; showAllMedia
        // then picks photos or videos from the selected slot.
        if (!(curFragment instanceof VideosAlbumFragment) && !(curFragment instanceof VideoGridFragment)) {
            showAllMedia();
        }
    }
    
    @Override
    public void onPhotoIvClick() {
        // The same as onVideoIvClick, for photo screens.
        if (!(curFragment instanceof PhotosAlbumFragment) && !(curFragment instanceof PhotosAlbumGridFragment)) {
            showAllMedia();
        }
    }
    
    @Override
    public void onPhotosFolderClick(AlbumInfo albumInfo) {
        showList(albumInfo);
    }
    

    @Override
    public void onVideoFolderClick(AlbumInfo albumInfo) {
        showList(albumInfo);
    }


    @Override
    public void onPhotoClickListener(PhotoInfo photoInfo) {
        // Photo taps are ignored while the video slot is selected. Otherwise the photo goes into
        // the current slot, the count is refreshed and selection moves to the next box.
        if (!toChooseVideo()) {
            LogUtil.logI(TAG, "photo clicked : " + photoInfo.getPath_absolute());
            chooseListView.setImage(photoInfo.getImage_id(), photoInfo.getPath_absolute());
            makeBtn.setText(chooseListView.getCurSelectedNum() + "");
            chooseListView.scrollToNextBox();
        }
    }

    
    @Override
    public void onVideoClick(PhotoInfo photoInfo) {
        String videoPath = photoInfo.getPath_absolute();
        // Videos whose reported duration is below 10000 are rejected with the 'less than 10s'
        // toast. An accepted video fills the slot, and its height, width and length go into
        // CinemaResources.videoInfo, which checkAndPostProcess later uses to decide on and compute
        // the crop.
        if (MediaMetadataUtil.getDuration(videoPath) < 10000) {
            CommonUtils.showToastMessage(this, getString(R.string.video_length_less_than_10s));
        }else {
            chooseListView.setImage(photoInfo.getImage_id(), photoInfo.getPath_absolute());
            CinemaResources.videoInfo.setHeight(MediaMetadataUtil.getHeight(videoPath));
            CinemaResources.videoInfo.setWidth(MediaMetadataUtil.getWidth(videoPath));
            CinemaResources.videoInfo.setLength(MediaMetadataUtil.getDuration(videoPath));
            makeBtn.setText(chooseListView.getCurSelectedNum() + "");
        }
    }
    
    
    /**
     *  显示图片或视频列表
     */
    private void showAllMedia() {
        
        // Skips all work if the matching all-media grid is already shown: all photos in photo mode
        // or all videos in video mode. Repeated taps therefore do not rebuild the list.
        if (!(!toChooseVideo() && allPhotosFragment != null && curFragment == allPhotosFragment)
                && !(toChooseVideo() && allVideosFragment != null && curFragment == allVideosFragment)) {
            title_leftLayout.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.GONE);
            cameraBtn.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            wipeCurFragment();
            
            // A running read is cancelled so that its onPostExecute, which a cancelled AsyncTask
            // does not run, cannot install a grid for the wrong media type.
            if (readAllMediaTask != null && readAllMediaTask.getStatus() == AsyncTask.Status.RUNNING) {
                readAllMediaTask.cancel(true);
                readAllMediaTask = null;
            }

            if (!toChooseVideo()) {
                albumTv.setText(R.string.photo_album_title);
                titleTv.setText(R.string.all_photos);
                // On first use the grid does not exist yet, so curFragment becomes null below. The
                // task's onPostExecute then shows the grid, sets curFragment and caches it.
                if (allPhotosFragment == null) {
                    readAllMediaTask = new ReadAllMediaTask(true);
                    readAllMediaTask.execute(true);
                }else {
                    fragmentManager.beginTransaction().show(allPhotosFragment).commit();
                }
                curFragment = allPhotosFragment;
            }else {
                albumTv.setText(R.string.videoAblums);
                titleTv.setText(R.string.all_videos);
                if (allVideosFragment == null) {
                    readAllMediaTask = new ReadAllMediaTask(false);
                    readAllMediaTask.execute(false);
                }else {
                    fragmentManager.beginTransaction().show(allVideosFragment).commit();
                }
                curFragment = allVideosFragment;
            }
        }
    }
    
    
    /**
     *  显示相册列表
     */
    private void showAblum() {
        // Album-list mode hides the left title button, the camera button and the bottom strip, and
        // shows cancel in their place.
        title_leftLayout.setVisibility(View.INVISIBLE);
        cancelTv.setVisibility(View.VISIBLE);
        cameraBtn.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        wipeCurFragment();
        if (!toChooseVideo()) {
            titleTv.setText(R.string.photoAblums);
            // 如果已经创建了一次，就不需要重复create
            if (photosAlbumFragment == null) {
                photosAlbumFragment = new PhotosAlbumFragment();
                // Added with a back-stack entry the first time; after that, wipeCurFragment only
                // hides it, so this instance is reused.
                fragmentManager.beginTransaction()
                        .add(R.id.fragmentLayout, photosAlbumFragment).addToBackStack(null).commit();
            }else {
                fragmentManager.beginTransaction().show(photosAlbumFragment).commit();
            }
            curFragment = photosAlbumFragment;
        }else {
            titleTv.setText(R.string.videoAblums);
            if (videosAlbumFragment == null) {
                // The video album list is built once and then only shown and hidden, like the
                // photo one.
                videosAlbumFragment = new VideosAlbumFragment(this);
                fragmentManager.beginTransaction()
                        .add(R.id.fragmentLayout, videosAlbumFragment).addToBackStack(null).commit();
            }else {
                fragmentManager.beginTransaction().show(videosAlbumFragment).commit();
            }
            curFragment = videosAlbumFragment;
        }
    }
    
    
    
    /**
     * Shows a grid for one album. ReadAllMediaTask also uses it for the all-media grid. A new
     * fragment is made on every call and added with a back-stack entry, so wipeCurFragment can pop
     * it later.
     */
    private void showList(AlbumInfo albumInfo) {
        title_leftLayout.setVisibility(View.VISIBLE);
        cancelTv.setVisibility(View.GONE);
        cameraBtn.setVisibility(View.VISIBLE);
        titleTv.setText(albumInfo.getName_album());
        bottomLayout.setVisibility(View.VISIBLE);
        wipeCurFragment();
        Fragment newFragment;
        if (!toChooseVideo()) {
            newFragment = new PhotosAlbumGridFragment();
        }else {
            albumTv.setText(R.string.videoAblums);
            newFragment = new VideoGridFragment(this);
        }
        Bundle args = new Bundle();
        PhotoList photo = new PhotoList();
        // A null or empty album list is not copied, so the fragment gets a PhotoList whose list
        // keeps its default.
        if (albumInfo.getList() != null && !albumInfo.getList().isEmpty()) {
            photo.setList(albumInfo.getList());
        }
        // The grid fragments read the media list from the serialized "list" argument.
        args.putSerializable("list", photo);
        newFragment.setArguments(args);
        fragmentManager.beginTransaction().add(R.id.fragmentLayout, newFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null).commit();
        curFragment = newFragment;
    }
    

    /**
     * 把curFragment出栈或者把curFragment隐藏
     */
    private void wipeCurFragment() {
        if (curFragment != null) {
            // Cached fragments (the two all-media grids and the album lists) are only hidden so
            // they can be reused. Per-album grids are popped off the back stack, which removes
            // them.
            if (curFragment == allPhotosFragment || curFragment == allVideosFragment
                    || curFragment instanceof PhotosAlbumFragment
                    || curFragment instanceof VideosAlbumFragment) {
                fragmentManager.beginTransaction().hide(curFragment).commit();
            } 
            else {
                fragmentManager.popBackStack();
            }
        }
    }
    
    
    /**
     * 判断是否选择的是最后一个非法资源框，即视频框
     * @return true  选择视频
     */
    private boolean toChooseVideo() {
        // For example, with a video template sourcesNum is 9, so position 8 gives true and
        // position 3 gives false. A template without a video always gives false.
        if (CinemaResources.getCurTemplate().hasVideo() && chooseListView.getCurPosition() == sourcesNum -1) {
            return true;
        }else {
            return false;
        }
    }
    

    /**
     * Runs on the CheckAndPostProcessTask worker thread. Each photo slot that has a path is
     * reduced to a square of at most 480 px per side and saved through PhotoUtil; the video is
     * then cropped with ffmpeg.
     */
    private void checkAndPostProcess( ) {
        for (int i = 0; i < CinemaResources.images.length; i++) {
            String imagePath = CinemaResources.images[i].getPath() ;
            if (TextUtils.isEmpty(imagePath)) {
                continue;
            }
            // options carries the file's bounds in outWidth and outHeight; BitmapFactory reports
            // -1 there when it cannot read the size.
            BitmapFactory.Options options = BitmapUtil.getOptions(imagePath);
            // An image that is already square and at most 480 px per side is left as it is.
            if (options.outWidth != -1 && options.outHeight != -1
                    && options.outWidth == options.outHeight
                    && options.outWidth <= 480 && options.outHeight <= 480 ) {
                continue;
            }
            try {
                Bitmap bitmap;
                // The sample size is the larger of the two ratios to 480, rounded up. For example,
                // 1600x1200 gives 3.33 and 2.5, so inSampleSize is 4 and the decode is 400x300.
                if (options.outWidth > 480 || options.outHeight > 480) {
                    double widthSample = options.outWidth / 480.;
                    double heightSample = options.outHeight / 480.;
                    double samplesize = (widthSample > heightSample) ? widthSample :heightSample;
                    // The bounds pass must be turned off, or decodeFile would return no pixels.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = (int) Math.ceil(samplesize);
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                }else {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
                
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // A centre square is cut from the longer side. Continuing the example, 400x300
                // gives x offset (400-300)/2 = 50 and a 300x300 crop.
                if (width != height) {
                    Bitmap newBitmap;
                    if (width > height) {
                        newBitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
                    }else {
                        newBitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
                    }
                    // createBitmap returns a separate bitmap here, so the full decode is recycled
                    // to free its memory before saving.
                    if (newBitmap != bitmap && bitmap != null) {
                        bitmap.recycle();
                    }
                    // The slot index and the original path go to PhotoUtil.saveCinemaRes together
                    // with the processed bitmap.
                    PhotoUtil.saveCinemaRes(this, newBitmap, i, CinemaResources.images[i].getPath());
                }else {
                    PhotoUtil.saveCinemaRes(this, bitmap, i, CinemaResources.images[i].getPath());
                }
            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError", "PhotosVideoSelectionActivity:checkAndPostProcess()");
            }
        }
        
        // 把视频裁成正方形并截取10秒
        if (CinemaResources.videoInfo.getHeight()>0 && CinemaResources.videoInfo.getWidth()>0) {
            // Skipped when the video already is the output file, for example after
            // VideoCutActivity, so it is not cropped a second time.
            if (!TextUtils.isEmpty(CinemaResources.videoInfo.getPath())
                    && !(getExternalFilesDir(null) + FORMAT_SELECTED_VIDEO_PATH).equals(CinemaResources.videoInfo.getPath())) {
                // The ratio is height over width, for example 720/1280 = 0.5625 for a landscape
                // clip.
                float aspectRatio = (float)CinemaResources.videoInfo.getHeight()/(float)CinemaResources.videoInfo.getWidth();
                String selectVideo = getExternalFilesDir(null) + FORMAT_SELECTED_VIDEO_PATH;
                boolean success = FfmpegUtil.CropAndCutVideoTo10s(CinemaResources.videoInfo.getPath(), selectVideo, 0, aspectRatio,false);
                // On failure the original path is kept, so later steps use the uncropped video. This
                // runs in the task's doInBackground, so the toast is shown on the UI thread.
                if (success) {
                    CinemaResources.videoInfo.setPath(selectVideo);
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PhotosVideoSelectionActivity.this, getString(R.string.video_format_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
        
    }
    
    
    /**
     * Runs checkAndPostProcess off the UI thread behind a progress dialog, then opens the making
     * screen on success or shows a failure toast.
     */
    private class CheckAndPostProcessTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            ProgressHelper.getInstance().show(PhotosVideoSelectionActivity.this, getString(R.string.cinema_resources_processing));
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any Exception from processing makes the result false, so the making screen is
                // not opened.
                checkAndPostProcess();
            } catch (Exception e) {
                Log.e(TAG,"Exception when excute asyntask checkAndPostProcess()" , e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The progress dialog is closed before either outcome is handled.
                ProgressHelper.getInstance().cancel(PhotosVideoSelectionActivity.this);
                if (result) {
                    CinemaResources.selectDefaultMusic(PhotosVideoSelectionActivity.this);  // 图片处理完后再选择默认音乐
                    Intent intent = new Intent(PhotosVideoSelectionActivity.this, MicrofilmMakingActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(PhotosVideoSelectionActivity.this, getString(R.string.cinema_resources_process_failed),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception when excute asyntask checkAndPostProcess()", e);
            }
            super.onPostExecute(result);
        }
    }
    
    
    /**
     * Loads every photo or video from MediaStore, along with the thumbnail map, then shows them as
     * the all-media grid and caches that grid.
     */
    private class ReadAllMediaTask extends AsyncTask<Boolean, Void, AlbumInfo>{
        
        /**
         * Chooses photos or videos for the whole task; it is set from the constructor.
         */
        private boolean showPhotos = true;  // true显示照片，fasle显示视频
        
        public ReadAllMediaTask(boolean showPhotos) {
            super();
            this.showPhotos = showPhotos;
        }

        @Override
        protected void onPreExecute() {
            if (showPhotos) {
                ProgressHelper.getInstance().show(PhotosVideoSelectionActivity.this,
                        getResources().getString(R.string.photos_loading));
            }else {
                ProgressHelper.getInstance().show(PhotosVideoSelectionActivity.this,
                        getResources().getString(R.string.videos_loading));
            }
        }

        @Override
        protected AlbumInfo doInBackground(Boolean... showPhotos) {
            // The thumbnails are read first so that the grid built in onPostExecute finds them in
            // ThumbnailsUtil. Any exception leaves the result null.
            AlbumInfo info = null;
            try {
                readAllThumbnailsData();
                info = readAllMediaData();
            } catch (Exception e) {
                Log.e(TAG, "ReadAllMediaTask doInBackground error", e);
            }
            return info;
        }
        
        
        @Override
        protected void onPostExecute(AlbumInfo albumInfo) {
            try {
                // showList sets curFragment to the new grid, which is then kept as the cached
                // all-photos or all-videos grid that showAllMedia reuses.
                showList(albumInfo);
                if (showPhotos) {
                    allPhotosFragment = (PhotosAlbumGridFragment) curFragment;
                }else {
                    allVideosFragment = (VideoGridFragment) curFragment;
                }
                ProgressHelper.getInstance().cancel(PhotosVideoSelectionActivity.this);
            } catch (Exception e) {
                Log.e(TAG, "ReadAllMediaTask onPostExecute error", e);
                // A failed read gives a null albumInfo, which showList cannot show.
                ProgressHelper.getInstance().cancel(PhotosVideoSelectionActivity.this);
            }

        }
        
        /**
         *  先把缩略图读进内存，方便后面的管理（读Picture和Video都用）
         */
        private void readAllThumbnailsData() {
            // 读取缩略图
            if (showPhotos) {
                // The map is cleared before it is refilled, so entries from an earlier read do not
                // remain.
                ThumbnailsUtil.clearPhotoThumbnailMap();
                // 获得图片的缩略图 ，从系统数据库中读取
                Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                String[] projection = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
                Cursor cur = getContentResolver().query(uri, projection, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                    int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    do {
                        int imageId = cur.getInt(image_idColumn);
                        String thumbnailPath = cur.getString(dataColumn);
                        
                        // Photo thumbnails are stored with the FILE_URI_PREFFIX prefix, while
                        // video thumbnails below are stored as bare paths.
                        ThumbnailsUtil.putPhotoThumbnail(imageId, FILE_URI_PREFFIX + thumbnailPath);
                    } while (cur.moveToNext());
                    cur.close();
                }
            }else {
                // 视频缩略图
                ThumbnailsUtil.clearVideoThumbnailMap();
                Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
                String[] projection = new String[] {MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA};
                Cursor cur = getContentResolver().query(uri, projection, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    int videoIdColumn = cur.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
                    int dataColumn = cur.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                    do {
                        int videoId = cur.getInt(videoIdColumn);
                        String thumbnailPath = cur.getString(dataColumn);
                        ThumbnailsUtil.putVideoThumbnailPath(videoId, thumbnailPath);
                    } while (cur.moveToNext());
                    cur.close();
                }
                
            }
        }
        
        /**
         * 读取所有图片或视频文件到albumInfo中
         */
        private AlbumInfo readAllMediaData() {
            // The Images column constants also serve for the video query, because _ID, DATA and
            // DATE_MODIFIED are shared MediaStore columns. The rows come sorted oldest-modified
            // first.
            AlbumInfo albumInfo = new AlbumInfo();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[] {MediaStore.Images.Media.DATA, 
                MediaStore.Images.Media._ID};
            if (!showPhotos) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            Cursor cursor = getContentResolver().query(uri, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED);
            List<PhotoInfo> allMediaList = new ArrayList<PhotoInfo>();
            
            while (cursor.moveToNext()) {
                int _idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                
                int _id = cursor.getInt(_idColumn);

                String image_path = cursor.getString(dataColumn);
                
                // Rows whose file no longer exists on disk, or whose path is empty, are dropped.
                if (!TextUtils.isEmpty(image_path) && new File(image_path).exists()) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.setImage_id(_id);
                    // Each item keeps both forms of its path: a prefixed file URI and the plain
                    // absolute path.
                    photoInfo.setPath_file(FILE_URI_PREFFIX + image_path);
                    photoInfo.setPath_absolute(image_path);
                    allMediaList.add(photoInfo);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            albumInfo.setList(allMediaList);
            if (showPhotos) {
                albumInfo.setName_album(getResources().getString(R.string.all_photos));
            }else {
                albumInfo.setName_album(getResources().getString(R.string.all_videos));
            }
            return albumInfo;
        }

    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        
        switch (requestCode) {
        // VideoCutActivity writes to the fixed selected-video path. Sending that path through
        // onVideoClick re-reads its metadata, and checkAndPostProcess then sees it as already
        // cropped.
        case REQUEST_TO_VIDEO_CUT:
            if (resultCode == RESULT_OK) {
                PhotoInfo cutVideoInfo = new PhotoInfo();
                cutVideoInfo.setImage_id(-1);
                cutVideoInfo.setPath_absolute(getExternalFilesDir(null) + FORMAT_SELECTED_VIDEO_PATH);
                onVideoClick(cutVideoInfo);
            }
            break;

        // The camera and the photo cut screen return the same result codes, so both request codes
        // are handled here.
        case REQUEST_TO_CAMERA_ACTIVITY:
        case REQUEST_TO_PHOTO_CUT:
            switch (resultCode) {
            case RESULT_FROM_TAKE_PICTURE:
            case RESULT_FROM_PHOTO_CUT:
                Log.i(TAG, "picture_path==" + data.getStringExtra(EXTRA_PICTURE_PATH));
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setImage_id(-1);
                photoInfo.setPath_absolute(data.getStringExtra(EXTRA_PICTURE_PATH));
                // Going through onPhotoClickListener means a returned photo is ignored while the
                // video slot is selected.
                onPhotoClickListener(photoInfo);
                break;
                
            case RESULT_FROM_RECORD_VIDEO:
                Log.i(TAG, "video_path==" + data.getStringExtra(EXTRA_VIDEO_PATH));
                PhotoInfo videoPhotoInfo = new PhotoInfo();
                videoPhotoInfo.setImage_id(-1);
                videoPhotoInfo.setPath_absolute(data.getStringExtra(EXTRA_VIDEO_PATH));
                onVideoClick(videoPhotoInfo);
                break;
                
            default:
                break;
            }
            
            break;
        default:
            break;
        }

        // 把新拍的照片或视频加入已打开的列表中
        switch (resultCode) {
        case RESULT_FROM_TAKE_PICTURE:
            if (requestCode != REQUEST_TO_CAMERA_ACTIVITY) {
                return;
            }
            // Results from the cut screens return earlier, so only camera captures get this far.
            String temppath = data.getStringExtra(EXTRA_PICTURE_PATH);
            if (allPhotosFragment != null) {
                allPhotosFragment.addMediaItem(temppath);
            }
            if (photosAlbumFragment != null) {
                photosAlbumFragment.addMediaItem(temppath);
            }

            if (curFragment instanceof PhotosAlbumGridFragment) {
                // The currently open album grid receives the new item only when its title reads
                // "DCIM".
                if (("DCIM").equals(titleTv.getText())) {
                    ((PhotosAlbumGridFragment) curFragment).addMediaItem(temppath);
                }
            }
            break;

        case RESULT_FROM_RECORD_VIDEO:
            if (requestCode != REQUEST_TO_CAMERA_ACTIVITY) {
                return;
            }
            String temp_Videopath = data.getStringExtra(EXTRA_VIDEO_PATH);
            if (allVideosFragment != null) {
                allVideosFragment.addMediaItem(temp_Videopath);
            }
            if (videosAlbumFragment != null) {
                videosAlbumFragment.addMediaItem(temp_Videopath);
            }

            if (curFragment instanceof VideoGridFragment) {
                if (("DCIM").equals(titleTv.getText())) {
                    ((VideoGridFragment) curFragment).addMediaItem(temp_Videopath);
                }
            }
            break;

        default:
            break;
        }

    }
    
    
    @Override
    public void onBackPressed() {
        Log.i(TAG,"onBackPressed");
        // From the all-media grid, back opens CreateActivity. From the album list it returns to
        // the all-media grid, and from a per-album grid it goes to the album list. super is not
        // called, so navigation is decided only here.
        if ((allPhotosFragment != null && curFragment == allPhotosFragment)
                || (allVideosFragment != null && curFragment == allVideosFragment)) {
            Intent intent = new Intent(this, CreateActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }else if ((curFragment instanceof PhotosAlbumFragment) || (curFragment instanceof VideosAlbumFragment)) {
            showAllMedia();
        }else {
            showAblum();
        }
    }
    
    
    @Override
    public void onItemDoubleClick(int position) {
        
        // Double-tapping the filled video slot opens VideoCutActivity, and a filled photo slot
        // opens PhotoCutActivity with its index. Empty slots are ignored.
        if (CinemaResources.getCurTemplate().hasVideo() && position == sourcesNum -1 ) {
            if (TextUtils.isEmpty(CinemaResources.videoInfo.getPath())) {
                return;
            }else {
                Intent intent = new Intent(this, VideoCutActivity.class);
                startActivityForResult(intent, REQUEST_TO_VIDEO_CUT);
            }
        }else {
            // For photo slots, position is used directly as an index into CinemaResources.images.
            if (TextUtils.isEmpty(CinemaResources.images[position].getPath())) {
                return;
            }else {
                Intent intent = new Intent(this, PhotoCutActivity.class);
                intent.putExtra("imageIndex", position);
                startActivityForResult(intent, REQUEST_TO_PHOTO_CUT);
            }
        }
    }
    

    /**
     * Called on any touch of the media area and in onPause.
     */
    private void cancelDrag() {
        chooseListView.setDragMode(false);
    }
    
    /**
     * Cancelling the media read leaves the cached grid null, so a later showAllMedia starts a
     * fresh read.
     */
    private void cancelAllTask() {
        ProgressHelper.getInstance().cancel(PhotosVideoSelectionActivity.this);
        if (checkAndPostProcessTask != null) {
            checkAndPostProcessTask.cancel(true);
            checkAndPostProcessTask = null;
        }
        if (readAllMediaTask != null) {
            readAllMediaTask.cancel(true);
            readAllMediaTask = null;
        }
        FfmpegUtil.stop();
    }



    @Override
    protected void onStart() {
        // If home was pressed while the making or music-recording screen was open, that screen is
        // started again when this one comes back.
        if(OneYearApplication.home_pressed == OneYearApplication.HOME_PRESSED_IN_MicrofilmMakingActivity){
        	Intent intent = new Intent(this,MicrofilmMakingActivity.class);
        	startActivity(intent);
        } else if(OneYearApplication.home_pressed == OneYearApplication.HOME_PRESSED_IN_RecordMusicActivity){
        	Intent intent = new Intent(this, RecordMusicActivity.class);
        	startActivity(intent);
        }
        super.onStart();
    }
    
    
    @Override
    protected void onResume() {
        // Tells the statistics service the page resumed and logs it under the statistics tag.
        StatService.onResume(this);
        Log.d(BAIDU_STATISTIC_TAG, getClass().getSimpleName() + ".onResume()");
        
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        Log.i(TAG,"onPause");
        cancelDrag();
        // The progress dialog, both tasks and ffmpeg are stopped whenever the activity leaves the
        // foreground.
        cancelAllTask();
        
        StatService.onPause(this);
        Log.d(BAIDU_STATISTIC_TAG, getClass().getSimpleName() + ".onPause()");
        
        super.onPause();
    }




    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy");
        // The static thumbnail maps are filled by ReadAllMediaTask, so they are emptied when the
        // activity is destroyed.
        ThumbnailsUtil.clearPhotoThumbnailMap();
        ThumbnailsUtil.clearVideoThumbnailMap();
        super.onDestroy();
    }
    
    

}
