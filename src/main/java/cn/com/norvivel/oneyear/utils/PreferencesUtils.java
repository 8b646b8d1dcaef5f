package cn.com.norvivel.oneyear.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * All values live in the app's default shared preferences, so a getter and its setter must use the
 * same key string; a mismatched key silently returns the default.
 */
public class PreferencesUtils implements PreferencesKeyName {
	
	private static final String TAG = "PreferencesUtils";
	
	/**
	 * 保存用户信息,昵称、userId、手机号
	 * @param context
	 * @param nickName 昵称
	 * @param userId  userId
	 * @param mobil 手机号
	 */
	public static void saveUserInfo(Context context, String nickName,
			String userId,String mobil) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("preferences_key_nickname",
				nickName);
		try {
			// The user id is stored encrypted, and getUserInfo and getUserID decrypt it, so any
			// other writer of this key must encrypt too. If encryption throws, the stored id is
			// left as it was while nickname and mobile are still committed.
			String key = AESUtils.encrypt(userId);
			Log.d(TAG, "userId encrypt:" + key);
			mEditor.putString("preferences_key_userId",
					key);
		} catch (Exception e) {
			Log.e(TAG, "save userId encrypt error", e);
		}

		mEditor.putString("preferences_key_mobil", mobil);
		mEditor.commit();
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 * @return String[0]昵称,String[1]userId,String[2]手机号,String[3]生日
	 * 
	 */
	public static String[] getUserInfo(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String nickname = preferences.getString(
				"preferences_key_nickname", null);
		String userId = preferences.getString(
				"preferences_key_userId", null);
		String mobil = preferences.getString(
				"preferences_key_mobil", null);
		String birthday = preferences.getString(
				"preferences_key_birthday", null);
		
		// If decryption throws, userId keeps the raw string read from preferences.
		try {
			userId = AESUtils.decrypt(userId);
			Log.d(TAG, "userId decrypt:" + userId);
		} catch (Exception e) {
			Log.e(TAG, "get userId decrypt error", e);
		}
		String[] userInfo = null;
		// Returns null when all four values are null; otherwise a 4-element array whose entries
		// may each be null. Birthday is written separately by saveBirthday.
		if(nickname != null || userId != null || mobil != null || birthday != null){
			userInfo = new String[4];
			userInfo[0] = nickname;
			userInfo[1] = userId;
			userInfo[2] = mobil;
			userInfo[3] = birthday;
		}
		 
		return userInfo;
	}

	public static void saveBirthday(Context context, String birthday) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putString("preferences_key_birthday",
				birthday);
		mEditor.commit();
		
	}
	
	public static String getBirthday(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String birthday = preferences.getString(
				"preferences_key_birthday", null);
		
		return birthday;
	}
	
	
	public static String getRequestCookie(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(
				"preferences_key_token", null);
	}
	
	public static void setRequestCookie(Context context, String cookie){
		SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(context);
		preferences.edit().putString(
				"preferences_key_token", cookie).commit();
	}
	
	public static void setCookie(Context context,List<Cookie> cookies){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = preferences.edit();
		// Only the cookie named "ACCESS_TOKEN" is persisted and all others are ignored. If the
		// list holds it twice, the later one wins. An empty list writes nothing.
		for (Cookie c : cookies) {
			String name = c.getName();
			String value = c.getValue();
			String domain = c.getDomain();
			String path = c.getPath();
			int version = c.getVersion();
			if (name.equals("ACCESS_TOKEN")) {
				mEditor.putString("preferences_key_cookie_token", value);
				mEditor.putString("preferences_key_cookie_domain", domain);
				mEditor.putString("preferences_key_cookie_path", path);
				mEditor.putInt("preferences_key_cookie_version", version);
				mEditor.commit();
			}
		}
	}
	public static List<BasicClientCookie> getCookie(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		List<BasicClientCookie> list = new ArrayList<BasicClientCookie>();
		// Always returns a one-element list, even when nothing was saved; then value, domain and
		// path are null and version is 0.
		BasicClientCookie cookie = new BasicClientCookie("ACCESS_TOKEN",
				preferences.getString("preferences_key_cookie_token", null));
		cookie.setDomain(preferences.getString("preferences_key_cookie_domain",
				null));
		cookie.setPath(preferences.getString("preferences_key_cookie_path", null));
		cookie.setVersion(preferences.getInt("preferences_key_cookie_version", 0));
		list.add(cookie);
		return list;
		
	}
	
	public static String getNickName(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String nickname = preferences.getString(
				"preferences_key_nickname", null);
		return nickname;
	}
	
	public static void saveBooleanToSP(Context context, boolean hasLogin) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(
				"preferences_key_hasLogin", hasLogin).commit();

	}
	
	public static boolean getBooleanFromSP(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getBoolean(
				"preferences_key_hasLogin", false);
	}
	
	public static void setFirstLauncher(Context context, boolean firstLauncher) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(
				"preferences_key_firstLauncher", firstLauncher).commit();

	}
	
	/**
	 * Defaults to true, so every launch reads as a first launch until setFirstLauncher(false) is
	 * saved.
	 */
	public static boolean getFirstLauncher(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getBoolean(
				"preferences_key_firstLauncher", true);
	}
	
	public static void setUserID(Context c, String userID) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		try {
			// A null id skips encryption and writes null, which the platform treats as removing
			// the key.
			if (userID != null) {
				userID = AESUtils.encrypt(userID);
				Log.d(TAG, "userId encrypt:" + userID);
			}
			settings.edit()
					.putString("preferences_key_userId", userID).commit();
		} catch (Exception e) {
			Log.e(TAG, "encrypt userId error in setUserID()", e);
		}
	}
	
	public static String getUserID(Context c) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		String userID = settings
				.getString("preferences_key_userId", null);
		// Only a stored value is decrypted. If decryption fails, the stored string is returned
		// unchanged.
		if (userID != null) {
			try {
				userID = AESUtils.decrypt(userID);
				Log.d(TAG, "userId decrypt:" + userID);
			} catch (Exception e) {
				Log.e(TAG, "decrypt userId error in setUserID()", e);
			}

		}

		return userID;
	}
	
	/**
	 * 设置是否已经申请了专属礼物
	 * @param isApply
	 */
	public static void setApplyGift(Context context,boolean isApply) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit()
				.putBoolean(
						"preferences_key_apply_gift",
						isApply)
				.commit();
	}

	/**
	 * 是否已经申请了专属礼物
	 * @return
	 */
	public static boolean getApplyGift(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getBoolean(
				"preferences_key_apply_gift", false);
	}


}
