/*
 * Lets the user place a photo inside a decorative frame, optionally add one movable sticker on
 * top, and save the result. onCreate loads the photo at `path_absolute`, scaled to the screen
 * width, and applies the frame number passed in the intent. The frame buttons call changeFrame to
 * mark the chosen frame. The sticker is picked in PhotosTigerIconActivity and added in
 * onActivityResult. The save button draws the whole photo container to a bitmap, writes it and a
 * half-size thumbnail as JPGs, records both in the photo database, and opens the share screen.
 */
package cn.com.norvivel.oneyear.photos.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.entity.PhotosDBEntity;
import cn.com.norvivel.oneyear.photos.utils.PhotoUtil;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.widgets.SingleTouchView;
import cn.com.norvivel.oneyear.widgets.ZoomImageView;

import com.baidu.mobstat.StatActivity;

/**
 * 图片处理
 */
public class PhotosEditdActivity extends StatActivity implements
		ZoomImageView.ZoomImageViewClickCallBack, CommonConst, SingleTouchView.DelSingleTouchView,
		View.OnClickListener {
	/** 返回按钮跳转的Activity的class */
	private Class<?> activityClass;
	/** 照片处理 */
	private ZoomImageView zoomImageView;
	/** 贴图和背景图开始合成 */
	private RelativeLayout saveShare;
	/** 返回 */
	private RelativeLayout photoBack;
	/** 布局 */
	private RelativeLayout relativeLayout1;
	/** 按钮 */
	private Button btSelectImage;
	/** 虎年图片 */
	private SingleTouchView imagesTiger;
	/** 标识加载虎头标志 */
	boolean addTiger = false;
	/** 虎年图片id */
	private int tigerImageId;
	/** 框 */
	private ImageView imageFrame;
	/**
	 * Frame choices are paired: each LinearLayout and the ImageButton inside it map to the same
	 * frame number in onClick, so tapping either selects that frame.
	 */
	private LinearLayout mFrame_1;
	private LinearLayout mFrame_2;
	private LinearLayout mFrame_3;
	private LinearLayout mFrame_4;
	private LinearLayout mFrame_5;
	private LinearLayout mFrame_6;
	private LinearLayout mFrame_7;
	private LinearLayout mFrame_8;

	private ImageButton frame_1;
	private ImageButton frame_2;
	private ImageButton frame_3;
	private ImageButton frame_4;
	private ImageButton frame_5;
	private ImageButton frame_6;
	private ImageButton frame_7;
	private ImageButton frame_8;
	// 屏幕的宽
	private int screenWidth;
	/**
	 * Position of the frame view inside the container, read at save time and passed to
	 * CreatNewPhoto.
	 */
	private int frameLeft;
	private int frameTop;
	/**
	 * Absolute file path of the source photo, taken from the `path_absolute` intent extra.
	 */
	private String path;
	private Bitmap mBitmap;
	/** 贴纸状态 */
	private int frameStatus = 8;
	/**
	 * Scaled copy of the source photo shown in zoomImageView; it is recycled and nulled on either
	 * back path before finishing.
	 */
	private Bitmap bm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photos_editd_activity);
		// Defaults to frame 8 when the caller passes no `frame` extra, so a frame is always
		// highlighted on first display.
		frameStatus = getIntent().getIntExtra("frame", 8);
		activityClass = getIntent().getClass();
		AppManager.getAppManager().addActivity(PhotosEditdActivity.this);
		path = getIntent().getStringExtra("path_absolute");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width must be known before initView, which sizes the container and decodes
		// the photo from it.
		screenWidth = dm.widthPixels;

		initView();
		// changeFrame needs the views found in initView, so it must run after it.
		changeFrame(frameStatus);
		setListener();

	}

	/**
	 * 初始化
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.photo_editd_title);

		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		btSelectImage = (Button) findViewById(R.id.bt_selectimage);
		photoBack = (RelativeLayout) findViewById(R.id.photo_back);
		saveShare = (RelativeLayout) findViewById(R.id.rt_saveShare);
		zoomImageView = (ZoomImageView) findViewById(R.id.iv_show);
		imageFrame = (ImageView) findViewById(R.id.image_frame);

		mFrame_1 = (LinearLayout) findViewById(R.id.ll_photo_frame_01);
		mFrame_2 = (LinearLayout) findViewById(R.id.ll_photo_frame_02);
		mFrame_3 = (LinearLayout) findViewById(R.id.ll_photo_frame_03);
		mFrame_4 = (LinearLayout) findViewById(R.id.ll_photo_frame_04);
		mFrame_5 = (LinearLayout) findViewById(R.id.ll_photo_frame_05);
		mFrame_6 = (LinearLayout) findViewById(R.id.ll_photo_frame_06);
		mFrame_7 = (LinearLayout) findViewById(R.id.ll_photo_frame_07);
		mFrame_8 = (LinearLayout) findViewById(R.id.ll_photo_frame_08);
		
		frame_1 = (ImageButton) findViewById(R.id.imagefilter_frame_frame1);
		frame_2 = (ImageButton) findViewById(R.id.imagefilter_frame_frame2);
		frame_3 = (ImageButton) findViewById(R.id.imagefilter_frame_frame3);
		frame_4 = (ImageButton) findViewById(R.id.imagefilter_frame_frame4);
		frame_5 = (ImageButton) findViewById(R.id.imagefilter_frame_frame5);
		frame_6 = (ImageButton) findViewById(R.id.imagefilter_frame_frame6);
		frame_7 = (ImageButton) findViewById(R.id.imagefilter_frame_frame7);
		frame_8 = (ImageButton) findViewById(R.id.imagefilter_frame_frame8);
		
		
		

		// 设置显示图片的宽高
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				(int) (screenWidth * PHOTO_FRAME_RATIO));
		// The container's height is screenWidth times PHOTO_FRAME_RATIO, so photo, frame and
		// sticker share one fixed-aspect area that is later captured as the saved image.
		relativeLayout1.setLayoutParams(params);

		saveShare.setOnClickListener(this);
		photoBack.setOnClickListener(this);
		btSelectImage.setOnClickListener(this);
		// The photo is decoded to the container's size rather than at full resolution.
		bm = PhotoUtil.createBitmap(path,screenWidth,
				(int) (screenWidth * PHOTO_FRAME_RATIO));
		zoomImageView.setImageBitmap(bm);
	}

	/**
	 * The save, back and select-sticker listeners are set in initView; only the frame choices are
	 * wired here.
	 */
	private void setListener() {

		mFrame_1.setOnClickListener(this);
		mFrame_2.setOnClickListener(this);
		mFrame_3.setOnClickListener(this);
		mFrame_4.setOnClickListener(this);
		mFrame_5.setOnClickListener(this);
		mFrame_6.setOnClickListener(this);
		mFrame_7.setOnClickListener(this);
		mFrame_8.setOnClickListener(this);
		
		frame_1.setOnClickListener(this);
		frame_2.setOnClickListener(this);
		frame_3.setOnClickListener(this);
		frame_4.setOnClickListener(this);
		frame_5.setOnClickListener(this);
		frame_6.setOnClickListener(this);
		frame_7.setOnClickListener(this);
		frame_8.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.photo_back:
			// Recycling frees the displayed photo's pixels at once; the null check and isRecycled
			// guard stop a second recycle if back is pressed twice.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
				bm = null;
			}
			Intent i = new Intent(this, activityClass);
			// The current frame number goes back to the caller so it can reopen this screen with
			// the same frame.
			i.putExtra("frame", frameStatus);
			setResult(RESULT_CANCELED, i);
			finish();
			break;
		case R.id.ll_photo_frame_08:
		case R.id.imagefilter_frame_frame8:
			// 贴纸08
			frameStatus = 8 ;
			changeFrame(frameStatus);
			break;
		case R.id.ll_photo_frame_01:
		case R.id.imagefilter_frame_frame1:
			// 贴纸01
			frameStatus = 1;
			changeFrame(frameStatus);
			break;
		case R.id.ll_photo_frame_02:
		case R.id.imagefilter_frame_frame2:
			// 贴纸02
			frameStatus = 2;
			changeFrame(frameStatus);
			break;
		case R.id.ll_photo_frame_03:
		case R.id.imagefilter_frame_frame3:
			// 贴纸03
			frameStatus = 3;
			changeFrame(frameStatus);
			break;
		case R.id.ll_photo_frame_04:
		case R.id.imagefilter_frame_frame4:
			// 贴纸04
			frameStatus = 4;
			changeFrame(frameStatus);
			break;
		case R.id.ll_photo_frame_05:
		case R.id.imagefilter_frame_frame5:
			// 贴纸05
			frameStatus = 5;
			changeFrame(frameStatus);
			break;
		case R.id.ll_photo_frame_06:
		case R.id.imagefilter_frame_frame6:
			// 贴纸06
			frameStatus = 6;
			changeFrame(frameStatus);
			break;
		case R.id.ll_photo_frame_07:
		case R.id.imagefilter_frame_frame7:
			// 贴纸07
			frameStatus = 7;
			changeFrame(frameStatus);
			break;
		case R.id.rt_saveShare:
			// Save flow: capture the container, save a half-size thumbnail to app storage, save
			// the full image to the public DCIM folder, trigger a media scan, insert a database
			// row, then open the share screen.
			frameLeft = imageFrame.getLeft();
			frameTop = imageFrame.getTop();
			Bitmap photoBitmap = CreatNewPhoto(frameLeft, frameTop);
			// The thumbnail is half the container in each dimension, e.g. a 1080-pixel-wide
			// container gives a 540-pixel-wide thumbnail.
			Bitmap thumbnaiBitmap = ThumbnailUtils.extractThumbnail(photoBitmap,
					relativeLayout1.getWidth() / 2,
					relativeLayout1.getHeight() / 2);
			String thumbnaiPath = PhotoUtil.saveAsJPG(thumbnaiBitmap,
					getExternalFilesDir(null) + "/\u5de7\u864e\u5468\u5c81\u62cd/thumbnails/");
			// Each bitmap is recycled only after its JPG has been written, since saveAsJPG still
			// needs the pixels.
			if (thumbnaiBitmap != null) {
				thumbnaiBitmap.recycle();
			}
			String cameraPath = PhotoUtil.saveAsJPG(photoBitmap, Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getPath()
					+ "/\u5de7\u864e\u5468\u5c81\u62cd/");
			if (photoBitmap != null) {
				photoBitmap.recycle();
			}
			// 更新相册
			fileScan(cameraPath);
			String currentTime = CommonUtils.getPhotosNameTime();
			// 保存数据库
			PhotosDBEntity mDbEntity = new PhotosDBEntity();
			// The row starts with upload flag 0 and stores both saved paths, so an upload can
			// later find the full image and its thumbnail.
			mDbEntity.setUserId(PreferencesUtils
					.getUserID(PhotosEditdActivity.this));
			mDbEntity.setName(currentTime);
			mDbEntity.setTitle(getString(R.string.photo_share_edit_hint_text));
			mDbEntity.setUploaddate(System.currentTimeMillis());
			mDbEntity.setPhoto(cameraPath);
			mDbEntity.setPhotoThumbnail(thumbnaiPath);
			mDbEntity.setIsUploadSuccess(0);
			PhotosDB.getInstance(PhotosEditdActivity.this).insertPhotosInfo(
					mDbEntity);

			// This activity is not finished here, so returning from the share screen brings it
			// back through onResume.
			mIntent = new Intent(PhotosEditdActivity.this,
					PhotosShareActivity.class);
			mIntent.putExtra("mark", "PhotosEditdActivity");
			mIntent.putExtra("path", cameraPath);
			mIntent.putExtra("currentTime", currentTime);
			mIntent.putExtra("thumbnaiPath", thumbnaiPath);
			startActivity(mIntent);

			break;
		case R.id.bt_selectimage:
			mIntent = new Intent(PhotosEditdActivity.this,
					PhotosTigerIconActivity.class);
			// Request code 2; onActivityResult does not check it and handles any RESULT_OK result
			// as a sticker choice.
			startActivityForResult(mIntent, 2);
			break;

		default:
			break;
		}

	}

	/**
	 * 截屏
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Bitmap CreatNewPhoto(int x, int y) {
		// Editing on the sticker is switched off before drawing so the snapshot shows the sticker
		// in its non-editing state; onResume switches it back on.
		if (imagesTiger != null) {
			imagesTiger.setEditable(false);
		}
		// RGB_565 keeps no alpha and uses 2 bytes per pixel, e.g. a 1080 × 810 container needs
		// 1080 × 810 × 2 = 1,749,600 bytes.
		Bitmap bitmap = Bitmap.createBitmap(relativeLayout1.getWidth(),// 根据绘制对象创建位图
				relativeLayout1.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		// Drawing the container renders its children, so the photo, the frame and the sticker end
		// up in one bitmap.
		relativeLayout1.draw(canvas);
		return bitmap;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A result without `imageId` gives 0 as the resource id.
			tigerImageId = data.getExtras().getInt("imageId", 0);
			// Only one sticker exists at a time: the first choice creates and adds the view, and
			// later choices just swap its image.
			if (imagesTiger == null) {
				imagesTiger = new SingleTouchView(this);
				// The fixed id lets showBorder find this view again through findViewById.
				imagesTiger.setId(100);
				imagesTiger.setImageResource(tigerImageId);
				relativeLayout1.addView(imagesTiger);
			} else {
				imagesTiger.setImageResource(tigerImageId);
			}
			// addTiger is set to true here.
			addTiger = true;
		}
	}

	/**
	 * 隐藏贴图边框
	 */
	@Override
	public void zoomImageViewClickCallBack() {
		// Tapping the photo hides the sticker's border.
		if (imagesTiger != null) {
			imagesTiger.setShowBorder(false);
		}
	}

	@Override
	public void onResume() {
		// Restores editing after a save, which turned it off before capture.
		if (imagesTiger != null) {
			imagesTiger.setEditable(true);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// Same cleanup and result as the back button in onClick, so both ways out return the
		// current frame number.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		Intent i = new Intent(this, activityClass);
		i.putExtra("frame", frameStatus);
		setResult(RESULT_CANCELED, i);
		finish();
	}

	@Override
	public void delSingleTouchView(int id) {
		// The id argument is ignored; the single sticker view is removed and the field cleared, so
		// the next sticker choice creates a new view.
		relativeLayout1.removeView(imagesTiger);
		imagesTiger = null;
	}

	/**
	 * 改变贴纸
	 */
	@SuppressWarnings("deprecation")
	public void changeFrame(int frame) {
		// All eight highlights are cleared first so only the chosen frame is marked afterwards.
		mFrame_1.setBackgroundResource(0);
		mFrame_2.setBackgroundResource(0);
		mFrame_3.setBackgroundResource(0);
		mFrame_4.setBackgroundResource(0);
		mFrame_5.setBackgroundResource(0);
		mFrame_6.setBackgroundResource(0);
		mFrame_7.setBackgroundResource(0);
		mFrame_8.setBackgroundResource(0);

		switch (frame) {
		case 1:
			mFrame_1.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_01);
			break;
		case 2:
			mFrame_2.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_02);
			break;
		case 3:
			mFrame_3.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_03);
			break;
		case 4:
			mFrame_4.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_04);
			break;
		case 5:
			mFrame_5.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_05);
			break;
		case 6:
			mFrame_6.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_06);
			break;
		case 7:
			mFrame_7.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_07);
			break;
		case 8:
			mFrame_8.setBackgroundResource(R.drawable.photos_editd_05);
			imageFrame.setBackgroundResource(R.drawable.photo_frame_08);
			break;

		// A number outside 1 to 8 leaves every choice unhighlighted and the displayed frame
		// unchanged.
		default:
			break;
		}
	}

	/**
	 * 扫描文件
	 * 
	 * @param filePath
	 */
	public void fileScan(String filePath) {
		// The media scanner broadcast makes the system index the newly written file so it shows up
		// in the device gallery.
		Uri data = Uri.parse(FILE_URI_PREFFIX + filePath);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
/**
 * Called with a view id, such as the sticker's 100, to show that view's border; the cast assumes
 * the id belongs to a SingleTouchView.
 */
@Override
public void showBorder(int id) {
	((SingleTouchView)findViewById(id)).setShowBorder(true);
	}
}
