/*
 * Wipes the app's own storage. Both cache directories and the files directory are emptied but
 * kept, each database the context lists is deleted, and the default SharedPreferences are cleared.
 * cleanApplicationData drives the steps, and deleteFilesByDirectory empties one directory tree.
 */
package cn.com.norvivel.oneyear.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * 清除本应用的数据：缓存、数据库、SharedPreferences 与 files 目录
 */
public class DataCleanManager {

    /**
     * 清除本应用所有数据
     */
    public static void cleanApplicationData(Context context) {
        // 内部缓存 /data/data/<包名>/cache
        deleteFilesByDirectory(context.getCacheDir());
        // 外部缓存 /Android/data/<包名>/cache（图片缓存、下载的安装包）
        deleteFilesByDirectory(context.getExternalCacheDir());
        // 数据库
        for (String database : context.databaseList()) {
            // Deletes, by name, each database the context reports.
            context.deleteDatabase(database);
        }
        // SharedPreferences（登录状态、用户信息等）
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // /data/data/<包名>/files
        deleteFilesByDirectory(context.getFilesDir());
    }

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    private static void deleteFilesByDirectory(File directory) {
        // getExternalCacheDir can return null when external storage is unavailable, and this guard
        // turns that step into a no-op.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        for (File item : directory.listFiles()) {
            if (item.isDirectory()) {
                // Children are emptied first because File.delete does not remove a non-empty
                // directory.
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
