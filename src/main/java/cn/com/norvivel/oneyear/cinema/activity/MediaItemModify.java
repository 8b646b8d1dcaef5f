/*
 * Callback type whose implementer adds a media item from a file path.
 */
package cn.com.norvivel.oneyear.cinema.activity;

public interface MediaItemModify {

	public void addMediaItem(String path);
}
