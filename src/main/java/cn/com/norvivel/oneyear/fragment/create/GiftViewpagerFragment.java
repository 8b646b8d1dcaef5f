/*
 * Shows a gift button whose image and action depend on a stored gift flag, and checks the user's
 * login status with the server before acting on a tap. A tap runs an AsyncTask that shows a
 * spinner, fetches the status reply off the main thread, and then reads its "code" in
 * onPostExecute. A matching code opens either the gift share dialog or the gift web page. Any
 * other code hands the not-logged-in result back to the host activity and closes it. No reply, or
 * one without a readable code, shows a network-failure dialog.
 */
package cn.com.norvivel.oneyear.fragment.create;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.GiftShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftViewpagerFragment extends BaseFragment{
    private static final String TAG = "GiftViewpagerFragment";
    private ImageView iv_do;
    /**
     * Read from preferences only in initView; true switches the button image and makes a logged-in
     * tap open the share dialog instead of the web page.
     */
    private boolean is_gift = false;

    /**
     * 是否登录的判断
     */
    private static final int IS_NOT_LOGIN = 1;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's params are ignored; the annotation above
        // suppresses the lint warning for that.
        View view= inflater.inflate(R.layout.viewpager_gift_fragment, null);
        initView(view);

        return view;
    }

    private void initView(View view){
        iv_do= (ImageView) view.findViewById(R.id.imbtn_do);
        // The fragment itself is the listener, so taps reach onClick below, which passes them to
        // BaseFragment first.
        iv_do.setOnClickListener(this);
        is_gift= PreferencesUtils.getApplyGift(getActivity());
        if(is_gift){
            iv_do.setImageResource(R.drawable.gift_to_friend);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            case R.id.imbtn_do:
                getLoginStatus();
                break;
        }

    }

    /**
     * 获取登录状态
     */
    private void getLoginStatus() {

        new AsyncTask<Void, Void, Integer>() {
            // Written on the background thread and read in onPostExecute; AsyncTask makes that
            // write visible on the main thread.
            private String json;

            @Override
            protected void onPreExecute() {
                // The spinner is cancelled in the logged-in, logged-out, unreadable-reply and
                // network-failure branches below.
                ProgressHelper.getInstance().show(getActivity(), getString(R.string.myspace_loading_dote));
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {

                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    String path = "https://api.service.example/v1/user/login/status";
                    json = httpUtils.doGet(path, null, "utf-8", getActivity());
                    Log.d(TAG, "API:" + path);
                    Log.d(TAG, "result_json:" + json);

                    // Any non-null body counts as a reply, and the login state is decided later
                    // from its code. IS_NOT_LOGIN here means no reply, which leads to the
                    // network-failure dialog rather than the logged-out branch.
                    if (json != null) {
                        return REQUEST_SUCCESS;
                    } else {
                        return IS_NOT_LOGIN;
                    }

                } catch (Exception e) {
                    // Any request error is folded into the same no-reply result.
                    Log.e(TAG, "getLoginStatus() doInBackground error", e);
                    return IS_NOT_LOGIN;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {

                try {
                    switch (result) {
                        case REQUEST_SUCCESS:
                            try {
                                // JSON结果
                                JSONObject jObj = new JSONObject(json);

                                // getString throws JSONException when "code" is absent, so such a
                                // reply goes to the catch below.
                                if (jObj.getString("code").equals(REQUEST_RESULTCODE_SUCCESS)) {
                                    //已登录
                                    ProgressHelper.getInstance().cancel(getActivity());
                                    if (is_gift){
                                        GiftShareDialog giftShareDialog= new GiftShareDialog(getActivity(), true);
                                        giftShareDialog.show();
                                    }else{
                                        //开通赠送功能
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("http://www.service.example/gift"));
                                        getActivity().startActivity(intent);
                                    }
                                } else {
                                    //未登录
                                    ProgressHelper.getInstance().cancel(getActivity());
                                    Intent intent = new Intent(getActivity(), TabHostActivity.class);
                                    intent.putExtra("isFromCreatActivity",true);
                                    // IS_NOT_LOGIN also serves as the activity result code, sent
                                    // with the isFromCreatActivity extra set to true; finishing
                                    // then returns control to whoever started the host activity.
                                    getActivity().setResult(IS_NOT_LOGIN,intent);
                                    getActivity().finish();

                                }

                            } catch (JSONException e) {
                                Log.e(TAG, "JSON-Error", e);
                                // A reply without a readable code is treated like no reply.
                                ProgressHelper.getInstance().cancel(getActivity());
                                CommonUtils.showDialogMessage(getActivity(), getString(R.string.network_fail));
                            }
                            break;

                        case IS_NOT_LOGIN:
                            ProgressHelper.getInstance().cancel(getActivity());
                            CommonUtils.showDialogMessage(getActivity(), getString(R.string.network_fail));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Catches anything thrown by the branches above, for example a null
                    // getActivity() once the fragment has detached, so it is only logged.
                    Log.e(TAG, "getLoginStatus onPostExecute error", e);
                }
            }

        }.execute();

    }
}
