/*
 * Runs a password-reset screen: the user enters a phone number, a new password twice and a
 * verification code, fetches the code from the AUTHCODE endpoint and then submits the reset.
 * onClick trims the four fields on every click and sends each click either to getAuthcode or to
 * findPass. findPass is reached only after EditTextcheck, the phone format check and a match
 * between the typed code and the stored captcha all pass. Both requests run as AsyncTasks that
 * parse code and message from the JSON reply in the background and report on the main thread. A
 * successful reset removes the fragment.
 */
package cn.com.norvivel.oneyear.fragment.register;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.CountdownUtil;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AUTHCODE and REQUEST_* names used below resolve through APIValue or BaseFragment, and
 * BaseFragment also supplies the click listener role and mActivity.
 */
public class ResetPasswordFragment extends BaseFragment implements APIValue {

    private static final String TAG = "ResetPasswordFragment";

    private EditText edResetPhone;
    private EditText edResetPassword;
    private EditText edResetSurePassword;
    private EditText edResetOuthCode;
    private TextView tvResetAuthcodeTime;

    private Button btResetFindPass;
    private Button btResetGetauthcode;


    /**
     * Holds the code from the last successful getAuthcode reply, or null before the first one.
     * findPass runs only when the typed code equals it.
     */
    private String captcha;
    /**
     * Created in onViewCreated with a 60000 ms total and 1000 ms steps, and with captcha as it is
     * then, which is null on first creation. getAuthcode starts it on success.
     */
    private CountdownUtil time;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reset_password, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.reset_password_page);
        // Must follow onCreateView, since initView reads widgets through getView().
        initView();
        //获取验证码后的倒计时
        time=new CountdownUtil(60000L,1000L,getActivity(),btResetGetauthcode,tvResetAuthcodeTime,captcha);
    }

    private void initView() {
        edResetPhone = (EditText) getView().findViewById(R.id.reset_ed_phone);
        edResetPassword = (EditText) getView().findViewById(R.id.reset_ed_password);
        edResetSurePassword = (EditText) getView().findViewById(R.id.reset_ed_surepassword);
        edResetOuthCode = (EditText) getView().findViewById(R.id.reset_ed_authcode);

        tvResetAuthcodeTime= (TextView) getView().findViewById(R.id.reset_authcode_time);

        btResetFindPass = (Button) getView().findViewById(R.id.reset_bt_findpass);
        btResetGetauthcode = (Button) getView().findViewById(R.id.reset_bt_getauthcode);

        // Only the two buttons are wired to onClick; the text fields take no click handling.
        btResetFindPass.setOnClickListener(this);
        btResetGetauthcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four inputs are read and trimmed before the switch on every click, so a field
        // holding only spaces is treated as empty.
        super.onClick(v);

        String stPhone = edResetPhone.getText().toString().trim();
        String stPassword = edResetPassword.getText().toString().trim();
        String stSurePassword = edResetSurePassword.getText().toString().trim();
        String stAuthcode = edResetOuthCode.getText().toString().trim();

        switch (v.getId()) {
            case R.id.reset_bt_getauthcode://获取验证码

                // Before a code is requested, the phone number is only checked for emptiness; the
                // format check happens only on the reset branch.
                if (TextUtils.isEmpty(stPhone)){
                    CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_put_phone_err));
                }else {
                    getAuthcode(stPhone);
                }

                break;
            case R.id.reset_bt_findpass://找回密码

                CommonUtils.exitKeyboard(getActivity());

                // Checks run in order: field rules, then phone format, then the code match. The
                // first failure shows one dialog. With no code fetched, captcha is null and no
                // non-empty typed code can match, so findPass is not called.
                if(EditTextcheck(stPhone,stPassword,stSurePassword,stAuthcode)){
                    if (CommonUtils.isMobileNO(stPhone)) {
                        if (TextUtils.equals(captcha, stAuthcode)) {
                            // Both password values are sent, though EditTextcheck has already
                            // required them to be equal.
                            findPass(stPhone,stPassword,stSurePassword,stAuthcode);
                        }else {
                            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_captcha));
                        }
                    } else {
                        CommonUtils.showDialogMessage(getActivity(), getString(R.string.phone_err));
                    }
                }

                break;
        }
    }

    /**
     * 找回密码请求方法
     */
    private void findPass(final String stPhone, final String stPassword, final String stSurePassword, final String stAuthcode) {
        // code and message are set in doInBackground and read in onPostExecute on the main thread.
        // Unlike getAuthcode, the parsed JSON object stays local because no "result" data is read.
        new AsyncTask<Void, Void, Integer>() {

            private String code;
            private String message;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // A null reply returns REQUEST_FAIL, and any exception from the request is
                    // caught by the outer handler, which also returns REQUEST_FAIL.
                    String resp = CommonRequest.requestResetPassword(getActivity(), stPhone, stPassword,stSurePassword,stAuthcode);
                    if (resp != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            code = jsonObject.getString("code");
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            Log.e(TAG, "API responses with unrecognized result data.", e);
                            Log.e(TAG, resp);
                            // If "code" was read but "message" is missing, the task still returns
                            // REQUEST_SUCCESS with message null.
                            if (code == null) {
                                return REQUEST_FAIL;
                            }
                        }
                        return REQUEST_SUCCESS;
                    } else {
                        return REQUEST_FAIL;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "findPass-doInBackground", e);
                    return REQUEST_FAIL;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    // Dismissing first ensures the progress dialog closes whichever branch
                    // follows.
                    ProgressHelper.getInstance().cancel(getActivity());
                    switch (result) {
                        case REQUEST_SUCCESS:
                            // code is never null here, because REQUEST_SUCCESS is returned only
                            // after it was read.
                            if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                CommonUtils.showToastMessage(getActivity(), getString(R.string.resetpass_success));
                                mActivity.removeSingleFragment();
                            } else if (code.equals(REQUEST_RESULTCODE_PHONE_EXIST)) {
                                CommonUtils.showToastMessage(getActivity(), message);
                            } else {
                                CommonUtils.showToastMessage(getActivity(), message);
                            }
                            break;
                        case REQUEST_FAIL:
                            CommonUtils.showDialogMessage(getActivity(), getString(R.string.network_fail));
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "findPass-onPostExecute", e);
                }
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the progress dialog is visible
                // for the whole request.
                ProgressHelper.getInstance().show(getActivity(), getString(R.string.network_load));
            }
        }.execute();
    }

    /**
     * 找回密码获取验证码
     */
    private void getAuthcode(final String mStPhone) {

        // Sends the same GET as the registration screen, with mobile and reasonType "1" as query
        // parameters, and handles the reply the same way.
        new AsyncTask<Void, Void, Integer>() {
            private JSONObject jsonObject;
            private String code;
            private String message;
            // Kept as a field so that onPostExecute can log the raw reply if reading the result
            // fails.
            private String resp;

            @Override
            protected void onPreExecute() {
                ProgressHelper.getInstance().show(getActivity(), getString(R.string.network_load));
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // 配置URL请求参数
                    Map<String, String> mapParams = new HashMap<>();
                    mapParams.put("mobile", mStPhone);
                    mapParams.put("reasonType", 1 + "");
                    CookieHttpUtils mCookieHttpUtils = new CookieHttpUtils();
                    resp = mCookieHttpUtils.doGet(AUTHCODE, mapParams, "utf-8", getActivity());
                    if (resp != null) {
                        try {
                            jsonObject = new JSONObject(resp);
                            code = jsonObject.getString("code");
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            Log.e(TAG, "API response with unrecognized json data.", e);
                            Log.i(TAG, resp);
                            // A parse failure before "code" is read returns REQUEST_FAIL; a
                            // failure after it still returns REQUEST_SUCCESS.
                            if (code == null) {
                                return REQUEST_FAIL;
                            }
                        }
                        return REQUEST_SUCCESS;
                    } else {
                        return REQUEST_FAIL;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getAuthcode-doInBackground", e);
                    return REQUEST_FAIL;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    ProgressHelper.getInstance().cancel(getActivity());
                    switch (result) {
                        case REQUEST_SUCCESS:
                            // code is non-null on this path.
                            if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                try {
                                    // The timer is started before "result" is read, so a reply
                                    // without a captcha still starts the countdown and leaves
                                    // captcha at its previous value.
                                    CommonUtils.showToastMessage(getActivity(), getString(R.string.authcod_send_success));
                                    //验证码获取成功，倒计时
                                    time.start();
                                    JSONObject reJsonObject = jsonObject.getJSONObject("result");
                                    captcha = reJsonObject.getString("captcha");
                                } catch (Exception e) {
                                    Log.e(TAG, "API responses with unrecognized result data.", e);
                                    Log.e(TAG, resp);
                                }
                            } else {
                                CommonUtils.showToastMessage(getActivity(), message);
                            }
                            break;
                        case REQUEST_FAIL:
                            CommonUtils.showDialogMessage(getActivity(), getString(R.string.network_fail));
                            break;
                    }
                }catch (Exception e){
                    Log.e(TAG, "getAuthcode-onPostExecute", e);
                }
            }

        }.execute();
    }

    /**
     * Reports only the first failing rule and returns true only when all pass. The length check
     * uses the trimmed password and comes before the code check, and the mismatch check comes
     * last. So "abc" with an empty code shows the length message. The length and mismatch cases
     * leave focus unchanged.
     */
    private boolean EditTextcheck(String stPhone,String stPassword,String stSurePassword,String stAuthcode) {
        boolean flag = false;
        if (TextUtils.isEmpty(stPhone)) {
            edResetPhone.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_phone_err));
        } else if (TextUtils.isEmpty(stPassword)) {
            edResetPassword.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_pass_err));
        } else if (TextUtils.isEmpty(stSurePassword)) {
            edResetSurePassword.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_passsure_err));
        } else if (stPassword.length() < 6) {
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_passlenth_err));
        } else if (TextUtils.isEmpty(stAuthcode)) {
            edResetOuthCode.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_authcodenull_err));
        }else if (!TextUtils.equals(stSurePassword, stPassword)) {
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_passdifferent_err));
        } else {
            flag = true;
        }
        return flag;
    }
}
