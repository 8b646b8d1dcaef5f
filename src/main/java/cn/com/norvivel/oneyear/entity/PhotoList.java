/*
 * Serializable wrapper around a list of PhotoInfo, so the whole list can go into a Bundle as one
 * value.
 */
package cn.com.norvivel.oneyear.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 在 Bundle 中传递的照片列表
 */
public class PhotoList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
