package cn.com.norvivel.oneyear.photos.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal-Image-Loader 的简单封装
 */
public class UniversalImageLoadTool {

	private static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * imageloader 是否已配置
	 */
	public static boolean checkImageLoader() {
		return imageLoader.isInited();
	}

	/**
	 * 显示图片，加载中、空地址和失败时都显示 default_pic；方向由 imageAware 自己修正
	 */
	public static void disPlay(String uri, ImageAware imageAware, int default_pic) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(default_pic)
				.showImageForEmptyUri(default_pic)
				.showImageOnFail(default_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(uri, imageAware, options);
	}

	/** 暂停加载 */
	public static void pause() {
		imageLoader.pause();
	}

	/** 恢复加载 */
	public static void resume() {
		imageLoader.resume();
	}
}
