package cn.com.norvivel.oneyear.photos.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.cinema.activity.PhotosVideoSelectionActivity;
import cn.com.norvivel.oneyear.photos.utils.BitmapUtil;
import cn.com.norvivel.oneyear.photos.utils.PhotoUtil;

/**
 * 裁剪微电影素材框里的一张照片：拖动、双指缩放照片，正方形框内的部分存为新照片，
 * 以结果码5和"picture_path"返回
 */
public class PhotoCutActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private ImageView srcIv;
	private ImageView frameIv;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private PointF lastPoint = new PointF();
	private float lastDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);
		AppManager.getAppManager().addActivity(this);
		srcIv = (ImageView) findViewById(R.id.iv_photo_edit_src);
		frameIv = (ImageView) findViewById(R.id.iv_photo_edit_ok);
		findViewById(R.id.cancelTv).setOnClickListener(this);
		findViewById(R.id.bt_cut).setOnClickListener(this);
		srcIv.setOnTouchListener(this);

		int index = getIntent().getIntExtra("imageIndex", 0);
		bitmap = BitmapUtil.decodeSampleBitmap(CinemaResources.images[index].getPath(), 960, 960);
		if (bitmap == null) {
			finish();
			return;
		}
		srcIv.setImageBitmap(bitmap);
		srcIv.post(new Runnable() {
			@Override
			public void run() {
				initFrameAndMatrix();
			}
		});
	}

	/** 裁剪框取正方形并居中，照片按短边铺满裁剪框 */
	private void initFrameAndMatrix() {
		int side = Math.min(srcIv.getWidth(), srcIv.getHeight());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(side, side);
		params.gravity = android.view.Gravity.CENTER;
		frameIv.setLayoutParams(params);
		float scale = (float) side / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((srcIv.getWidth() - bitmap.getWidth() * scale) / 2,
				(srcIv.getHeight() - bitmap.getHeight() * scale) / 2);
		srcIv.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				if (lastDistance > 0) {
					matrix.postScale(d / lastDistance, d / lastDistance,
							(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDistance = d;
			} else {
				matrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
				lastPoint.set(event.getX(), event.getY());
			}
			srcIv.setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下那指的位置继续拖动
			int remain = event.getActionIndex() == 0 ? 1 : 0;
			lastPoint.set(event.getX(remain), event.getY(remain));
			lastDistance = 0;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelTv:
			finish();
			break;
		case R.id.bt_cut:
			cut();
			break;
		}
	}

	/** 把裁剪框映射回原图坐标，裁出这块存为JPG */
	private void cut() {
		RectF rect = new RectF(frameIv.getLeft(), frameIv.getTop(), frameIv.getRight(), frameIv.getBottom());
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapRect(rect);
		rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		int side = (int) Math.min(rect.width(), rect.height());
		if (side <= 0) {
			return;
		}
		Bitmap cut = Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, side, side);
		String path = PhotoUtil.saveAsJPG(cut, getExternalFilesDir(null) + "/cinemaRes");
		Intent data = new Intent();
		data.putExtra(PhotosVideoSelectionActivity.EXTRA_PICTURE_PATH, path);
		setResult(PhotosVideoSelectionActivity.RESULT_FROM_PHOTO_CUT, data);
		finish();
	}
}
