/*
 * Screen that shows a micro-film's cover and lets the user pick a new cover, edit the description,
 * save locally, upload or share. After the view is set up, a background task finds or writes the
 * cover file (and, for a film opened from the micro-film list that has no video id yet, a
 * thumbnail). While it runs it holds a shared flag false, and the upload path polls that flag
 * before reading those URIs. Tapping share first asks the server for the login status. A logged-in
 * user with an uploaded film and unchanged text gets the share dialog at once; otherwise the new
 * description is posted, or a not yet uploaded film is uploaded, after a Wi-Fi check or a
 * confirmation. The MicroFilm field is the state every step reads and rewrites, and a successful
 * upload replaces it.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.CreateActivity;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.cinema.utils.FfmpegUtil;
import cn.com.norvivel.oneyear.cinema.utils.FileUtil;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.MicroFilm;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.https.UploadMicrofilmTask;
import cn.com.norvivel.oneyear.photos.utils.BitmapUtil;
import cn.com.norvivel.oneyear.photos.utils.PhotoUtil;
import cn.com.norvivel.oneyear.photos.utils.RotateImageViewAware;
import cn.com.norvivel.oneyear.photos.utils.UniversalImageLoadTool;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.MicrofilmShareDialog;

import com.baidu.mobstat.StatActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names used bare below, such as LOGIN_STATUS, REQUEST_SUCCESS, MICROFILM_COVER_DIR_PATH and
 * FILE_URI_PREFFIX, are not declared in this class and reach it through the implemented APIValue
 * and CommonConst interfaces.
 */
public class CinemaSaveShareActivity extends StatActivity implements View.OnClickListener, APIValue, CommonConst
{
    private static final String TAG = "CinemaSaveShareActivity";
    /**
     * Intent extra key for the Serializable MicroFilm this screen edits; without it the activity
     * leaves right away.
     */
    public static final String EXTRA_MICROFILM = "microfilm";
    /**
     * Intent extra key for a boolean that defaults to false when absent.
     */
    public static final String IS_FROM_MICROFILM = "is_from_microfilm";
    /**
     * Request code that onActivityResult matches to handle the result of
     * CinemaSettingCoverActivity.
     */
    private static final int REQUEST_CHANGE_COVER = 1;

    /**
     * Starts true, goes false when the cover task starts work and true again when its
     * onPostExecute ends or it is cancelled. startUploadAndShareTask waits on it, so the upload
     * never reads a cover or thumbnail URI that is still being written.
     */
    private boolean isShowAndSaveCoverAndThumbnailTaskFinished = true;

    private TextView titleTv;
    private TextView homePageBtn;
    private RelativeLayout backLayout;
    private ImageView coverIv;
    private Button changCoverBtn;
    private EditText descriptionEt;
    private Button shareBtn;
    /**
     * Read from the intent in initView. When true it picks the fuller layout, makes back open
     * CreateActivity, and lets the cover task write a thumbnail.
     */
    boolean is_from_microfilm;

    /**
     * Null until the cover task decodes the cover file, or set to the bitmap picked in
     * CinemaSettingCoverActivity. Once it is non-null, the next run of the cover task saves it to
     * a new file instead of decoding one.
     */
    private Bitmap mCoverBitmap;
    private TextView createTv;
    private ImageView savetToAlbum;

