package cn.com.norvivel.oneyear.photos.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * 摄像头预览尺寸选择
 */
public class CameraUtil {

	/**
	 * 在摄像头支持的预览尺寸中选出与所需尺寸最接近的一个（宽高差之和最小）。
	 * 竖屏时传入的是（高，宽），先对调成摄像头的横向尺寸再比较。
	 */
	public static Point getCameraResolution(Camera.Parameters parameters, Context context, Point resolution) {
		Point wanted = new Point(resolution.x, resolution.y);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			wanted = new Point(resolution.y, resolution.x);
		}
		Point best = null;
		int minDiff = Integer.MAX_VALUE;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				int diff = Math.abs(size.width - wanted.x) + Math.abs(size.height - wanted.y);
				if (diff < minDiff) {
					minDiff = diff;
					best = new Point(size.width, size.height);
				}
			}
		}
		if (best == null) {
			best = new Point((wanted.x >> 3) << 3, (wanted.y >> 3) << 3);
		}
		return best;
	}
}
