/*
 * Static helpers: bitmap downscaling to a pixel budget, a file check and dp-to-px conversion.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

/**
 * 微电影界面用到的小工具：压缩图片、判断文件、dp转px
 */
public class CinemaUtil {

	/**
	 * 把图片按比例缩小到像素总数不超过maxPixels，已经够小时原样返回
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxPixels) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width * height <= maxPixels) {
			return bitmap;
		}
		// The scale is the square root of the area ratio, so both sides shrink equally: 4000x3000
		// with maxPixels 3000000 gives 0.5 and a 2000x1500 result.
		double scale = Math.sqrt((double) maxPixels / (width * height));
		Bitmap compressed = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
		if (compressed != bitmap) {
			// The input is recycled once a new bitmap exists, so callers must not use it after
			// this returns.
			bitmap.recycle();
		}
		return compressed;
	}

	public static boolean fileIsExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
