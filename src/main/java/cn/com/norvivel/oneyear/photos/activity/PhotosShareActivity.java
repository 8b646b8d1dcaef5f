/*
 * Shows a photo inside a frame sized from the screen width, lets the user edit its title, then
 * shares it. The intent extras "mark" and "isUpload" decide whether the photo is local or already
 * on the server, and that choice sets the image source, which views are visible, how back behaves
 * and which task runs. Tapping share first asks the server for login status. If the user is logged
 * in, a server photo with an unchanged title goes straight to the share dialog; any other photo
 * first goes through a title update or a full upload, with a confirmation step when not on WiFi.
 * The progress indicator is shown in getLoginStatus and cancelled by the branches that end the
 * flow there, in updateTitle's result handler, or in onResume.
 */
package cn.com.norvivel.oneyear.photos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.CreateActivity;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.https.HttpUploadFile;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.ShareDialog;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 *        照片分享页面
 */

public class PhotosShareActivity extends StatActivity implements
        View.OnClickListener, APIValue, CommonConst {

    private static final String TAG = "PhotosShareActivity";
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView ivShaveImage, ivLine;
    private EditText edTitle;
    private ImageButton btShare;
    private RelativeLayout imageRLayout, photoBack;
    private RelativeLayout rtHome;
    private TextView tvLeft, tvDescribe;
    /**
     * Server id of the photo; set only for a network photo (from the intent) or through
     * setIsLocal, otherwise null.
     */
    String photoId;
    /**
     * Tag naming the calling screen; compared against "PhotoBigFragment" and
     * "PhotosEditdActivity", so a missing extra makes onCreate throw at mark.equals.
     */
    private String mark;
    private String path;
    private String currentTime;
    private String thumbnaiPath;
    /**
     * Starts true; becomes false only when mark is "PhotoBigFragment" and isUpload is 1, or
     * through setIsLocal.
     */
    private boolean isLocal = true;
    private int screenWidth;
    /**
     * Last title known to be stored on the server; isTitleNotChanged compares against it, and a
     * successful title update overwrites it.
     */
    private String stTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photos_saveshare_activity);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel width of the display, used only to size the photo frame below.
        screenWidth = dm.widthPixels;

        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for the
        // preview; EXACTLY scales the decoded image to the target view size.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(0)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(android.R.color.white)
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // 添加到list
        AppManager.getAppManager().addActivity(this);
        // The share SDK is initialised here, before any ShareDialog can be opened from this
        // screen.
        ShareSDK.initSDK(this);

        

        mark = getIntent().getStringExtra("mark");

        path = getIntent().getStringExtra("path");
        currentTime = getIntent().getStringExtra("currentTime");
        thumbnaiPath = getIntent().getStringExtra("thumbnaiPath");

        // A photo counts as already uploaded only when both conditions hold; in every other case
        // it is treated as a local file that must be uploaded.
        if (mark.equals("PhotoBigFragment")
                && getIntent().getIntExtra("isUpload", 0) == 1) {
            // 网络照片的分享
            isLocal = false;
            photoId = getIntent().getStringExtra("photoId");
            stTitle = getIntent().getStringExtra("title");
        }
        // initView must run after stTitle is read, because it pre-fills the title field from it,
        // and before imageRLayout is used below.
        initView();

        // Frame is 60% of the screen width, truncated to int; for example, a 1080 px wide screen
        // gives 648 px, and the height is 648 * PHOTO_FRAME_RATIO, also truncated.
        int imageWith = (int) (screenWidth * 0.60);
        int iamgeHigth = (int) (imageWith * PHOTO_FRAME_RATIO);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                imageWith, iamgeHigth);
        imageRLayout.setLayoutParams(params);

        if (isLocal) {
            // Local photos are file paths, so the prefix turns them into a URI the loader accepts;
            // network photos already carry a loadable address and are passed unchanged.
            imageLoader.displayImage(FILE_URI_PREFFIX + path, ivShaveImage, options,
                    null);
        } else {
            imageLoader.displayImage(path, ivShaveImage, options, null);
        }

    }

    
    
    /**
     * 初始化控件
     */
    private void initView() {
        ivLine = (ImageView) findViewById(R.id.iv_line);
        tvDescribe = (TextView) findViewById(R.id.tv_describe);
        imageRLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);

        tvLeft = (TextView) findViewById(R.id.tv_left);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        // Opened from the big-photo view, the screen is share-only, so the local save-and-share
        // row and the description line are hidden.
        if (mark.equals("PhotoBigFragment")) {
            title_text.setText(R.string.photo_share_title);
            // 隐藏保存并分享
            LinearLayout llShareLocal = (LinearLayout) findViewById(R.id.ll_share_local);
            // INVISIBLE, unlike GONE, keeps the row's space in the layout.
            llShareLocal.setVisibility(View.INVISIBLE);

            ivLine.setVisibility(View.GONE);
            tvDescribe.setVisibility(View.GONE);
        } else {
            title_text.setText(R.string.photo_saveshare_title);

        }

        ivShaveImage = (ImageView) findViewById(R.id.iv_shaveImage);
        edTitle = (EditText) findViewById(R.id.ed_title);
        btShare = (ImageButton) findViewById(R.id.bt_share);
        photoBack = (RelativeLayout) findViewById(R.id.photo_back);
        rtHome = (RelativeLayout) findViewById(R.id.rt_home);
        btShare.setOnClickListener(this);
        rtHome.setOnClickListener(this);
        // The field is pre-filled only when a non-empty title came in; otherwise it stays empty
        // and shows its hint.
        if (!TextUtils.isEmpty(stTitle))
            edTitle.setText(stTitle);

    }

    /**
     * 判断标题是否未被修改
     * @return 标题未修改时返回true
     */
    private boolean isTitleNotChanged() {
        // Returns true when the field is empty and the stored title is empty or equal to the hint
        // text (an empty field is sent as the hint text), or when the field matches stTitle
        // exactly. For example, with stTitle "Beach" and an empty field it returns false, because
        // sharing would replace "Beach" with the hint text.
        String newDescription=edTitle.getText().toString();
        String defaultDescribtion=getString(R.string.photo_share_edit_hint_text);
        return (TextUtils.isEmpty(newDescription) && (defaultDescribtion.equals(stTitle)|| TextUtils.isEmpty(stTitle))) || newDescription.equals(stTitle);
    }

    /**
     * 开始上传或者更新操作
     */
    private void startUploadOrUpdateTask() {
        String newTitle = edTitle.getText().toString();
        String defaultTitle = getString(R.string.photo_share_edit_hint_text);
        // An empty title is replaced by the hint string, so this method never sends an empty
        // title.
        if (TextUtils.isEmpty(newTitle)) {
            newTitle = defaultTitle;
        }
        if (!isLocal) {
            // 此为网络照片，异步上传其描述至服务器
            updateTitle(newTitle);
        } else {
            // 此为本地照片，异步上传至服务器
            HttpUploadFile load = new HttpUploadFile(this, path, thumbnaiPath,
                    currentTime, newTitle);
            // A local photo is uploaded with its file path, thumbnail path, time and title; the
            // result handling happens in HttpUploadFile.
            load.execute();
        }
    }

    /**
     * 异步消息:把标题上传.到服务端
     * 
     * @param newTitle
     */
    private void updateTitle(final String newTitle) {
        // Posts the photo id and new title. doInBackground returns REQUEST_SUCCESS only when a
        // body came back and its "code" could be read, and onPostExecute then checks that code
        // against the server's success value.
        new AsyncTask<Void, Void, Integer>() {
            private JSONObject jsonObject;
            private String code;

            protected Integer doInBackground(Void... params) {
                try {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("id", photoId);
                    param.put("title", newTitle);
                    Log.d(TAG,
                            "updateTitle to our Server------> param: [id="
                                    + photoId + ",title=" + newTitle + "]");
                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    String resutl = httpUtils.doPost("https://api1st.photoshare.example/v1/photo/title/update", param,
                            "utf-8", PhotosShareActivity.this);
                    Log.d(TAG, "updateTitle to our Server------> result: "
                            + resutl);

                    // A null reply from doPost is treated as a network failure.
                    if (resutl != null) {
                        try {
                            jsonObject = new JSONObject(resutl);
                            code = jsonObject.getString("code");
                        } catch (JSONException e) {

                            e.printStackTrace();
                            // A body without a readable code counts as no reply.
                            return REQUEST_FAIL;
                        }
                        // 0 only means a readable body arrived; whether the server accepted it is
                        // decided by code in onPostExecute.
                        return REQUEST_SUCCESS;
                    } else {
                        return REQUEST_FAIL;
                    }
                } catch (Exception e) {

                    // Any exception while building or sending the request is logged and reported
                    // as a failure.
                    Log.e(TAG, "updateTitle", e);
                    return REQUEST_FAIL;
                }
            }

            protected void onPostExecute(Integer result) {
                try {
                    
                    // Dismisses the progress indicator that getLoginStatus showed, whatever the
                    // outcome.
                    ProgressHelper.getInstance().cancel(PhotosShareActivity.this);
                    switch (result) {
                    case REQUEST_SUCCESS:
                        // code is non-null here, because REQUEST_SUCCESS is only returned after
                        // getString has assigned it.
                        if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                            // 更新本地数据库的标题数据
                            stTitle = newTitle;
                            // Saves the new title locally for the current user; the other fields
                            // are written back as this screen holds them.
                            PhotosDB.getInstance(PhotosShareActivity.this)
                                    .UpdatePhotosInfo(photoId, newTitle, path,
                                            thumbnaiPath, currentTime,
                                            PreferencesUtils.getUserID(PhotosShareActivity.this));
                            // 触发分享对话框
                            ShareDialog dialog = new ShareDialog(
                                    PhotosShareActivity.this, photoId,newTitle,thumbnaiPath);
                            dialog.show();
                        } else {
                            // The server replied but rejected the update: only a toast is shown
                            // and stTitle keeps its old value.
                            CommonUtils.showToastMessage(
                                    PhotosShareActivity.this,
                                    getString(R.string.photo_title_update_failed));
                        }
                        break;
                    case REQUEST_FAIL:
                        CommonUtils.showDialogMessage(PhotosShareActivity.this,
                                getString(R.string.network_fail));
                        break;
                    }
                } catch (Exception e) {
                    // Errors while handling the result are only logged; the user sees no message.
                    Log.e(TAG, "updateTitle", e);
                }
            }
        }.execute();
    }

    /**
     * 按照指定的图片大小返回一个缩放后的图片,有可能失真
     * 
     * @param bm
     *            源图片的
     * @param newWidth
     *            要转换的宽度
     * @param newHeight
     *            要转换的高度
     * @return Bitmap 新的图片
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        // Each axis is scaled on its own, so the aspect ratio can change; for example, 400x200 to
        // 200x200 gives scaleWidth 0.5 and scaleHeight 1.0, which squashes the width.
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        // The last createBitmap argument turns on filtering, which smooths the scaled pixels.
        return newbm;
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
        // Home closes the screens stacked above TabHostActivity.
        case R.id.rt_home:
            // 清除开窗创建相关的Activity
            AppManager.getAppManager().finishToActivity(TabHostActivity.class);
            break;
        case R.id.bt_share:
            // Sharing always starts with a login check; upload, update or the share dialog follow
            // from its result.
            getLoginStatus();
            break;
        }
    }

    private void getLoginStatus() {
        new AsyncTask<Void, Void, Integer>() {

            private String json;

            protected void onPreExecute() {
                // The progress text depends on the case: "uploading" for a local photo, which will
                // be uploaded, or a loading text for a network photo.
                if(isLocal){
                    ProgressHelper.getInstance().show(PhotosShareActivity.this, getResources().getString(R.string.upLoading));
                }else{
                    ProgressHelper.getInstance().show(PhotosShareActivity.this, getResources().getString(R.string.myspace_loading_dote));
                }
            };
            
            protected Integer doInBackground(Void... params) {
                try {
                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    // Cookie-bearing GET. Only a null reply counts as failure here; the body is
                    // parsed in onPostExecute.
                    json = httpUtils.doGet("https://api1st.photoshare.example/v1/user/login/status", null,
                            "utf-8", PhotosShareActivity.this);
                    Log.d(TAG, "API:https://api1st.photoshare.example/v1/user/login/status");
                    Log.d(TAG, "result_json:" + json);
                    if(json != null){
                        return REQUEST_SUCCESS;
                    } else {
                        return REQUEST_FAIL;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getLoginStatus doInBackground error", e);
                    return REQUEST_FAIL;
                }
            }

            protected void onPostExecute(Integer result) {
                try {
                    switch (result) {
                    case REQUEST_SUCCESS:
                       // 解析JSON
                        try {
                            // Parsed on the UI thread; a body without "code" goes to the
                            // JSONException handler below.
                            JSONObject object = new JSONObject(json);
                            String code = object.getString("code");
                            if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                // A server photo with an unchanged title needs no request, so the
                                // share dialog opens at once. A local photo always goes through
                                // the upload, and a server photo with an edited title goes through
                                // the title update.
                                if (!isLocal&&isTitleNotChanged()) {
                                    ProgressHelper.getInstance().cancel(PhotosShareActivity.this);
                                    // 触发分享对话框
                                    ShareDialog dialog = new ShareDialog(
                                            PhotosShareActivity.this, photoId,
                                            stTitle, path);
                                    dialog.show();
                                } else {
                                    
                                    // 为相册图片判断连接网路类型
                                    if (CommonUtils
                                            .isWiFiActive(PhotosShareActivity.this)) {
                                        // WiFi则直接进行上传
                                        startUploadOrUpdateTask();
                                    } else {
                                        // Mobile则弹出提示框确认
                                        AlertDialog dialog = new AlertDialog.Builder(
                                                PhotosShareActivity.this)
                                                .setMessage(
                                                        getString(R.string.share_upload_network_prompt))
                                                .setPositiveButton(
                                                        getString(R.string.share_upload_submit),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                startUploadOrUpdateTask();
                                                            }
                                                        })
                                                .setNegativeButton(
                                                        getString(R.string.share_upload_cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // Cancelling the confirmation only removes the
                                                                // progress indicator; nothing is sent.
                                                                ProgressHelper.getInstance().cancel(PhotosShareActivity.this);
                                                            }
                                                        }).create();
                                        dialog.show();
                                    }
                                }
                            } else {
                                // Not logged in: the progress is removed, a message is shown, and
                                // TabHostActivity is opened with "to_login" set to true.
                                ProgressHelper.getInstance().cancel(PhotosShareActivity.this);
                                CommonUtils.showDialogMessage(
                                        PhotosShareActivity.this,
                                        getString(R.string.tab_host_login_back));
                                // 未登录则跳转登录页面
                                Intent mIntent = new Intent(
                                        PhotosShareActivity.this,
                                        TabHostActivity.class);
                                mIntent.putExtra("to_login", true);
                                startActivity(mIntent);
                                // TabHostActivity is started before AppManager.AppExit and finish
                                // are called on this screen.
                                AppManager.getAppManager().AppExit(PhotosShareActivity.this);
                                finish();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON-Error", e);
                            // A reply without a readable code is treated like no reply.
                            ProgressHelper.getInstance().cancel(PhotosShareActivity.this);
                            CommonUtils.showDialogMessage(PhotosShareActivity.this,
                                    getString(R.string.network_fail));
                        }
                        break;
                    case REQUEST_FAIL:
                        ProgressHelper.getInstance().cancel(PhotosShareActivity.this);
                        CommonUtils.showDialogMessage(PhotosShareActivity.this,
                                getString(R.string.network_fail));
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getLoginStatus onPostExecute error", e);
                }
            }
        }.execute();
    }

    /**
     * 设置照片是否为本地照片及其信息
     */
    public void setIsLocal(boolean isLocal, String title, String path,
            String thumbnailPath, String photoId) {
        // Replaces the photo data that later share, upload and update calls use; it does not
        // refresh the views or reload the image.
        this.isLocal = isLocal;
        this.stTitle = title;
        this.path = path;
        this.thumbnaiPath = thumbnailPath;
        this.photoId = photoId;
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posted on rtHome and run 100 ms later. It sets the home and back behaviour from mark;
        // for any other mark value neither branch runs and photoBack gets no click listener.
        rtHome.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mark.equals("PhotosEditdActivity")) {
                    // From the edit screen, home is shown and back goes through onBackPressed,
                    // returning to CreateActivity.
                    tvLeft.setVisibility(View.VISIBLE);
                    rtHome.setVisibility(View.VISIBLE);
                    photoBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                } else if (mark.equals("PhotoBigFragment")) {
                    // From the big-photo view, home is hidden and back simply closes this screen.
                    rtHome.setVisibility(View.GONE);
                    photoBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }, 100);
    }

    public void onResume() {
        // Clears any progress indicator still showing when the screen comes back to the
        // foreground, for example after returning from an upload or login.
        ProgressHelper.getInstance().cancel(this);
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // Back does not just finish this screen: it unwinds to CreateActivity through AppManager.
        AppManager.getAppManager().finishToActivity(CreateActivity.class);
    }
}
