/*
 * A ShareDialog with the gift layout, the gift title, the description as text, no image and a
 * fixed link; the flag decides whether a tap outside closes it.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;

import cn.com.norvivel.oneyear.R;

/**
 * 礼物分享对话框：分享开通礼物的页面
 */
public class GiftShareDialog extends ShareDialog {

	private static final String GIFT_URL = "http://www.service.example/gift";

	/**
	 * @param cancelable 点对话框外面是否关闭
	 */
	public GiftShareDialog(Context context, boolean cancelable) {
		super(context, R.layout.gift_share_dialog, context.getString(R.string.create_gift_title),
				context.getString(R.string.share_description), null, GIFT_URL);
		setCanceledOnTouchOutside(cancelable);
	}
}
