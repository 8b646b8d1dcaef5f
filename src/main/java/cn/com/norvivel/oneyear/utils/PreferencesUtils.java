/*
 * Static helpers that read and write the default SharedPreferences of the given Context. They hold
 * the user's profile, the login, first-launch and gift-application flags, a request token and the
 * saved ACCESS_TOKEN cookie. Each setter opens its own editor and ends with commit(), so the value
 * is written before the call returns. The user id is the only value stored encrypted. saveUserInfo
 * and setUserID pass it through AESUtils.encrypt, and getUserInfo and getUserID pass it back
 * through AESUtils.decrypt, so that key should only be read and written through these methods.
 */
package cn.com.norvivel.oneyear.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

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
		mEditor.putString(PREFERENCES_NICKNAME,
				nickName);
		// If encryption throws, the user id key keeps its previous value, while the nickname and
		// mobile number are still committed below.
		try {
			String key = AESUtils.encrypt(userId);
			Log.d(TAG, "userId encrypt:" + key);
			mEditor.putString(PREFERENCES_USERID,
					key);
		} catch (Exception e) {
			Log.e(TAG, "save userId encrypt error", e);
		}

		mEditor.putString(PREFERENCES_MOBIL, mobil);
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
				PREFERENCES_NICKNAME, null);
		String userId = preferences.getString(
				PREFERENCES_USERID, null);
		String mobil = preferences.getString(
				PREFERENCES_MOBIL, null);
		String birthday = preferences.getString(
				PREFERENCES_BIRTHDAY, null);
		
		// An id that cannot be decrypted does not stop the call: on an exception, userId keeps the
		// value read from storage.
		try {
			userId = AESUtils.decrypt(userId);
			Log.d(TAG, "userId decrypt:" + userId);
		} catch (Exception e) {
			Log.e(TAG, "get userId decrypt error", e);
		}
		String[] userInfo = null;
		// Returns null only when none of the four values is stored. Otherwise the array always has
		// four slots, and any of them may be null; for example, after only saveBirthday, index 3
		// holds the date and the nickname and mobile slots are null.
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
		mEditor.putString(PREFERENCES_BIRTHDAY,
				birthday);
		mEditor.commit();
		
	}
	
	public static String getBirthday(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(
				PREFERENCES_BIRTHDAY, null);
	}
	
	
	/**
	 * Reads PREFERENCES_TOKEN, a key separate from the cookie fields that setCookie writes.
	 */
	public static String getRequestCookie(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(
				PREFERENCES_TOKEN, null);
	}
	
	public static void setRequestCookie(Context context, String cookie){
		SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(context);
		preferences.edit().putString(
				PREFERENCES_TOKEN, cookie).commit();
	}
	
	public static void setCookie(Context context,List<Cookie> cookies){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = preferences.edit();
		// Only a cookie named ACCESS_TOKEN is kept, as value, domain, path and version under four
		// keys, and other cookies are ignored. An empty list writes nothing. If several cookies
		// match, the last one wins, because each match commits over the same keys.
		for (Cookie c : cookies) {
			String name = c.getName();
			String value = c.getValue();
			String domain = c.getDomain();
			String path = c.getPath();
			int version = c.getVersion();
			if (name.equals("ACCESS_TOKEN")) {
				mEditor.putString(PREFERENCES_COOKIE_TOKEN, value);
				mEditor.putString(PREFERENCES_COOKIE_DOMAIN, domain);
				mEditor.putString(PREFERENCES_COOKIE_PATH, path);
				mEditor.putInt(PREFERENCES_COOKIE_VERSION, version);
				mEditor.commit();
			}
		}
	}
	public static List<BasicClientCookie> getCookie(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		List<BasicClientCookie> list = new ArrayList<BasicClientCookie>();
		// Always returns a one-element list, even if setCookie never ran. In that case the cookie
		// has a null value, domain and path and version 0, so callers must check the value
		// themselves.
		BasicClientCookie cookie = new BasicClientCookie("ACCESS_TOKEN",
				preferences.getString(PREFERENCES_COOKIE_TOKEN, null));
		cookie.setDomain(preferences.getString(PREFERENCES_COOKIE_DOMAIN,
				null));
		cookie.setPath(preferences.getString(PREFERENCES_COOKIE_PATH, null));
		cookie.setVersion(preferences.getInt(PREFERENCES_COOKIE_VERSION, 0));
		list.add(cookie);
		return list;
		
	}
	
	public static String getNickName(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(
				PREFERENCES_NICKNAME, null);
	}
	
	public static void saveBooleanToSP(Context context, boolean hasLogin) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(
				PREFERENCES_ISLOGIN, hasLogin).commit();

	}
	
	public static boolean getBooleanFromSP(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to false when the flag was never saved.
		return preferences.getBoolean(
				PREFERENCES_ISLOGIN, false);
	}
	
	public static void setFirstLauncher(Context context, boolean firstLauncher) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(
				PREFERENCES_FIRSTLAUNCHER, firstLauncher).commit();

	}
	
	public static boolean getFirstLauncher(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so a fresh install counts as a first launch until
		// setFirstLauncher(false) is called.
		return preferences.getBoolean(
				PREFERENCES_FIRSTLAUNCHER, true);
	}
	
	public static void setUserID(Context c, String userID) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		try {
			// A null id skips encryption and is put as null, which SharedPreferences treats as
			// removing the key. If encryption throws, nothing is written at all.
			if (userID != null) {
				userID = AESUtils.encrypt(userID);
				Log.d(TAG, "userId encrypt:" + userID);
			}
			settings.edit()
					.putString(PREFERENCES_USERID, userID).commit();
		} catch (Exception e) {
			Log.e(TAG, "encrypt userId error in setUserID()", e);
		}
	}
	
	public static String getUserID(Context c) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(c);
		String userID = settings
				.getString(PREFERENCES_USERID, null);
		// Decrypts only a stored value. If decryption throws, the stored string is returned as
		// read.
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
						PREFERENCES_APPLY_GIFT,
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
		// Defaults to false when no application was ever recorded.
		return preferences.getBoolean(
				PREFERENCES_APPLY_GIFT, false);
	}


}
