/*
 * Holds one chosen image's id, path and text; id starts at -1 until setId is called, and both
 * strings start null.
 */
package cn.com.norvivel.oneyear.entity;

/**
 * 微电影所选的一张照片；没有照片时 id 为 -1
 */
public class ImageInfo {

	private int id = -1;
	private String path;
	private String text;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
