/*
 * Thin wrappers over android.util.Log that drop a call whose message is null instead of passing it
 * on.
 */
package cn.com.norvivel.oneyear.utils;

import android.util.Log;

public class LogUtil {

    /**
     * d日志
     */
    public static void logD(String tag, final String message) {
        if (message != null)
            Log.d(tag, message);
    }

    /**
     * e日志
     */
    public static void logE(String tag, final String message) {
        if (message != null)
            Log.e(tag, message);
    }

    /**
     * e带异常
     */
    public static void logEThrowable(String tag, final String message, final Throwable tr) {
        // Logs when either the message or the throwable is present, so a null message can still
        // reach Log.e along with a throwable.
        if (message != null || tr != null)
            Log.e(tag, message, tr);
    }

    /**
     * v日志
     */
    public static void logV(String tag, final String message) {
        if (message != null)
            Log.v(tag, message);
    }

    /**
     * w日志
     */
    public static void logW(String tag, final String message) {
        if (message != null)
            Log.w(tag, message);
    }

    public static void logI(String tag, final String message) {
        if (message != null)
            Log.i(tag, message);
    }

}
