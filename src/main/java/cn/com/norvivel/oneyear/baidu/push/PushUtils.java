/*
 * Reads a string from the application's manifest meta-data, and reads the push channel and user
 * ids from the default SharedPreferences under fixed keys. Nothing here writes those keys.
 */
package cn.com.norvivel.oneyear.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * 百度推送相关：读取 manifest 中的 api_key，以及推送绑定后留下的 channelId、userId
 */
public class PushUtils {
    private static final String TAG = "PushUtils";

    /** 推送绑定成功后保存 channelId、userId 的键 */
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_USER_ID = "user_id";

    /**
     * 读取 application 下的 meta-data
     */
    public static String getMetaValue(Context context, String metaKey) {
        // Stays null when the package is not found, the app has no meta-data, or the key is
        // missing or not a string.
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                value = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaValue", e);
        }
        return value;
    }

    /**
     * 推送服务绑定后的 channelId，未绑定时为 null
     */
    public static String getPushChannelId(Context context) {
        // Uses the same preference file as getPushUserId; both return null until other code stores
        // a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CHANNEL_ID, null);
    }

    /**
     * 推送服务绑定后的 userId，未绑定时为 null
     */
    public static String getPushUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER_ID, null);
    }
}
