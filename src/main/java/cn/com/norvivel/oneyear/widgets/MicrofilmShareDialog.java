/*
 * A ShareDialog for a film, using the given title and description, the cover as image, and a link
 * built from a fixed base plus the video id.
 */
package cn.com.norvivel.oneyear.widgets;

import android.app.Activity;
import android.net.Uri;

import cn.com.norvivel.oneyear.R;

/**
 * 微影周岁分享对话框：分享影片页面，描述为正文，封面为图片（file:// 地址交给分享 SDK 时取其文件路径）
 */
public class MicrofilmShareDialog extends ShareDialog {

	private static final String MOVIE_SHARE_URL = "http://share.example/movie/";

	public MicrofilmShareDialog(Activity activity, String videoId, String title, String description,
			String coverUri) {
		super(activity, R.layout.share_dialog, title, description,
				coverUri != null && coverUri.startsWith("file:") ? Uri.parse(coverUri).getPath() : coverUri, MOVIE_SHARE_URL + videoId);
	}
}
