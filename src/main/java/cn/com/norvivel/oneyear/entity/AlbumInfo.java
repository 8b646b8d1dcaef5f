/*
 * Plain holder for an album: a name, an image id and the list of its items; the list is stored and
 * returned by reference.
 */
package cn.com.norvivel.oneyear.entity;

import java.util.List;

/**
 * 相册：名称、首张照片 id 和其中的照片
 */
public class AlbumInfo {

	private int image_id;
	private String name_album;
	private List<PhotoInfo> list;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getName_album() {
		return name_album;
	}

	public void setName_album(String name_album) {
		this.name_album = name_album;
	}

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
