/*
 * Holds only the file path of a background music track.
 */
package cn.com.norvivel.oneyear.entity;

/**
 * 微电影的背景音乐
 */
public class MusicInfo {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
