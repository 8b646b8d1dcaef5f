/*
 * Defines SharedPreferences key names, each made by putting SHAREDPREFERENCES_KEY in front of a
 * suffix, so every key begins with "preferences_key_". The results are compile-time constants,
 * e.g. PREFERENCES_TOKEN is "preferences_key_token".
 */
package cn.com.norvivel.oneyear.utils;

/**
 * PreferencesKeyName
 * @fileName PreferencesKeyName.java
 */
public interface PreferencesKeyName {

    /**
     * SharedPreferences key
     */
    static final String SHAREDPREFERENCES_KEY = "preferences_key_";
    /**
     * "cookie_token" and the later "token" make two different keys, so the cookie token and
     * PREFERENCES_TOKEN each hold their own value.
     */
    static final String PREFERENCES_COOKIE_TOKEN = SHAREDPREFERENCES_KEY
            + "cookie_token";
    static final String PREFERENCES_COOKIE_PATH = SHAREDPREFERENCES_KEY
            + "cookie_path";
    static final String PREFERENCES_COOKIE_VERSION = SHAREDPREFERENCES_KEY
            + "cookie_version";
    static final String PREFERENCES_COOKIE_DOMAIN = SHAREDPREFERENCES_KEY
            + "cookie_domain";

    //SharedPreferences Table Column
    //用户是否首次启动APP
    String PREFERENCES_FIRSTLAUNCHER = SHAREDPREFERENCES_KEY + "firstLauncher";
    //判断用户是否已登录
    String PREFERENCES_ISLOGIN = SHAREDPREFERENCES_KEY + "hasLogin";
    //存储toKen
    String PREFERENCES_TOKEN = SHAREDPREFERENCES_KEY + "token";
    //存储用户ID
    String PREFERENCES_USERID = SHAREDPREFERENCES_KEY + "userId";
    //存储uuid
    String PREFERENCES_UUID = SHAREDPREFERENCES_KEY + "uuid";
    //昵称
    String PREFERENCES_NICKNAME = SHAREDPREFERENCES_KEY + "nickname";
    //是否申请赠品
    String PREFERENCES_APPLY_GIFT = SHAREDPREFERENCES_KEY + "apply_gift";
    //个人中心-孩子生日
    String PREFERENCES_BIRTHDAY = SHAREDPREFERENCES_KEY + "birthday";
    /**
     * phone and mobil are two distinct keys; reading one never returns what was written under the
     * other.
     */
    String PREFERENCES_PHONE = SHAREDPREFERENCES_KEY + "phone";
    String PREFERENCES_MOBIL = SHAREDPREFERENCES_KEY + "mobil";
}
