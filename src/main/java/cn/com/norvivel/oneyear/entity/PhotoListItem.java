/*
 * Serializable item for the photo list, built either from server data or from a local table row.
 * The two constructors set the upload and SD card flags differently, and the no-argument one
 * leaves isUpload at 0 and isSDCard at "1".
 */
package cn.com.norvivel.oneyear.entity;

import java.io.Serializable;

/**
 * 我的照片列表项：服务器返回的照片或本地照片表 oneyear_table 的一行
 */
public class PhotoListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String photo;
	private String photoThumbnail;
	private long uploadDate;
	private long updateDate;
	private String userId;
	private long createdAt;
	private long updatedAt;
	/** 1：已上传到服务器 */
	private int isUpload;
	/** "1"：只在本地（SD 卡）上的照片 */
	private String isSDCard = "1";
	private String name;

	public PhotoListItem() {
	}

	/**
	 * 服务器返回的照片：已上传，不在 SD 卡上
	 */
	public PhotoListItem(int id, String title, String photo, String photoThumbnail,
			long uploadDate, long updateDate, String userId, long createdAt, long updatedAt) {
		this.id = id;
		this.title = title;
		this.photo = photo;
		this.photoThumbnail = photoThumbnail;
		this.uploadDate = uploadDate;
		this.updateDate = updateDate;
		this.userId = userId;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		// Fixed flags for server data: uploaded and not local-only, whatever the other arguments
		// hold.
		this.isUpload = 1;
		this.isSDCard = "0";
	}

	/**
	 * 本地照片表的一行
	 */
	public PhotoListItem(String name, String userId, String title, long uploadDate,
			String photo, String photoThumbnail, int isUploadSuccess) {
		this.name = name;
		this.userId = userId;
		this.title = title;
		// updateDate copies uploadDate because the row supplies only one date; id, createdAt and
		// updatedAt stay 0.
		this.uploadDate = uploadDate;
		this.updateDate = uploadDate;
		this.photo = photo;
		this.photoThumbnail = photoThumbnail;
		this.isUpload = isUploadSuccess;
		// Derived flag: isUploadSuccess 1 gives "0", and any other value, such as 0, gives "1".
		this.isSDCard = isUploadSuccess == 1 ? "0" : "1";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoThumbnail() {
		return photoThumbnail;
	}

	public void setPhotoThumbnail(String photoThumbnail) {
		this.photoThumbnail = photoThumbnail;
	}

	public long getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(long uploadDate) {
		this.uploadDate = uploadDate;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public String getIsSDCard() {
		return isSDCard;
	}

	public void setIsSDCard(String isSDCard) {
		this.isSDCard = isSDCard;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Leaves out createdAt and updatedAt.
		return "PhotoListItem [id=" + id + ", name=" + name + ", title=" + title + ", photo=" + photo
				+ ", photoThumbnail=" + photoThumbnail + ", uploadDate=" + uploadDate
				+ ", updateDate=" + updateDate + ", userId=" + userId + ", isUpload=" + isUpload
				+ ", isSDCard=" + isSDCard + "]";
	}
}
