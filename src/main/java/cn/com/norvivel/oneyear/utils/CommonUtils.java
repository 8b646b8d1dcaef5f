/*
 * Static helpers shared by the app's screens: short toasts and confirm dialogs, connectivity
 * checks through ConnectivityManager, a mainland mobile-number check, hiding the soft keyboard,
 * time strings, and the identifier, timestamp, nonce and SHA-1 signature for requests.
 * getSignature takes a timestamp string and a nonce string, such as those from getPhotosUploadTime
 * and getSixRandom, together with the key held in APIValue. The only shared state is the
 * per-process identifier and one Random.
 */
package cn.com.norvivel.oneyear.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import cn.com.norvivel.oneyear.R;

/**
 * 公共方法：提示、网络状态、时间、请求签名
 */
public class CommonUtils {

	/** 本次运行的设备标识 */
	private static final String UUID_OF_DEVICE = UUID.randomUUID().toString();

	/** 大陆手机号：1 开头的 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * A single generator shared by every getSixRandom call.
	 */
	private static final Random RANDOM = new Random();

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 只有一个确定按钮的提示框
	 */
	public static void showDialogMessage(Context context, String message) {
		// A null listener on the positive button means tapping it only closes the dialog.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.ensure, null).show();
	}

	public static void showAlertDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener onPositive) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ensure, onPositive)
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为 Wi-Fi
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// True only for a connected network whose type is Wi-Fi; mobile data or no network gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNO(String mobile) {
		// null gives false. Otherwise the value must be exactly 11 digits, starting with 1 and
		// then a second digit from 3 to 9, so a number beginning 12 fails.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 收起软键盘
	 */
	public static void exitKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// The keyboard is hidden through the focused view's window token, so the call is skipped
		// when nothing has focus.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 设备标识（deviceCode 参数）
	 */
	public static String getUUID() {
		// Generated once when the class loads, so it stays fixed for the life of the process and
		// changes after each restart.
		return UUID_OF_DEVICE;
	}

	/**
	 * 照片文件名用的时间，精确到毫秒
	 */
	public static String getPhotosNameTime() {
		// Creates a new formatter on each call. The 17-digit pattern runs from year down to
		// milliseconds, so names sort in time order.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/**
	 * 请求头 timestamp：当前毫秒数
	 */
	public static String getPhotosUploadTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 请求头 nonce：六位随机数
	 */
	public static int getSixRandom() {
		// nextInt(900000) returns 0..899999, so the result always lies in 100000..999999 and
		// always has exactly six digits.
		return 100000 + RANDOM.nextInt(900000);
	}

	/**
	 * 请求签名：apiSecurityKey、timestamp、nonce 按字典序排序后拼接，取 SHA-1 的十六进制小写
	 */
	public static String getSignature(String timestamp, String nonce) {
		String[] parts = { APIValue.apiSecurityKey, timestamp, nonce };
		// Sorting is by string, character by character, not by number. A nonce "123456" sorts
		// before a timestamp starting "17" because '2' < '7'.
		Arrays.sort(parts);
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		try {
			// The joined string is hashed as UTF-8, and the 20-byte SHA-1 digest becomes 40
			// lowercase hex characters.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte formats
				// as exactly two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// SHA-1 and UTF-8 are required on every Java platform, so any failure here is rethrown
			// unchecked rather than returned.
			throw new IllegalStateException(e);
		}
	}

	public static String timeStampToDateStr(long timeStamp, String pattern) {
		// timeStamp is in milliseconds and is formatted in the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeStamp));
	}
}
