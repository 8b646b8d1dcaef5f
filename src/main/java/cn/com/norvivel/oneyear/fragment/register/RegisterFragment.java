/*
 * Runs a sign-up screen that reads six text fields, lets the user pick a birthday from a dialog,
 * asks the AUTHCODE endpoint to send a verification code for the entered phone number, and then
 * submits the registration. Each click goes to onClick, which trims all inputs and dispatches by
 * view id. getAuthcode and registerUser each start one AsyncTask: its background step parses code
 * and message from the JSON reply, and its onPostExecute shows the outcome on the main thread. The
 * captcha field links the two requests: getAuthcode stores the code the server returns, and
 * onClick lets registerUser run only when the typed code equals it. A successful registration
 * saves the returned user fields to preferences and removes the fragment.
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
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.CountdownUtil;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.DateTimePickDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listener role, setTitleText, mActivity and the REQUEST_* and AUTHCODE names used below
 * all come from BaseFragment or its supertypes, since this class declares none of them.
 */
public class RegisterFragment extends BaseFragment {

    private static final String TAG = "RegisterFragment";

    private EditText edRegisterName;
    private EditText edRegisterBirthday;
    private EditText edRegisterPhone;
    private EditText edRegisterPassword;
    private EditText edRegisterSurePassword;
    private EditText edRegisterAuthcode;

    private Button btRegister;
    private Button btRegisterGetauthcode;
    private TextView tvRegisterAuthcodeTime;

    /**
     * Holds the verification code from the last successful getAuthcode reply; it is null until
     * then and is overwritten by each later success. onClick compares the typed code with it
     * before it allows registration.
     */
    private String captcha;

