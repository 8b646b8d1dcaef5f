/*
 * Shows the installed app's version name on a settings screen and asks a server whether a newer
 * build exists. onCreateView reads versionCode and versionName from the package manager before
 * initView, so both the version label and the later request use them. A click on the check button
 * starts checkVersion. Its AsyncTask shows a progress overlay, sends a GET with the version, the
 * device type and marketId off the main thread, then parses the JSON reply on the main thread. A
 * have-update reply opens UpdateDialog through showDialog, while showNotification posts a
 * notification whose tap starts DownloadService with the download URL.
 */
package cn.com.norvivel.oneyear.fragment.settings;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:检测更新类
 */
public class CheckUpdateFragment extends BaseFragment {
    private static final String TAG = "CheckUpdateFragment";
    private Resources resources;
    private TextView tvAgreement, tvVersion;
    private Button btnCheckUpdate;
    /**
     * Set in onCreateView from the package info; if the lookup throws, these stay 0 and null, and
     * 0 is then sent as the version number.
     */
    int versionCode;
    String versionName;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, which is why the InflateParams lint warning is suppressed; the
        // root's layout_ attributes from XML are therefore not applied.
        View view = inflater.inflate(R.layout.settings_check_update, null);
        try {
            // Flags 0 asks for no extra package data, because only versionCode and versionName are
            // read.
            PackageInfo pInfo = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0);
             versionCode = pInfo.versionCode;
             versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"NameNotFoundException",e);
        }
        // Cached here so the AsyncTask callbacks can read strings without going back to the
        // activity.
        resources = getActivity().getResources();
        // Must come after the version fields are set, because initView writes versionName into
        // tvVersion.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.check_update);
    }

    private void initView(View view) {
        tvAgreement = (TextView) view.findViewById(R.id.tv_agreement);
        tvVersion = (TextView) view.findViewById(R.id.tv_version);
        btnCheckUpdate = (Button) view.findViewById(R.id.btn_check_update);
        // The fragment itself is the listener, and onClick tells the two views apart by id.
        btnCheckUpdate.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvVersion.setText(versionName);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_check_update:
                // DEVICETYPE is text that is parsed to an int here, because checkVersion takes
                // ints and turns them back into text for the request.
                int deviceType = Integer.parseInt(DEVICETYPE);
                checkVersion(versionCode, deviceType);
                break;
            case R.id.tv_agreement:
                UserAgreementFragment userAgreementFragment = new UserAgreementFragment();
                mActivity.replaceFragment(userAgreementFragment);
                break;
        }
    }

    /**
     * @description：检测更新(Android = 1)
     */
    private void checkVersion(final int versionNum, final int deviceType) {
        // Params are the Integers passed to execute, and the Boolean result only says whether any
        // reply body arrived. The json field carries that body from doInBackground to
        // onPostExecute.
        new AsyncTask<Integer, Void, Boolean>() {
            private String json;

            protected void onPreExecute() {
                // Runs on the UI thread before the request, and onPostExecute cancels this
                // overlay.
                ProgressHelper.getInstance().show(getActivity(), resources.getString(R.string.check_update_load));
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                Boolean result;
                try {
                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    Map<String, String> maps = new HashMap<String, String>();
                    // params[0] and params[1] follow the order of the execute call (versionNum,
                    // then deviceType), and each becomes text by concatenation with "".
                    maps.put("versionNum", params[0] + "");
                    maps.put("deviceType", params[1] + "");
                    maps.put("marketId", marketId);
                    json = httpUtils.doGet(VERSION_CHECK, maps,
                            "UTF-8", mActivity);
                    Log.d(TAG, "API:" + VERSION_CHECK);
                    Log.d(TAG, "return_json:" + json);
                    // 是否收到返回
                    if (json != null) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG,"checkVersion doInBackground error",e);
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // Cancelled before anything else, so the overlay goes away on every path,
                    // including JSON errors.
                    ProgressHelper.getInstance().cancel(getActivity());
                    if (result) {
                        try {

                            JSONObject jsonObject = new JSONObject(json);
                            // getString throws JSONException if the status or message key is
                            // absent; the inner catch then only logs, and the user gets no
                            // message.
                            String statusCodes = jsonObject.getString(APK_UPDATE_STATUS_CODE);
                            String message = jsonObject.getString("message");
                            if (statusCodes.equals(REQUEST_RESULTCODE_NO_UPDATE)) {
                                CommonUtils.showToastMessage(getActivity(), resources.getString(R.string.check_update_no));
                            } else if (statusCodes.equals(REQUEST_RESULTCODE_HAVE_UPDATE)) {
                                // Only this branch reads the nested result object; the value under
                                // APK_VERSION_CODE becomes the text passed to the dialog as its
                                // content.
                                JSONObject resultJson = jsonObject.getJSONObject(APK_RESULT);
                                CommonUtils.showToastMessage(getActivity(), resources.getString(R.string.check_update_yes));
                                String content = resultJson.getString(APK_VERSION_CODE);
                                String apkUrl = resultJson.getString(APK_DOWNLOAD_URL);
                                showDialog(content, apkUrl);
                            } else {
                                // 返回code等于其他
                                CommonUtils.showDialogMessage(getActivity(), message);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "checkupdate_json error", e);
                        }
                    } else {
                        CommonUtils.showDialogMessage(getActivity(), resources.getString(R.string.check_update_error));
                    }
                } catch (Exception e) {
                    // Keeps a failure in any UI step, such as showing a toast or dialog, from
                    // propagating out of onPostExecute.
                    Log.e(TAG,"checkVersion onPostExecute error",e);
                }
            }
        }.execute(versionNum, deviceType);
    }

    /**
     * Both strings go into an argument Bundle under APK_UPDATE_CONTENT and APK_DOWNLOAD_URL, so
     * they travel with the dialog fragment; it is shown with a null tag.
     */
    public void showDialog(String content, String apkUrl) {
        UpdateDialog updateDialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString(APK_UPDATE_CONTENT, content);
        bundle.putString(APK_DOWNLOAD_URL, apkUrl);
        updateDialog.setArguments(bundle);
        updateDialog.show(mActivity.getSupportFragmentManager(), null);
    }

    @SuppressLint("NewApi")
    public void showNotification(String content, String apkUrl) {
        Intent myIntent = new Intent(mActivity, DownloadService.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra(APK_DOWNLOAD_URL, apkUrl);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same pending
        // intent and replaces its extras, so the newest URL wins.
        PendingIntent pendingIntent = PendingIntent.getService(mActivity, 0, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = mActivity.getApplicationInfo().icon;
        Notification noti = new NotificationCompat.Builder(mActivity).setTicker(
                getString(R.string.check_update_yes)).setContentTitle(getString(R.string.check_update_yes)).setContentText(content).setSmallIcon(icon)
                .setContentIntent(pendingIntent).build();
        // Assigning the field replaces all other flags, leaving only auto-cancel, so a tap also
        // dismisses the notification.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the same id DownloadService uses, so its progress notifications replace this
        // one.
        notificationManager.notify(0, noti);
    }
}
