/*
 * Serializable, cloneable record of a micro film: owner user id, server video id, title, cover,
 * thumbnail and video URIs, description, review status and four timestamps. It has no logic beyond
 * accessors, a shallow clone and a toString that lists every field.
 */
package cn.com.norvivel.oneyear.entity;

import java.io.Serializable;

/**
 * 微电影：本地表 oneyear_microfilms 的一行，videoId 大于 0 时为服务器上的 id
 */
public class MicroFilm implements Serializable, Cloneable {

	/**
	 * Kept fixed so serialized instances still match this class after changes that leave the
	 * fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	/**
	 * 0 until set; per the class comment, only values above 0 count as a server id.
	 */
	private int videoId;
	private String title;
	private String coverUri;
	private String thumbnailUri;
	private String videoUri;
	private String description;
	private String reviewStatus;
	private long uploadTime;
	private long coverUpdateTime;
	private long createTime;
	private long updateTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverUri() {
		return coverUri;
	}

	public void setCoverUri(String coverUri) {
		this.coverUri = coverUri;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getVideoUri() {
		return videoUri;
	}

	public void setVideoUri(String videoUri) {
		this.videoUri = videoUri;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(String reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public long getCoverUpdateTime() {
		return coverUpdateTime;
	}

	public void setCoverUpdateTime(long coverUpdateTime) {
		this.coverUpdateTime = coverUpdateTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public MicroFilm clone() throws CloneNotSupportedException {
		// Object.clone copies fields one by one; every field is a String or a primitive, and
		// Strings are immutable, so changing the copy does not affect the original.
		return (MicroFilm) super.clone();
	}
	@Override
	public String toString() {
		// Lists all twelve fields in declaration order.
		return "MicroFilm [" + "userId=" + userId + ", " + "videoId=" + videoId + ", " + "title=" + title + ", " + "coverUri=" + coverUri + ", " + "thumbnailUri=" + thumbnailUri + ", " + "videoUri=" + videoUri + ", " + "description=" + description + ", " + "reviewStatus=" + reviewStatus + ", " + "uploadTime=" + uploadTime + ", " + "coverUpdateTime=" + coverUpdateTime + ", " + "createTime=" + createTime + ", " + "updateTime=" + updateTime + "]";
	}
}
