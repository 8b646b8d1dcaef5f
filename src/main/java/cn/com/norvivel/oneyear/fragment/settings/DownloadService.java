/*
 * Downloads an APK from the URL in the intent extra into the app cache directory on
 * IntentService's worker thread and reports progress in a notification. onHandleIntent builds one
 * notification builder and streams the body in 10 KB chunks. It calls updateProgress whenever the
 * whole-number percent changes, and every update uses notification id 0, so each one replaces the
 * last. On success the same notification becomes a tap-to-install entry for the saved file; on any
 * exception the partial file is deleted and a failure text is shown.
 */
package cn.com.norvivel.oneyear.fragment.settings;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.utils.CommonConst;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private static final int BUFFER_SIZE = 10 * 1024;

    public DownloadService() {
        super("DownloadService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        String appName = getString(getApplicationInfo().labelRes);
        int icon = getApplicationInfo().icon;
        mBuilder.setContentTitle(appName).setSmallIcon(icon);
        File apkFile = null;
        String serverFilepath = intent.getStringExtra(CommonConst.APK_DOWNLOAD_URL);
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // 构造URL
            URL url = new URL(serverFilepath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(CommonConst.TIME_OUT);
            conn.setReadTimeout(CommonConst.TIME_OUT);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Asks the server not to compress the body, so the content length matches the bytes
            // read and the percent is measured against the right total.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            // getContentLength returns -1 when the length is unknown; the percent then stays 0 for
            // the whole download.
            long count = conn.getContentLength();
            int oldPercent = 0;
            long now = 0;
            inputStream = conn.getInputStream();
            File file = StorageUtils.getCacheDirectory(this);
            String fileName = serverFilepath.substring(serverFilepath.lastIndexOf("/") + 1, serverFilepath.length());
            apkFile = new File(file, fileName);
            fos = new FileOutputStream(apkFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                now += length;
                fos.write(buffer, 0, length);
                // now*100 is computed as a long. Example: count 2,000,000 and now 30,720 after
                // three reads give 3,072,000 / 2,000,000 = 1 by integer division.
                int percent = count > 0 ? (int) (now * 100 / count) : 0;
                // The notification is only touched when the whole percent changes, so a download
                // of known length gives at most 100 progress updates.
                if (percent != oldPercent) {
                    updateProgress(percent);
                }
                oldPercent = percent;
            }

            mBuilder.setContentText(getString(R.string.download_success)).setProgress(0, 0, false);
            Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
            // Starts a separate process that sets the cached file to mode 644 (owner read-write,
            // others read); the process is started and not waited for.
            String[] strCmd=new String[]{"chmod","644",apkFile.toString()};
            ProcessBuilder builder = new ProcessBuilder(strCmd);
            builder.start();
            installAPKIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installAPKIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            Notification noti = mBuilder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            mNotifyManager.notify(0, noti);
        } catch (Exception ex) {
            Log.e(TAG, "download apk file error", ex);
            // Removes the partly written file so a broken APK does not stay in the cache.
            if (apkFile != null) {
                apkFile.delete();
            }
            mBuilder.setContentText(getString(R.string.network_fail)).setProgress(0, 0, false);
            mNotifyManager.notify(0, mBuilder.build());
        } finally {
            // Runs after both success and failure, and each stream is closed separately so a
            // failure closing one does not skip the other.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "download apk output io close error", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "download apk input io close error", e);
                }
            }
        }
    }

    // 更新进度
    private void updateProgress(int percent) {
        // A bar with maximum 100 takes the percent directly. The empty Intent behind the content
        // intent gives the in-progress notification a tap target, and FLAG_CANCEL_CURRENT replaces
        // it on each update.
        mBuilder.setContentText(getString(R.string.download_progress, percent)).setProgress(100, percent, false);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotifyManager.notify(0, mBuilder.build());
    }

}
