/*
 * Shows an update prompt as a DialogFragment: the release text and download URL come from the
 * fragment's arguments under CommonConst keys. Confirming starts DownloadService with the URL
 * under the same download-URL key, and cancel only dismisses.
 */
package cn.com.norvivel.oneyear.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.settings.DownloadService;
import cn.com.norvivel.oneyear.utils.CommonConst;

/**
 * 版本更新提示框：参数 message 为新版本说明，updateUrl 为安装包地址；确定后由 DownloadService 下载
 */
public class UpdateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown, or getArguments returns null here.
        final String message = getArguments().getString(CommonConst.APK_UPDATE_CONTENT);
        final String updateUrl = getArguments().getString(CommonConst.APK_DOWNLOAD_URL);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.check_update_yes)
                .setMessage(message)
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog only starts the service and passes the URL; it does not track
                        // the download.
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra(CommonConst.APK_DOWNLOAD_URL, updateUrl);
                        getActivity().startService(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