    /**
     * Built in onViewCreated with a 60000 ms total and 1000 ms steps (60 steps), and with
     * captcha's value at that moment, which is null on first creation because only getAuthcode
     * assigns captcha. getAuthcode's success path calls start on it, so it must exist before any
     * code request can finish.
     */
    private CountdownUtil time;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.register_page);
        // initView must run here and not earlier, because it finds widgets through getView(),
        // which returns the view only after onCreateView has returned.
        initView();
        //获取验证码后的倒计时
        time=new CountdownUtil(60000L,1000L,getActivity(),btRegisterGetauthcode,tvRegisterAuthcodeTime,captcha);
    }

    private void initView() {

        edRegisterName = (EditText) getView().findViewById(R.id.register_ed_name);
        edRegisterBirthday = (EditText) getView().findViewById(R.id.register_ed_birthday);
        edRegisterPhone = (EditText) getView().findViewById(R.id.register_ed_phone);
        edRegisterPassword = (EditText) getView().findViewById(R.id.register_ed_password);
        edRegisterSurePassword = (EditText) getView().findViewById(R.id.sureregister_ed_password);
        edRegisterAuthcode = (EditText) getView().findViewById(R.id.register_ed_authcode);
        btRegister = (Button) getView().findViewById(R.id.register_bt_register);
        btRegisterGetauthcode = (Button) getView().findViewById(R.id.register_bt_getauthcode);
        tvRegisterAuthcodeTime = (TextView) getView().findViewById(R.id.register_authcode_time);

        // Only these three views report clicks to onClick; the other fields have no click
        // handling.
        btRegister.setOnClickListener(this);
        edRegisterBirthday.setOnClickListener(this);
        btRegisterGetauthcode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // All six fields are read and trimmed on every click, even those the chosen branch
        // ignores, so a field holding only spaces counts as empty.
        super.onClick(v);
        //获取输入框的内容
        String stName = edRegisterName.getText().toString().trim();
        String stBirthday = edRegisterBirthday.getText().toString().trim();
        String stPhone = edRegisterPhone.getText().toString().trim();
        String stPassword = edRegisterPassword.getText().toString().trim();
        String stSurePassword = edRegisterSurePassword.getText().toString().trim();
        String stAuthcode = edRegisterAuthcode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.register_ed_birthday:
                CommonUtils.exitKeyboard(getActivity());
                //生日选择方法 显示生日选择的弹出框
                showDatePickDialog();
                break;
            case R.id.register_bt_getauthcode:
                // Before a code is requested, the phone number is only checked for emptiness; the
                // isMobileNO format check runs only on the register branch.
                if (TextUtils.isEmpty(stPhone)){
                    CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_put_phone_err));
                }else{
                    getAuthcode(stPhone);
                }
                break;
            case R.id.register_bt_register://注册
                CommonUtils.exitKeyboard(getActivity());
                // The checks run in order: field rules, phone format, then the typed code against
                // captcha. The first failure shows one dialog and nothing is sent. If no code was
                // fetched, captcha is null, so TextUtils.equals fails for any non-empty typed code
                // and registration stays blocked.
                if (validateUserInputs(stName, stBirthday, stPhone, stPassword, stSurePassword, stAuthcode)) {
                    if (CommonUtils.isMobileNO(stPhone)) {
                        if (TextUtils.equals(captcha, stAuthcode)) {
                            registerUser(stName,stBirthday,stPhone,stPassword,stAuthcode);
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
     * code, message and jsonObject are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the main thread. Each call creates a new task instance, so
     * these fields are never shared between requests.
     */
    private void registerUser(final String stName, final String stBirthday, final String stPhone, final String stPassword, final String stAuthcode) {
        try {
            new AsyncTask<Void, Void, Integer>() {

                private JSONObject jsonObject;
                private String code;
                private String message;

                @Override
                protected Integer doInBackground(Void... params) {
                    String resp = null;
                    try {
                        try {
                            // The arguments go in the order name, phone, birthday, password, code,
                            // which differs from this method's own parameter order.
                            resp = CommonRequest.requestRegister(getActivity(), stName, stPhone, stBirthday, stPassword, stAuthcode);
                            Log.d(TAG, "return json:" + resp);
                        } catch (Exception e) {
                            Log.e(TAG, "API responses with unrecognized json data.", e);
                            Log.i(TAG, resp);
                        }
                        // A null reply maps to REQUEST_FAIL without any parsing.
                        if (resp != null) {
                            try {
                                jsonObject = new JSONObject(resp);
                                code = jsonObject.getString("code");
                                message = jsonObject.getString("message");
                            } catch (JSONException e) {
                                Log.e(TAG, "API responses with unrecognized json data.", e);
                                Log.i(TAG, resp);
                                // code is null only if parsing failed before or while reading
                                // "code". If only "message" is missing, the task still returns
                                // REQUEST_SUCCESS. For example, {"code":"x"} gives REQUEST_SUCCESS
                                // with code "x" and message null.
                                if (code == null) {
                                    return REQUEST_FAIL;
                                }
                            }
                            // Here REQUEST_SUCCESS means only that a code was read; onPostExecute
                            // decides from code whether the server accepted the registration.
                            return REQUEST_SUCCESS;
                        } else {
                            return REQUEST_FAIL;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "registerUser doInBackground error", e);
                        return REQUEST_FAIL;
                    }
                }

                @Override
                protected void onPostExecute(Integer result) {
                    try {
                        // The progress dialog shown in onPreExecute is dismissed before any
                        // branch, so it closes on every result that reaches this method.
                        ProgressHelper.getInstance().cancel(getActivity());
                        switch (result) {
                            case REQUEST_SUCCESS://注册成功获取数据
                                // code cannot be null on this path, because doInBackground returns
                                // REQUEST_SUCCESS only after reading it.
                                if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                    CommonUtils.showToastMessage(getActivity(), getString(R.string.register_success));
                                    //注册成功
                                    try {
                                        // If "result" or any of its three fields is missing, the
                                        // JSONException is logged and the fragment stays open,
                                        // even though the success toast has already been shown.
                                        JSONObject reJsonObject = jsonObject.getJSONObject("result");
                                        String nickname = reJsonObject.getString("nickname");
                                        String userId = reJsonObject.getString("userId");
                                        String mobile = reJsonObject.getString("mobile");
                                        //保存到sp中
                                        PreferencesUtils.saveUserInfo(getActivity(), nickname, userId, mobile);
                                        // The screen is closed only after the user info has been
                                        // saved.
                                        mActivity.removeSingleFragment();
                                    } catch (JSONException e) {
                                        Log.e(TAG, "API responses with unrecognized result data.", e);
                                    }
                                } else if (code.equals(REQUEST_RESULTCODE_PHONE_EXIST)) {
                                    CommonUtils.showDialogMessage(getActivity(), message);
                                } else {
                                    CommonUtils.showDialogMessage(getActivity(), message);
                                }

                                break;
                            case REQUEST_FAIL:
                                CommonUtils.showDialogMessage(getActivity(), getString(R.string.network_fail));
                                break;

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onPostExecute", e);
                    }
                }

                @Override
                protected void onPreExecute() {
                    ProgressHelper.getInstance().show(getActivity(), getString(R.string.network_load));
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "AsyncTask request with unrecognized result data.", e);
        }
    }


    //生日选择的方法
    private void showDatePickDialog() {
        // The dialog receives the birthday EditText itself, not a callback.
        DateTimePickDialog dateTimePicKDialog = new DateTimePickDialog(getActivity(), edRegisterBirthday);
        dateTimePicKDialog.dateTimePicKDialog();
    }

    //注册获取验证码
    private void getAuthcode(final String mStPhone){
        // Sends a GET to AUTHCODE with two query parameters: mobile and reasonType, set to "1".
        // The result is delivered through the same code and message handling as registerUser.
        new AsyncTask<Void,Void,Integer>(){

            private JSONObject jsonObject;
            private String code;
            private String message;
            // resp is a field, not a local, so that onPostExecute can log the raw reply when the
            // result object cannot be read.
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
                    mapParams.put("reasonType", 1+"");
                    CookieHttpUtils mCookieHttpUtils=new CookieHttpUtils();
                    resp = mCookieHttpUtils.doGet(AUTHCODE,mapParams,"utf-8",getActivity());
                    if (resp != null) {
                        try {
                            jsonObject = new JSONObject(resp);
                            code = jsonObject.getString("code");
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            Log.e(TAG, "API response with unrecognized json data.", e);
                            Log.i(TAG, resp);
                            // As in registerUser, a reply that has "code" but no "message" still
                            // counts as REQUEST_SUCCESS, with message left null.
                            if (code == null) {
                                return REQUEST_FAIL;
                            }
                        }
                        return REQUEST_SUCCESS;
                    } else {
                        return REQUEST_FAIL;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getAuthcode doInBackground error", e);
                    return REQUEST_FAIL;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    ProgressHelper.getInstance().cancel(getActivity());
                    switch (result){
                        case REQUEST_SUCCESS:
                            // code is non-null whenever the result is REQUEST_SUCCESS.
                            if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                try {
                                    // The countdown starts before the result is parsed. If
                                    // "result" or "captcha" is missing, the timer still runs while
                                    // captcha keeps its earlier value, which is null if no code
                                    // was ever received.
                                    CommonUtils.showToastMessage(getActivity(), getString(R.string.authcod_send_success));
                                    //验证码获取成功，倒计时
                                    time.start();
                                    JSONObject reJsonObject = jsonObject.getJSONObject("result");
                                    captcha = reJsonObject.getString("captcha");
                                } catch (Exception e) {
                                    Log.e(TAG, "API responses with unrecognized result data.", e);
                                    Log.e(TAG, resp);
                                }
                            }else {
                                // A non-success code shows the server's message as a toast, while
                                // registerUser shows such messages in a dialog.
                                CommonUtils.showToastMessage(getActivity(), message);
                            }
                            break;
                        case REQUEST_FAIL:
                            CommonUtils.showDialogMessage(getActivity(), getString(R.string.network_fail));
                            break;
                    }
                }catch (Exception e){
                    Log.e(TAG, "getAuthcode onPostExecute error", e);
                }
            }
        }.execute();
    }

    /**
     * 检查输入条件
     */
    private boolean validateUserInputs(String stName, String stBirthday, String stPhone, String stPassword, String stSurePassword, String stAuthcode) {
        // Applies the rules in a fixed order, reports only the first failure and returns true only
        // when every rule passes. The length check uses the trimmed password and comes before the
        // code check, and the mismatch check comes last. So the password "abc" with an empty code
        // shows the length message, not the code message. The length and mismatch cases do not
        // move focus.
        boolean flag = false;
        if (TextUtils.isEmpty(stName)) {
            edRegisterName.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_name_err));
        } else if (TextUtils.isEmpty(stBirthday)) {
            edRegisterBirthday.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_birthday_err));
        } else if (TextUtils.isEmpty(stPhone)) {
            edRegisterPhone.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_phone_err));
        } else if (TextUtils.isEmpty(stPassword)) {
            edRegisterPassword.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_pass_err));
        } else if (TextUtils.isEmpty(stSurePassword)) {
            edRegisterSurePassword.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_passsure_err));
        } else if (stPassword.length() < 6) {
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_passlenth_err));
        } else if (TextUtils.isEmpty(stAuthcode)) {
            edRegisterAuthcode.requestFocus();
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_authcodenull_err));
        } else if (!TextUtils.equals(stSurePassword, stPassword)) {
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.register_passdifferent_err));
        } else {
            flag = true;
        }
        return flag;
    }
}