    /**
     * Film being edited; every method reads it, and it is swapped for the uploaded copy when an
     * upload succeeds.
     */
    private MicroFilm microFilm;
    /**
     * Set only in onActivityResult; onPause and onBackPressed cancel it and set it back to null.
     */
    private ShowAndSaveCoverAndThumbnailTask showAndSaveCoverAndThumbnailTask;
    /**
     * Hint text, used as the description when both the edit field and the stored description are
     * empty.
     */
    private String defaultDescribtion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cinema_saveshare_activity);
        AppManager.getAppManager().addActivity(this);
        // Read before getIntentData so that the fallback text is set even on the early-return
        // path.
        defaultDescribtion = getString(R.string.video_share_edit_hint_text);
        getIntentData();
        // With no film in the intent, getIntentData has already started leaving; returning here
        // skips both the view setup and the cover task.
        if (microFilm == null) {
            return;
        }
        initView();
        // Not stored in showAndSaveCoverAndThumbnailTask, so that field stays null until a new
        // cover is picked.
        new ShowAndSaveCoverAndThumbnailTask().execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs 100 ms later rather than now, because a view that has not been laid out yet reports
        // a width of 0.
        coverIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = coverIv.getWidth();
                // Keeps the cover at a 4:3 ratio: a width of 480 px gives a height of 360 px.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width * 0.75f));
                coverIv.setLayoutParams(params);
            }
        }, 100);

    }

    /**
     * When the extra is missing, onBackPressed runs here. The task field is still null and
     * is_from_microfilm is still false, so it falls through to super.onBackPressed and the
     * activity finishes.
     */
    private void getIntentData() {
        microFilm = (MicroFilm) getIntent().getSerializableExtra(EXTRA_MICROFILM);
        if(microFilm == null){
            onBackPressed();
        }
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_text);
        homePageBtn = (TextView) findViewById(R.id.title_right_text);
        coverIv = (ImageView) findViewById(R.id.img_cover);
        backLayout = (RelativeLayout) findViewById(R.id.title_left_back);
        changCoverBtn = (Button) findViewById(R.id.btn_change_cover);
        descriptionEt = (EditText) findViewById(R.id.edt_add_description);
        shareBtn = (Button) findViewById(R.id.btn_share);
        createTv = (TextView) findViewById(R.id.tv_back_create);
        savetToAlbum = (ImageView) findViewById(R.id.saveToAlbum);
        homePageBtn.setText(getString(R.string.cinema_saveshare_home));
        homePageBtn.setVisibility(View.VISIBLE);
        // A stored description is filled in only when it is non-empty; otherwise the field stays
        // empty and shows its hint.
        if(!TextUtils.isEmpty(microFilm.getDescription())){
            descriptionEt.setText(microFilm.getDescription());
        }
        homePageBtn.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        changCoverBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        // Read here, after onCreate's null check, so it stays false when the activity finishes
        // early.
        is_from_microfilm = getIntent().getBooleanExtra(IS_FROM_MICROFILM, false);
        // A film with a video id is already on the server, so its cover is fixed. INVISIBLE keeps
        // the button's space in the layout, while GONE removes the home and album views.
        if (microFilm.getVideoId() > 0) {
            changCoverBtn.setVisibility(View.INVISIBLE);
            titleTv.setText(getString(R.string.cinema_saveshare_title));
            homePageBtn.setVisibility(View.GONE);
            savetToAlbum.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            createTv.setVisibility(View.INVISIBLE);
        }else {
            changCoverBtn.setVisibility(View.VISIBLE);
            // Coming from the micro-film list shows every control, including the back-to-create
            // text and the home button.
            if (is_from_microfilm) {
                titleTv.setText(R.string.share_btn_text);
                savetToAlbum.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.VISIBLE);
                createTv.setVisibility(View.VISIBLE);
                homePageBtn.setVisibility(View.VISIBLE);
            } else {
                homePageBtn.setVisibility(View.GONE);
                savetToAlbum.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                createTv.setVisibility(View.INVISIBLE);
                titleTv.setText(R.string.cinema_saveshare_title);
            }
        }

    }

    /**
     * Saves the film locally before leaving for the home screen. The description falls back from
     * the typed text to the stored one and then to the hint. For example, an empty field with a
     * stored "Party" keeps "Party", and an empty field with nothing stored saves the hint text.
     * The update time is refreshed on every call.
     */
    private void updateMicroFilmToDatabase() {
        microFilm.setUpdateTime(System.currentTimeMillis());
        String description = descriptionEt.getText().toString();
        if(TextUtils.isEmpty(description)){
            description = microFilm.getDescription() ;
            if(TextUtils.isEmpty(description)){
                description = defaultDescribtion;
            }
        }
        microFilm.setDescription(description);
        MicroFilmDatabaseManager.getInstance(this).updateMicrofilmInfo(microFilm);
    }


    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        switch (btnId) {
            case R.id.title_left_back:
                onBackPressed();
                break;
            case R.id.title_right_text:
                // Saves the description locally, without any upload, before opening
                // TabHostActivity and closing this screen.
                updateMicroFilmToDatabase();
                Intent mIntent = new Intent(this, TabHostActivity.class);
                startActivity(mIntent);
                finish();

                break;
            case R.id.btn_change_cover:
                // Checked again here even though the button is hidden for uploaded films.
                if(microFilm.getVideoId() <= 0){
                    String videoPath = microFilm.getVideoUri().substring(microFilm.getVideoUri().indexOf("//") + 2);
                    Intent intent = new Intent(this, CinemaSettingCoverActivity.class);
                    intent.putExtra("path", videoPath);
                    startActivityForResult(intent, REQUEST_CHANGE_COVER);
                }
                break;
            case R.id.btn_share:
                checkLoginStatusAndShare();
                break;
        }
    }

    /**
     * Asks the server for the login status on a worker thread, then chooses the next step on the
     * UI thread. It can show the share dialog straight away, post the new description or upload
     * the film, ask for confirmation off Wi-Fi, or send the user to log in. The progress shown in
     * onPreExecute stays up while one of these steps is chosen and is hidden by whichever branch
     * ends the flow.
     */
    private void checkLoginStatusAndShare() {
        new AsyncTask<Void, Void, Integer>() {
            private String json;
            @Override
            protected void onPreExecute() {
                // Already uploaded films only need a quick server call, so they get the loading
                // text; others get the uploading text.
                if(microFilm.getVideoId()>0){
                    ProgressHelper.getInstance().show(CinemaSaveShareActivity.this,
                            getResources().getString(R.string.myspace_loading_dote));
                }else {
                    ProgressHelper.getInstance().show(CinemaSaveShareActivity.this,
                            getResources().getString(R.string.upLoading));
                }
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                int result;
                try {
                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    json = httpUtils.doGet(LOGIN_STATUS, null, "utf-8",
                            CinemaSaveShareActivity.this);
                    Log.d(TAG, "API:https://api.example/v1/user/login/status");
                    Log.d(TAG, "result_json:" + json);

                    // Success here means only that a body came back; whether the user is logged in
                    // is decided from its "code" in onPostExecute.
                    result = json != null ? REQUEST_SUCCESS : REQUEST_FAIL;
                } catch (Exception e) {
                    Log.e(TAG, "Exception when checkLoginStatusAndShare()", e);
                    result = REQUEST_FAIL;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                try{
                    switch (result) {
                        case REQUEST_SUCCESS:
                            try {
                                // getString throws JSONException when the body lacks a "code" key;
                                // that is caught below and only logged.
                                String code = new JSONObject(json).getString("code");
                                if (REQUEST_RESULTCODE_SUCCESS.equals(code)) {
                                    // An uploaded film whose description has not changed needs no
                                    // server write, so the share dialog opens with the stored
                                    // values.
                                    if(microFilm.getVideoId()>0&&isDescriptionNotChanged()){
                                        ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
                                        MicrofilmShareDialog shareDialog = new MicrofilmShareDialog(
                                                CinemaSaveShareActivity.this,
                                                microFilm.getVideoId() + "",
                                                microFilm.getTitle(),
                                                microFilm.getDescription(),
                                                microFilm.getCoverUri());
                                        shareDialog.show();
                                    }else {
                                        // On Wi-Fi the upload starts at once. On any other
                                        // connection the user is asked first, and the progress
                                        // dialog stays up behind the question.
                                        if(CommonUtils.isWiFiActive(CinemaSaveShareActivity.this)) {
                                            startUploadAndShareTask();
                                        }else {
                                            AlertDialog dialog = new AlertDialog.Builder(CinemaSaveShareActivity.this)
                                                    .setMessage(getString(R.string.share_upload_network_prompt))
                                                    .setPositiveButton(getString(R.string.share_upload_submit), new DialogInterface.OnClickListener() {
                                                        // The confirm button checks for any network, not
                                                        // only Wi-Fi. With none, the progress is hidden and
                                                        // a network error is shown.
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 点击确定按钮
                                                            if (CommonUtils.isNetworkAvailable(CinemaSaveShareActivity.this)) {
                                                                // 网络连通，上传微影周岁和分享视频
                                                                startUploadAndShareTask();
                                                            } else {
                                                                ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
                                                                CommonUtils.showDialogMessage(CinemaSaveShareActivity.this,
                                                                        getString(R.string.network_fail));
                                                            }
                                                        }
                                                    }).setNegativeButton(R.string.share_upload_cancel, new DialogInterface.OnClickListener() {
                                                        // Refusing, or dismissing the dialog below, hides
                                                        // the progress left over from onPreExecute, because
                                                        // nothing else would hide it.
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
                                                        }
                                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
                                                        }
                                                    }).create();
                                            dialog.show();
                                        }
                                    }
                                }else {
                                    // Any code other than the success code is treated as logged
                                    // out: TabHostActivity opens with "to_login" set and this
                                    // screen closes.
                                    ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
                                    CommonUtils.showDialogMessage(CinemaSaveShareActivity.this,
                                            getString(R.string.tab_host_login_back));
                                    Intent mIntent = new Intent(CinemaSaveShareActivity.this, TabHostActivity.class);
                                    mIntent.putExtra("to_login", true);
                                    startActivity(mIntent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON-Error", e);
                            }
                            break;
                        // No body at all, or an exception during the request, ends with a network
                        // error.
                        case REQUEST_FAIL:
                            ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
                            CommonUtils.showDialogMessage(CinemaSaveShareActivity.this,
                                    getString(R.string.network_fail));
                            break;
                    }
                }catch(Exception e){
                    Log.e(TAG, "ERROR when checkLoginStatusAndShare()", e);
                }
            }
        }.execute();
    }

    private void startUploadAndShareTask() {
        // 等待封面图和缩略图都保存成功
        // The cover task ends on this (the UI) thread, so the wait must not block it: the upload
        // is tried again 100 ms later instead.
        if (!isShowAndSaveCoverAndThumbnailTaskFinished) {
            Log.i(TAG, "----------wait for save cover and thumbnail task to finish");
            shareBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startUploadAndShareTask();
                }
            }, 100);
            return;
        }
        // Same fallback chain as updateMicroFilmToDatabase: typed text, then the stored
        // description, then the hint.
        String newDescription = descriptionEt.getText().toString();

        if(TextUtils.isEmpty(newDescription)){
            newDescription = microFilm.getDescription() ;
            if(TextUtils.isEmpty(newDescription)){
                newDescription = defaultDescribtion;
            }
        }
        // An uploaded film only needs its description changed on the server; others go through a
        // full upload.
        if(microFilm.getVideoId()>0){
            updateDescription(newDescription);
        }else {
            MicroFilm microfilm = null;
            try {
                // The copy carries the new description into the upload, so the activity's own film
                // changes only if the upload succeeds.
                microfilm = microFilm.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException", e);
            }
            if(microfilm!=null){
                microfilm.setDescription(newDescription);
                UploadMicrofilmTask load = new UploadMicrofilmTask(this, microfilm, new UploadMicrofilmTask.OnUploadFinishListener() {
                    @Override
                    public void onUploadFinish(MicroFilm microFilm, boolean success) {
                        if (success) {
                            // Later taps use the film returned by the upload. The cover button is
                            // hidden because the cover can no longer be changed.
                            CinemaSaveShareActivity.this.microFilm = microFilm;
                            changCoverBtn.setVisibility(View.INVISIBLE);
                        }else{
                            ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
                        }
                    }
                });
                load.execute();
            }else {
                // Without a copy there is nothing to upload, so the progress from
                // checkLoginStatusAndShare is hidden.
                ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);
            }

        }
    }

    /**
     * Posts the film's id and the new description to the server. Only after the server answers
     * with the success code does it save the description and a new update time locally and open
     * the share dialog. Any other outcome leaves the local film as it was.
     */
    private void updateDescription(final  String newDescription) {

        new AsyncTask<Void, Void, Integer>() {
            private String code;
            private JSONObject jsonObject;

            @Override
            protected Integer doInBackground(Void... voids) {
                int result;
                try{
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("id", microFilm.getVideoId() + "");
                    // The description is sent under the key "title".
                    param.put("title", newDescription);
                    Log.d(TAG, "updateDescription to our Server------> param: [id=" + microFilm.getVideoId() + ",title="+newDescription+"]");
                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    String resutl = httpUtils.doPost(MICROFILM_DESCRIPTION_UPDATE_URL, param, "utf-8", CinemaSaveShareActivity.this);
                    Log.d(TAG, "updateDescription to our Server------> result: " + resutl);
                    // Any non-null body counts as REQUEST_SUCCESS. If it is not JSON with a
                    // "code", code stays null, and onPostExecute then shows the update-failed
                    // toast.
                    if (resutl != null) {
                        try {
                            jsonObject = new JSONObject(resutl);
                            code = jsonObject.getString("code");
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        result = REQUEST_SUCCESS;
                    }else{
                        result = REQUEST_FAIL;
                    }
                }catch(Exception e){
                    Log.e(TAG, "updateDescription", e);
                    result = REQUEST_FAIL;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                try{
                    // Hidden before the branch so that every outcome, including the share dialog,
                    // ends the progress from checkLoginStatusAndShare.
                    ProgressHelper.getInstance().cancel(CinemaSaveShareActivity.this);

                    switch (result){
                        case REQUEST_SUCCESS:
                            // A null or unexpected code fails this equals check, so the
                            // description is neither saved locally nor shared.
                            if(REQUEST_RESULTCODE_SUCCESS.equals(code)){
                                microFilm.setDescription(newDescription);
                                microFilm.setUpdateTime(System.currentTimeMillis());
                                MicroFilmDatabaseManager.getInstance(CinemaSaveShareActivity.this).updateMicrofilmInfo(microFilm);

                                MicrofilmShareDialog shareDialog = new MicrofilmShareDialog(
                                        CinemaSaveShareActivity.this,
                                        microFilm.getVideoId()+"",
                                        microFilm.getTitle(),
                                        newDescription,
                                        microFilm.getCoverUri());
                                shareDialog.show();
                            }else{
                                CommonUtils.showToastMessage(CinemaSaveShareActivity.this,
                                        getString(R.string.cinema_description_update_failed));
                            }
                            break;
                        case REQUEST_FAIL:
                            CommonUtils.showDialogMessage(CinemaSaveShareActivity.this,
                                    getString(R.string.network_fail));

                            break;
                    }

                }catch(Exception e){
                    Log.e(TAG, "updateDescription", e);
                }
            }
        }.execute();
    }

    /**
     * Finds or creates the cover file on a worker thread and may write a thumbnail, storing both
     * as file URIs on the film. On the UI thread it then shows the cover. It returns the cover's
     * file path, or null when the work fails.
     */
    private class ShowAndSaveCoverAndThumbnailTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Cleared on the worker thread and set back in onPostExecute, or in onCancelled if the
            // task is cancelled before that.
            isShowAndSaveCoverAndThumbnailTaskFinished = false;
            try {
                String coverPath = null;
                // A film without a cover falls back to the current template's cover image, stored
                // under the app's external files directory.
                if (TextUtils.isEmpty(microFilm.getCoverUri())) {
                    coverPath = getExternalFilesDir(null) + MICROFILM_COVER_DIR_PATH + CinemaResources.getCurTemplate().getCoverName() + ".jpg";
                    // The drawable is copied out of the resources only when the file is not there
                    // yet; missing parent folders are created first.
                    if (!FileUtil.isFileExists(CinemaResources.getCurTemplate().getCoverName() + ".jpg",
                            getExternalFilesDir(null) + MICROFILM_COVER_DIR_PATH)) {
                        if (!new File(coverPath).getParentFile().exists()) {
                            new File(coverPath).getParentFile().mkdirs();
                        }
                        FileUtil.readDrawableOutOfRes(CinemaSaveShareActivity.this, CinemaResources.getCurTemplate().getCoverId(), coverPath);
                    }
                    microFilm.setCoverUri(FILE_URI_PREFFIX + coverPath);
                } else {
                    // Strips the scheme, as in the change-cover click, to get a path that
                    // decodeFile and the thumbnail step can read.
                    coverPath = microFilm.getCoverUri().substring(microFilm.getCoverUri().indexOf("//") + 2);
                }
                // On the first run this decodes the cover for display. When a cover was picked,
                // the bitmap is saved instead under a fresh random name, and the cover URI points
                // to the new file.
                if( mCoverBitmap == null ){
                    mCoverBitmap = BitmapFactory.decodeFile(coverPath);
                }else{
                    coverPath = getExternalFilesDir(null) + MICROFILM_COVER_DIR_PATH + UUID.randomUUID() + ".jpg";
                    PhotoUtil.saveAsJPGto( mCoverBitmap, coverPath );
                    microFilm.setCoverUri(FILE_URI_PREFFIX + coverPath );
                }
                String thumbnailPath;
                // An existing thumbnail path is reused and overwritten; otherwise a new random
                // file name is made.
                if (TextUtils.isEmpty(microFilm.getThumbnailUri()) ) {
                    thumbnailPath = getExternalFilesDir(null) + MICROFILM_THUMBNAIL_DIR_PATH + UUID.randomUUID() + ".jpg";
                } else {
                    thumbnailPath = microFilm.getThumbnailUri().substring(microFilm.getThumbnailUri().indexOf("//") + 2);
                }
                // A thumbnail is written only for a film from the micro-film list that has no
                // video id yet; in all other cases the cover path is returned without one.
                if( !is_from_microfilm || microFilm.getVideoId()>0 )//不是从微影周岁列表生成，或者选择导入，则不压缩封面图
                    return coverPath;

                // Decodes the cover down-sampled to about MICROFILM_THUMBNAIL_SIZE on each side.
                // If decoding gives null, no thumbnail URI is set.
                final Bitmap thumbnail = BitmapUtil.decodeSampleBitmap(coverPath, MICROFILM_THUMBNAIL_SIZE, MICROFILM_THUMBNAIL_SIZE);
                if (thumbnail != null) {
                    PhotoUtil.saveAsJPGto(thumbnail, thumbnailPath);
                    microFilm.setThumbnailUri(FILE_URI_PREFFIX + thumbnailPath);
                    thumbnail.recycle();
                }
                return coverPath;
            }catch (OutOfMemoryError e) {
                // Errors are only logged, and the task returns null; onPostExecute still runs and
                // sets the flag back.
                Log.e("OutOfMemoryError", "CinemaSaveShareActivity:doInBackground()");
            } catch (Exception e) {
                Log.e(TAG, "ShowAndSaveCoverAndThumbnailTask-doInBackground", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String coverPath) {
            try {
                // A decoded or picked bitmap is shown directly. Otherwise the image loader loads
                // the cover URI, with RotateImageViewAware given the returned path and a
                // placeholder drawable.
                if(mCoverBitmap!=null){
                    coverIv.setImageBitmap(mCoverBitmap);
                }else{
                    UniversalImageLoadTool.disPlay(microFilm.getCoverUri(),
                            new RotateImageViewAware(coverIv,coverPath), R.drawable.noimage_route);
                }
            } catch (Exception e) {
                Log.e(TAG, "ShowAndSaveCoverAndThumbnailTask-onPostExecute", e);
            }
            // Set after the display attempt, even if that attempt threw, so a waiting upload can
            // go on.
            isShowAndSaveCoverAndThumbnailTaskFinished = true;
            super.onPostExecute(coverPath);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute. This runs once its work has stopped,
            // so the upload no longer waits for it.
            isShowAndSaveCoverAndThumbnailTaskFinished = true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick leaves the current cover as it is.
        if( resultCode == RESULT_OK ){
            switch( requestCode ){
                case REQUEST_CHANGE_COVER:
                    // The picked cover comes back as a Parcelable bitmap in the extra "bitmap".
                    Bitmap bitmap = data.getParcelableExtra("bitmap");
                    if( bitmap != null ){
                        mCoverBitmap = bitmap ;
                        // 这里先停止当前的任务，然后重新开启一个新任务来更换封面图片
                        if (showAndSaveCoverAndThumbnailTask != null) {
                            // The stored previous run, if any, is cancelled with interruption, and
                            // FfmpegUtil.stop() is called before the new run starts.
                            showAndSaveCoverAndThumbnailTask.cancel(true);
                            FfmpegUtil.stop();
                        }
                        // Because mCoverBitmap is now non-null, the new run writes it to a new
                        // cover file instead of decoding the old one.
                        showAndSaveCoverAndThumbnailTask = new ShowAndSaveCoverAndThumbnailTask();
                        showAndSaveCoverAndThumbnailTask.execute();
                    }else{
                        Toast.makeText(getBaseContext(), "图片选取出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * An empty field counts as unchanged when the stored description is also empty. Otherwise the
     * texts must match exactly: typed "Party" against stored "Party" is unchanged, while an empty
     * field against a stored "Party" counts as changed.
     */
    private boolean isDescriptionNotChanged() {
        String newDescription = descriptionEt.getText().toString();

        String oriDescription = microFilm.getDescription();

        return (TextUtils.isEmpty(newDescription)&& (defaultDescribtion.equals(newDescription)||TextUtils.isEmpty(oriDescription))
        ) || newDescription.equals(oriDescription);

    }

    @Override
    public void onPause() {
        // Stops any cover task stored in the field when the screen leaves the foreground; a later
        // pick starts a new one.
        if (showAndSaveCoverAndThumbnailTask != null) {
            showAndSaveCoverAndThumbnailTask.cancel(true);
            FfmpegUtil.stop();
            showAndSaveCoverAndThumbnailTask = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Hides any progress dialog left showing, for example after returning from another screen.
        ProgressHelper.getInstance().cancel(this);
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // Same task shutdown as onPause, done before this screen is left.
        if (showAndSaveCoverAndThumbnailTask != null) {
            showAndSaveCoverAndThumbnailTask.cancel(true);
            FfmpegUtil.stop();
            showAndSaveCoverAndThumbnailTask = null;
        }
        // From the micro-film list, back opens CreateActivity and closes this screen instead of
        // returning to the previous one.
        if (is_from_microfilm) {
            Log.i(TAG, "onStart(): require to refresh UI");
            startActivity(new Intent(this, CreateActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only later getIntent calls see the new extras; the reads done in onCreate are not run
        // again.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the early finish when the intent carried no film.
        FileUtil.clearCinemaResources(this);

        super.onDestroy();
    }


}
