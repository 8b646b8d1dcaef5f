/*
 * Holds a chosen video's path, pixel size and length in milliseconds; videoId starts at -1 and the
 * numbers start at 0 until their setters run.
 */
package cn.com.norvivel.oneyear.entity;

/**
 * 微电影所选的视频；没有视频时 videoId 为 -1
 */
public class VideoInfo {

	private int videoId = -1;
	private String path;
	private int width;
	private int height;
	/** 时长，毫秒 */
	private long length;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
