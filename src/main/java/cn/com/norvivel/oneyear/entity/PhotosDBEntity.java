/*
 * Plain holder for the seven values of one local photo row to insert: user id, name, title, upload
 * date, photo and thumbnail paths, and the upload flag. These are the same values, in another
 * order, that the PhotoListItem local-row constructor takes.
 */
package cn.com.norvivel.oneyear.entity;

/**
 * 本地照片表 oneyear_table 的插入形式
 */
public class PhotosDBEntity {

	private String userId;
	/** 照片名，保存时间 */
	private String name;
	private String title;
	private long uploaddate;
	/** 照片路径 */
	private String photo;
	/** 缩略图路径 */
	private String photoThumbnail;
	/** 1：已上传 */
	private int isUploadSuccess;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUploaddate() {
		return uploaddate;
	}

	public void setUploaddate(long uploaddate) {
		this.uploaddate = uploaddate;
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

	public int getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public void setIsUploadSuccess(int isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	@Override
	public String toString() {
		// Lists all seven fields in declaration order.
		return "PhotosDBEntity [" + "userId=" + userId + ", " + "name=" + name + ", " + "title=" + title + ", " + "uploaddate=" + uploaddate + ", " + "photo=" + photo + ", " + "photoThumbnail=" + photoThumbnail + ", " + "isUploadSuccess=" + isUploadSuccess + "]";
	}
}
