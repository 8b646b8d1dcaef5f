package cn.com.norvivel.oneyear.photos.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Decodes captured image bytes, rotates and scales them, and saves the result. It then posts the
 * saved path to the handler with what = 1, or what = 0 when the image could not be decoded or saved.
 */
public class TakePictureRunnable implements Runnable {

	private Handler uihHandler;
	private byte[] data;

	private int rotation = 0;

	public TakePictureRunnable(byte[] data, Handler uiHandler, int rotation) {
		this.data = data;
		this.uihHandler = uiHandler;
		this.rotation = rotation;
	}

	@Override
	public void run() {
		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		try {
			if (data != null) {
				b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			}
		} catch (OutOfMemoryError e) {
			Log.e("OutOfMemoryError", "TakePictureRunnable:run()");
		}
		if (b != null) {
			// Example: an 8000x6000 capture gives factor 2 and is saved at 4000x3000.
			int thumbnailSize = ImageThumbnail.reckonThumbnail(b.getWidth(),
					b.getHeight(), 4000, 4800);// 设置封面大小，为后面做准备

			Bitmap rotaBitmap = ImageThumbnail.PicZoom(b,
					b.getWidth() / thumbnailSize, b.getHeight() / thumbnailSize,
					rotation);

			String cameraPath = PhotoUtil.saveToLocal(rotaBitmap);

			// Both bitmaps are released once saved. Only cameraPath leaves this method.
			rotaBitmap.recycle();
			b.recycle();

			Message msg = new Message();
			// A photo that could not be saved is reported as a failure, like one that could not
			// be decoded.
			msg.what = cameraPath != null ? 1 : 0;
			msg.obj = cameraPath;
			uihHandler.sendMessage(msg);
		} else {
			// 解码失败（数据坏或内存不足），也告诉界面
			uihHandler.sendEmptyMessage(0);
		}
	}
}
