/*
 * Login screen that checks the entered phone number and password and posts them through
 * CommonRequest.requestLogin on a background task. On a success code it stores the user in
 * preferences, and a second task then fetches the gift count and leaves the screen. Every failure
 * branch of the login task closes the progress dialog opened in its onPreExecute; on success the
 * dialog stays up until GetCountTask's onPostExecute closes it. The register and reset-password
 * buttons replace this fragment with their own screens, and the stored request cookie is cleared
 * each time the view is built.
 */
package cn.com.norvivel.oneyear.fragment.register;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.ImageButton;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.CreateActivity;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginFragment extends BaseFragment implements APIValue {
    /**
     * 日志标识TAG
     */
    private static final String TAG = "LoginFragment";
    private EditText loginEdNickName;                           //输入昵称
    private EditText loginEdPass;                               //输入密码
    private ImageButton registerBtn = null;                     //注册按钮
    private Button resetPasswordBtn;                            //重置密码按钮
    private ImageButton loginBtn = null;

    /**
     * 获取界面layout
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, null);
        initView(view);
        return view;
    }

    /**
     * 获取View以后执行
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.login);
    }

    /**
     * 初始化组件
     *
     * @param view 界面视图View对象
     */
    private void initView(View view) {
        loginEdNickName = (EditText) view.findViewById(R.id.login_ed_nickname);
        loginEdPass = (EditText) view.findViewById(R.id.login_ed_password);
        registerBtn = (ImageButton) view.findViewById(R.id.register_btn);
        resetPasswordBtn = (Button) view.findViewById(R.id.reset_password__btn);
        loginBtn = (ImageButton) view.findViewById(R.id.login_btn);
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        resetPasswordBtn.setOnClickListener(this);
        // 将cookie设置为空
        PreferencesUtils.setRequestCookie(getActivity(), null);
    }

    /**
     * 点击事件,查看所有Button
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //注册按钮
            case R.id.register_btn:
                RegisterFragment registerFragment = new RegisterFragment();
                mActivity.replaceFragment(registerFragment);
                break;
            //登录按钮
            case R.id.login_btn:
                // Both fields are trimmed, so input made only of spaces counts as empty during
                // validation.
                String nickname = loginEdNickName.getText().toString().trim();
                String password = loginEdPass.getText().toString().trim();
                //隐藏键盘
                CommonUtils.exitKeyboard(getActivity());
                //验证昵称密码
                if (validateUsernamePassword(nickname, password)) {
                    //有效的情况下执行登录
                    doLogin(nickname, password);
                }
                break;
            // 重设密码按钮
            case R.id.reset_password__btn:
                ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
                mActivity.replaceFragment(resetPasswordFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 验证昵称密码
     *
     * @param nickname 输入的昵称
     * @param password 输入的密码
     */
    private boolean validateUsernamePassword(String nickname, String password) {
        // The checks run in order and stop at the first failure, each with its own dialog: empty
        // nickname, then empty password, then a nickname that isMobileNO rejects. Example:
        // nickname "abc" with any password passes the first two checks and fails with phone_err.
        if (TextUtils.isEmpty(nickname)) {
            loginEdNickName.requestFocus();
            CommonUtils.showDialogMessage(getActivity(),
                    getString(R.string.login_put_phone_err));
        } else if (TextUtils.isEmpty(password)) {
            loginEdPass.requestFocus();
            CommonUtils.showDialogMessage(getActivity(),
                    getString(R.string.login_put_pass_err));
        } else {
            boolean phone = CommonUtils.isMobileNO(nickname);
            if (phone) {
                return true;
            }
            CommonUtils.showDialogMessage(getActivity(), getString(R.string.phone_err));
        }
        // Every failing branch reaches this line; true is returned only from the mobile-number
        // check.
        return false;
    }

    /**
     * 执行登录请求
     *
     * @param mNickname 用户输入用户名
     * @param mPassword 用户输入的密码
     */
    private void doLogin(final String mNickname, final String mPassword) {
        // Results pass from doInBackground to onPostExecute through these fields; the Integer
        // result only tells whether a code was parsed.
        new AsyncTask<Void, Void, Integer>() {
            private String name;
            private String userId;
            private String code;
            private String message;
            private String birthday;


            @Override
            protected void onPreExecute() {
                ProgressHelper.getInstance().show(getActivity(),
                        getString(R.string.network_load));
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    String resultJson = CommonRequest.requestLogin(getActivity(), mNickname, mPassword);
                    Log.d(TAG, "result_json:" + resultJson);
                    // A null response ends as REQUEST_FAIL.
                    if (resultJson != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultJson);
                            // code is read first, so a parse error in a later field still leaves
                            // it set.
                            code = jsonObject.getString("code");
                            message = jsonObject.getString("message");
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            name = resultObj.getString("nickname");
                            userId = "" + resultObj.getInt("userId");
                            birthday = resultObj.getString("birthDate");
                        } catch (JSONException e) {
                            Log.e(TAG, "API response with unrecognized json data.", e);
                            Log.i(TAG, resultJson);
                            // Only a missing code counts as failure. Example: a reply with code
                            // and message but no result object throws at getJSONObject, code is
                            // kept, and REQUEST_SUCCESS lets onPostExecute act on that code.
                            if (code == null) {
                                return REQUEST_FAIL;
                            }
                        }
                        return REQUEST_SUCCESS;
                    }
                    return REQUEST_FAIL;
                } catch (Exception e) {
                    Log.e(TAG, "doLogin doInBackground error", e);
                    return REQUEST_FAIL;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    switch (result) {
                        case REQUEST_SUCCESS: {
                            // REQUEST_SUCCESS is only returned once code has been set, so code is
                            // non-null here. userId is stored as text built from the integer in
                            // the reply, and the saved mNickname is the entered phone number, kept
                            // apart from the server's nickname in name.
                            if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                // code 为J000000 表示登陆成功，然后获取这是昵称用户名存储于系统中

                                PreferencesUtils.saveUserInfo(getActivity(), name, userId, mNickname);
                                PreferencesUtils.saveBirthday(getActivity(), birthday);
                                // The progress dialog is left open on this branch; GetCountTask
                                // closes it after its own request.
                                PreferencesUtils.saveBooleanToSP(getActivity(), true);
                                // 登陆意味着存储cookie为cookie即可
                                PreferencesUtils.setRequestCookie(getActivity(), "cookie");
                                // 获取是否有可兑换的免费活动的url
                                new GetCountTask().execute();
                            } else if (code.equals(REQUEST_LOGIN_FAIL)) {
                                // Each non-success code closes the dialog and shows a toast: fixed
                                // texts for the two known codes, and the server's message for any
                                // other code.
                                ProgressHelper.getInstance().cancel(getActivity());
                                CommonUtils.showToastMessage(getActivity(),
                                        getString(R.string.login_info_error));
                            } else if (code.equals(REQUEST_lOGIN_NO_REGISTER)) {
                                ProgressHelper.getInstance().cancel(getActivity());
                                CommonUtils.showToastMessage(getActivity(),
                                        getString(R.string.login_no_register));
                            } else {
                                ProgressHelper.getInstance().cancel(getActivity());
                                CommonUtils.showToastMessage(getActivity(), message);
                            }
                            break;
                        }
                        case REQUEST_FAIL: {
                            // Covers a null response, a reply without a readable code and request
                            // exceptions; it is shown as a dialog rather than a toast.
                            ProgressHelper.getInstance().cancel(getActivity());
                            CommonUtils.showDialogMessage(getActivity(),
                                    getString(R.string.network_fail));
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the result is logged and not shown to the user.
                    Log.e(TAG, "doLogin onPostExecute error", e);
                }
            }
        }.execute();
    }

    /**
     * Runs only after a successful login. It asks the server for the gift count, then finishes the
     * login flow whatever the reply.
     */
    class GetCountTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                CookieHttpUtils httpUtils = new CookieHttpUtils();
                // Posted with a null parameter map; any exception is logged and becomes a null
                // result.
                String res = httpUtils.doPost(GIFT_COUNT, null,
                        "utf-8", LoginFragment.this.getActivity());
                Log.d(TAG, "gift get count return :" + res);
                return res;
            } catch (Exception e) {
                Log.e(TAG, "GetCountTask doInBackground error", e);
            }
            return null;
        }

        protected void onPostExecute(String jsonResult) {
            try {
                try {
                    if (jsonResult != null) {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        // These discarded getString calls still throw JSONException when their key
                        // is missing, and that skips the gift update.
                        jsonObject.getString("message");
                        if (jsonObject.getString("code").equals(REQUEST_RESULTCODE_SUCCESS)) {
                            JSONObject resultObj = jsonObject.getJSONObject("result");
                            int status = resultObj.getInt("status");
                            resultObj.getString("message");
                            int count = resultObj.getInt("count");
                            // Only status 1 changes the stored flag: count 0 sets it false and a
                            // positive count sets it true; any other status, or a negative count,
                            // keeps the earlier value.
                            if (status == 1 && count == 0) {
                                PreferencesUtils.setApplyGift(getActivity(), false);
                            } else if (status == 1 && count > 0) {
                                // 表示有值
                                PreferencesUtils.setApplyGift(getActivity(), true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "gift count response with unrecognized json data.", e);
                }
                // Runs even for a null or unreadable reply, so the login still completes without
                // gift information.
                ProgressHelper.getInstance().cancel(getActivity());
                // 登陆成功
                CommonUtils.showToastMessage(getActivity(),
                        getString(R.string.login_success));
                // A login started from CreateActivity goes back there and clears the flag;
                // otherwise the tabs are shown again and this fragment is removed.
                if (TabHostActivity.isFromCreatActivity) {
                    startActivity(new Intent(getActivity(), CreateActivity.class));
                    TabHostActivity.isFromCreatActivity = false;
                } else {
                    mActivity.setTabVisiable(true);
                    mActivity.removeSingleFragment();
                }
            } catch (Exception e) {
                Log.e(TAG, "GetCountTask onPostExecute error", e);
            }
        }
    }
}
