/*
 * Lets the user send feedback text with contact details to a server, and leaves the screen once
 * the server accepts it. onCreateView inflates the form, wires the send button and caches
 * Resources for the messages used later. onClick checks that both trimmed fields are non-empty and
 * shows an error dialog otherwise. Valid input goes to send, whose AsyncTask posts content and
 * contactInfo off the main thread and then reads the JSON code and message on the main thread. A
 * success code shows the server's message as a toast and removes this fragment through the
 * activity.
 */
package cn.com.norvivel.oneyear.fragment.settings;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseFragment {

    private static final String TAG = "FeedBackFragment";
    private EditText editContent, editTel;
    private Button btnSend;
    private Resources resources;
    String mCookie = "";

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback, null);
        initView(view);
        // Set after initView; that order is harmless because resources is only read later, in
        // clicks and async callbacks.
        resources = getResources();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.feedback);

    }

    private void initView(View view) {
        editContent = (EditText) view.findViewById(R.id.edit_feedback);
        editTel = (EditText) view.findViewById(R.id.edit_feedback_tel);
        btnSend = (Button) view.findViewById(R.id.btn_feedback_send);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed before the id switch, so input made only of spaces counts as empty.
        String content = editContent.getText().toString().trim();
        String tel = editTel.getText().toString().trim();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_feedback_send:
                // Content is checked first, so when both fields are empty only the content error
                // appears.
                if (content.equals("") || content == null) {
                    CommonUtils.showDialogMessage(getActivity(), resources.getString(R.string.feed_back_error));
                } else if (tel.equals("") || tel == null) {
                    CommonUtils.showDialogMessage(getActivity(), resources.getString(R.string.feed_back_tel_error));
                } else {
                    // Sends the untrimmed field text; the trimmed copies above are used only for
                    // validation.
                    send(editContent.getText().toString(), editTel.getText().toString());
                }
                break;
        }

    }

    /**
     * 发送反馈信息
     */
    private void send(final String content, final String contactInfo) {
        new AsyncTask<String, Void, Boolean>() {
            private String json;

            protected void onPreExecute() {
                ProgressHelper.getInstance().show(getActivity(), resources.getString(R.string.feed_back_load));
            }

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean result;
                try {
                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    // params[0] and params[1] follow the execute order: content first, then
                    // contactInfo.
                    Map<String, String> maps = new HashMap<>();
                    maps.put("content", params[0]);
                    maps.put("contactInfo", params[1]);
                    // 请求后台
                    json = httpUtils.doPost(FEEDBACK, maps,
                            "utf-8", mActivity);
                    Log.d(TAG, "API:" + FEEDBACK);
                    Log.d(TAG, "return_json:" + json);
                    // Any non-null body counts as success at this stage; whether the server
                    // accepted the feedback is decided from its code in onPostExecute.
                    if (json != null) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "send doInBackground error", e);
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // Dismissed first, so the overlay closes on every path, including JSON errors.
                    ProgressHelper.getInstance().cancel(getActivity());
                    if (result) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing "code" or "message" key throws JSONException, which is
                            // only logged, leaving the user on the form with no message.
                            String statusCodes = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if (statusCodes.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                // Closes the feedback screen only after a success code; any other
                                // code keeps the form and its text for another try.
                                mActivity.removeSingleFragment();
                            } else {
                                // 返回code等于其他
                                CommonUtils.showDialogMessage(getActivity(), message);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "json error", e);
                        }
                    } else {
                        // Reached when no body came back or the request threw, and shows the
                        // generic submit error instead of a server message.
                        CommonUtils.showDialogMessage(getActivity(), resources.getString(R.string.feed_back_submit_error));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "send onPostExecute error", e);
                }
            }
        }.execute(content, contactInfo);
    }
}
