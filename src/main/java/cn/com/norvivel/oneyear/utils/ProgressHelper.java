/*
 * Keeps at most one progress dialog alive through a lazily created singleton. show first dismisses
 * any current dialog through cancel, then builds and shows a new one; cancel dismisses the dialog
 * and forgets it.
 */
package cn.com.norvivel.oneyear.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * 全局唯一的加载对话框
 */
public class ProgressHelper {

	private static final String TAG = "ProgressHelper";

	private static ProgressHelper instance;

	private ProgressDialog dialog;

	public static synchronized ProgressHelper getInstance() {
		if (instance == null) {
			instance = new ProgressHelper();
		}
		return instance;
	}

	public void show(Context context, String message) {
		show(context, message, null);
	}

	/**
	 * 显示加载对话框，已有的先关闭
	 * @param message 为 null 时只显示进度圈
	 * @param onDismissListener 对话框关闭时回调
	 */
	public void show(Context context, String message, DialogInterface.OnDismissListener onDismissListener) {
		cancel(context);
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Not cancelable, so the back key cannot close it; only cancel or a following show removes
		// it.
		dialog.setCancelable(false);
		// The listener also fires when a later show replaces this dialog, because that replacement
		// goes through dismiss.
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}

	/**
	 * 关闭加载对话框；没有对话框或所在页面已关闭时不做什么
	 */
	public void cancel(Context context) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// A failed dismiss is logged and swallowed, so the caller can always clear the
				// dialog.
				Log.e(TAG, "dismiss error", e);
			}
			// Cleared even after a failure, so a second cancel does nothing.
			dialog = null;
		}
	}
}
