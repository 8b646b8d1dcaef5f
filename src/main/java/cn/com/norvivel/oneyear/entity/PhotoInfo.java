/*
 * Serializable holder for one media item: a store id, a plain path and a file URI path.
 */
package cn.com.norvivel.oneyear.entity;

import java.io.Serializable;

/**
 * 相册里的一张照片或一段视频
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * PhotosAlbumFragment.addMediaItem sets this to -1 for items added after the store query.
	 */
	private int image_id;
	private String path_absolute;
	/** file:// 路径 */
	private String path_file;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}
}
