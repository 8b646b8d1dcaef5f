package cn.com.norvivel.oneyear.photos.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import cn.com.norvivel.oneyear.cinema.activity.CinemaResources;
import cn.com.norvivel.oneyear.utils.CommonConst;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 照片的解码与保存
 */
public class PhotoUtil {

	private static final String TAG = "PhotoUtil";

	/**
	 * 按显示宽高采样解码照片，并按 EXIF 方向转正
	 */
	public static Bitmap createBitmap(String path, int w, int h) {
		try {
			BitmapFactory.Options opts = BitmapUtil.getOptions(path);
			opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, w, h);
			opts.inJustDecodeBounds = false;
			return BitmapUtil.reviewPicRotate(BitmapFactory.decodeFile(path, opts), path);
		} catch (OutOfMemoryError e) {
			Log.e("OutOfMemoryError", "PhotoUtil:createBitmap()");
			return null;
		}
	}

	/**
	 * 以时间命名保存为 JPG 到 dir 目录，返回文件全路径
	 */
	public static String saveAsJPG(Bitmap bitmap, String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		String filePath = new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		return saveAsJPGto(bitmap, filePath) ? filePath : null;
	}

	/**
	 * 保存为 JPG 到指定文件
	 */
	public static boolean saveAsJPGto(Bitmap bitmap, String filePath) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "saveAsJPGto " + filePath, e);
			return false;
		}
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 把处理后的照片存到 cinemaRes 目录，并让第 index 张素材指向它
	 */
	public static String saveCinemaRes(Context context, Bitmap bitmap, int index, String srcPath) {
		String filePath = context.getExternalFilesDir(null) + "/cinemaRes/image_" + index + ".jpg";
		Log.d(TAG, "saveCinemaRes " + srcPath + " -> " + filePath);
		if (saveAsJPGto(bitmap, filePath)) {
			CinemaResources.images[index].setPath(filePath);
			return filePath;
		}
		return null;
	}

	/**
	 * 拍的照片存到 SD 卡的照片目录
	 */
	public static String saveToLocal(Bitmap bitmap) {
		return saveAsJPG(bitmap, CommonConst.PHOTOS_SDCARD_PATH);
	}
}
