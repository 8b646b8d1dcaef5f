/*
 * Shows every image from the device's external media store whose file still exists in a grid and
 * opens the chosen one in the editor. onCreate must run getColumnData before initView, because the
 * adapter and the initial scroll position are built from allPhots. getColumnData also refills the
 * shared thumbnail cache keyed by image id. Clicking a cell disables the grid and shows a progress
 * dialog, then decodes a downscaled copy to check the file; onStart re-enables the grid and
 * onResume dismisses the dialog when the activity comes back. A back button and a camera button
 * open the album picker and camera screens, each given the current frameStatus.
 */
package cn.com.norvivel.oneyear.photos.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.PhotoAlbumChoiceAdapter;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.photos.utils.ThumbnailsUtil;
import cn.com.norvivel.oneyear.photos.utils.UniversalImageLoadTool;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import com.baidu.mobstat.StatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosAllActivity extends StatActivity implements CommonConst,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView gridView;
    /**
     * Filled only by getColumnData, and only when the media query returns a cursor; the grid
     * adapter and onItemClick both index into it.
     */
    List<PhotoInfo> allPhots;
    private RelativeLayout photoBack;
    private RelativeLayout btCamera;
    /**
     * Reassigned for each cursor row, so afterwards it holds the last row read, whether or not
     * that row's file existed.
     */
    private PhotoInfo photoInfo;
    private PhotoAlbumChoiceAdapter adapter;
    /**
     * Frame value forwarded as the "frame" extra to each screen started here; 8 until a cancelled
     * result returns another.
     */
    private int frameStatus = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_select_activity);
        AppManager.getAppManager().addActivity(this);
        getColumnData();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.photo_select_title);

        photoBack = (RelativeLayout) findViewById(R.id.photo_back);
        btCamera = (RelativeLayout) findViewById(R.id.bt_camera);
        btCamera.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new PhotoAlbumChoiceAdapter(allPhots, PhotosAllActivity.this);
        gridView.setAdapter(adapter);

        photoBack.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动开始时候暂停所有请求
                if (scrollState == SCROLL_STATE_IDLE) {
                    UniversalImageLoadTool.resume();
                } else {
                    UniversalImageLoadTool.pause();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // The grid also stays at the bottom when its data changes.
        gridView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//这两条语句是为了能直接定位到列表最后一项
        // Together with the transcript mode this starts the grid on the last item, e.g. index 99
        // of 100 photos.
        gridView.setSelection(allPhots.size() - 1);
    }

    private void getColumnData() {
        // The cache is cleared first so entries from an earlier load don't remain alongside the
        // new ones.
        ThumbnailsUtil.clearPhotoThumbnailMap();//清空图片集列表数据
        List<PhotoInfo> mlists = new ArrayList<PhotoInfo>();
        // 查询所有图片
        String[] projection = {MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails._ID};
        ContentResolver resolver = getContentResolver();
        // No selection and no sort order are given, so rows arrive in the provider's default order
        // and the grid shows them that way.
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 查询的数据表的URI
                projection, // 要检索的列。若传null将会返回所有的列，为了提高效率，请明确指定要查询的列
                null, // 查询条件，相当于SQL where
                null, // 查询条件中如果带有"?"，将被下一个参数的值所替换
                null // 对查询结果排序，相当于SQL order by
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photoInfo = new PhotoInfo();
                int image_id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                String image_path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                File image = new File(image_path);
                // Rows whose file is gone are skipped, so allPhots and the thumbnail cache list
                // only files present on disk.
                if (image.exists()) { //可能文件不存在,验证文件是否存在
                    //缓存缩略图
                    ThumbnailsUtil.putPhotoThumbnail(image_id, FILE_URI_PREFFIX + image_path);//原图全路径

                    photoInfo.setImage_id(image_id);
                    photoInfo.setPath_file(image_path);	//原图全路径
                    photoInfo.setPath_absolute(FILE_URI_PREFFIX + image_path);	//原图全路径

                    mlists.add(photoInfo);
                }
            }
            cursor.close();
            allPhots = mlists;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Stays disabled while the editor is open; onStart turns it back on when this activity
        // returns, and the failure branch below turns it on directly.
        gridView.setEnabled(false);    //防止ListView连续点击
        ProgressHelper.getInstance().show(PhotosAllActivity.this, getResources().getString(R.string.network_load));

        PhotoInfo selectedPhoto = allPhots.get(position);
        String selectImagePath = selectedPhoto.getPath_file();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding at one quarter of width and height, e.g. 4000x3000 as 1000x750, keeps the
        // readability check small; the bitmap itself is then discarded.
        opts.inSampleSize = 4;

        // 传递路径
        Bitmap isImageBitmap = null;
        try {
            isImageBitmap = BitmapFactory.decodeFile(selectImagePath, opts);
        }catch (OutOfMemoryError e){
            Log.e("OutOfMemoryError","PhotosAllActivity:onItemClick(AdapterView<?> arg0, View arg1, int position, long id)");
        }
        if (isImageBitmap == null) {
            ProgressHelper.getInstance().cancel(PhotosAllActivity.this);
            CommonUtils.showToastMessage(this, getString(R.string.image_err));
            gridView.setEnabled(true);    //防止ListView连续点击
        } else{
            isImageBitmap.recycle();

            // 跳转页面
            Intent intent = new Intent();
            intent.putExtra("frame", frameStatus);
            // The plain file path (path_file, without the URI prefix) is sent under the key
            // "path_absolute".
            intent.putExtra("path_absolute", selectImagePath);
            intent.setClass(PhotosAllActivity.this, PhotosEditdActivity.class);

            startActivityForResult(intent, 0);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_back:
                // This activity finishes right after launching the album picker, so the picker
                // takes its place.
                Intent pIntent = new Intent(this, PhotosAlbumFragmentActivity.class);
                pIntent.putExtra("frame", frameStatus);
                startActivityForResult(pIntent, 0);
                finish();
                break;

            case R.id.bt_camera:
                Intent mIntent = new Intent(this, PhotosCameraActivity.class);
                mIntent.putExtra("frame", frameStatus);
                startActivityForResult(mIntent, 0);
                break;
        }
    }

    @Override
    protected void onStart() {
        gridView.setEnabled(true);    //防止ListView连续点击
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        ProgressHelper.getInstance().cancel(PhotosAllActivity.this);    //去掉加载框
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_CANCELED:
                // Only a RESULT_CANCELED return updates frameStatus, taken from the returning
                // screen's "frame" extra.
                frameStatus = data.getIntExtra("frame", 8);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
