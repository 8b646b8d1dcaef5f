/*
 * Converts dp to px, and sizes the playback area as full width with a height three quarters of it.
 */
package cn.com.norvivel.oneyear.cinema.utils;

import android.content.Context;
import android.graphics.Point;

/**
 * 像素换算和播放区域大小
 */
public class PixelUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 播放区域占满屏幕宽度，高宽比为3:4
	 */
	public static Point getVideoSize(int screenWidth) {
		// Integer math: a width of 1080 gives 810.
		return new Point(screenWidth, screenWidth * 3 / 4);
	}
}
