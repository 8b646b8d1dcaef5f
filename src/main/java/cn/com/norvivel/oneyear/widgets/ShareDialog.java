/*
 * A bottom-anchored dialog that shares a web page through ShareSDK or copies its link. The
 * constructor stores the layout, title, text, image and link, and onCreate routes each button to
 * onClick. onClick maps the button to a platform name for share, or copies the link, then closes
 * the dialog. Share results arrive through the PlatformActionListener methods and are shown as
 * toasts on the main thread. Subclasses reuse all of this through the protected constructor,
 * supplying their own layout and content.
 */
package cn.com.norvivel.oneyear.widgets;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 照片分享对话框：把分享页地址、标题和图片交给 ShareSDK 的各平台，或复制链接。
 * 礼物和微影周岁的分享对话框也用这里的逻辑，只是内容不同
 */
public class ShareDialog extends Dialog implements View.OnClickListener, PlatformActionListener {

	private static final String PHOTO_SHARE_URL = "http://share.example/photo/";

	private Context context;
	private int layoutId;
	private String title;
	private String text;
	private String imagePath;
	private String url;
	/**
	 * Bound to the main looper, so toast can be called from any thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ShareDialog(Context context, String photoId, String title, String imagePath) {
		// For a photo, the title doubles as the body text, and the link is the photo base plus
		// photoId.
		this(context, R.layout.share_dialog, title, title, imagePath, PHOTO_SHARE_URL + photoId);
	}

	protected ShareDialog(Context context, int layoutId, String title, String text, String imagePath, String url) {
		super(context, R.style.Theme_Dialog);
		this.context = context;
		this.layoutId = layoutId;
		this.title = title;
		this.text = text;
		this.imagePath = imagePath;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		getWindow().setGravity(Gravity.BOTTOM);
		// Full width and content height, placed at the bottom of the screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		int[] ids = {R.id.share_cancel, R.id.bt_shareweixin, R.id.bt_sharewinxiefriend, R.id.bt_sharemessage,
				R.id.bt_shareemail, R.id.bt_sharemessage1, R.id.bt_sharetencent, R.id.copyUrlBtn};
		// Every layout passed in must contain all eight ids, because a missing one makes
		// findViewById return null here.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_shareweixin:
			share("Wechat");
			break;
		case R.id.bt_sharewinxiefriend:
			share("WechatMoments");
			break;
		case R.id.bt_sharemessage:
			share("ShortMessage");
			break;
		case R.id.bt_shareemail:
			share("Email");
			break;
		case R.id.bt_sharemessage1:
			share("SinaWeibo");
			break;
		case R.id.bt_sharetencent:
			share("TencentWeibo");
			break;
		case R.id.copyUrlBtn:
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
			CommonUtils.showToastMessage(context, context.getString(R.string.copy_success));
			break;
		}
		// Runs for every button, so the cancel button, which has no case, just closes the dialog.
		dismiss();
	}

	private void share(String platformName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		// The same link goes into both the title link field and the page link field.
		sp.setTitleUrl(url);
		sp.setText(text);
		sp.setUrl(url);
		// Values starting with http are sent as a remote image URL; anything else, null included,
		// is sent as a local path.
		if (imagePath != null && imagePath.startsWith("http")) {
			sp.setImageUrl(imagePath);
		} else {
			sp.setImagePath(imagePath);
		}
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// Results come back to this dialog's onComplete, onError and onCancel.
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	// ShareSDK 在自己的线程里回调，提示放回主线程
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		toast(R.string.share_completed);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		toast(R.string.share_failed);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		toast(R.string.share_canceled);
	}

	private void toast(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the context captured at construction, which outlives the dialog's
				// dismissal.
				CommonUtils.showToastMessage(context, context.getString(resId));
			}
		});
	}
}
