/*
 * Builds form parameters for login, registration and password reset, posts each one with
 * CookieHttpUtils.doPost in utf-8, and returns the response text to the caller without parsing it.
 * Login and registration start from the device and push fields set by initParam; reset builds its
 * own map with the device fields only and no push ids.
 */
package cn.com.norvivel.oneyear.fragment.register;

import android.app.Activity;

import cn.com.norvivel.oneyear.baidu.push.PushUtils;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册、登录、找回密码公共方法类
 *
 */
public class CommonRequest implements APIValue {
    /**
     * 发送登录请求
     *
     * @param mActivity 当前界面activity
     * @param mNickname 用户昵称
     * @param mPassword 用户密码
     */
    public static String requestLogin(Activity mActivity,
                                      String mNickname, String mPassword) {
        // The map from initParam already holds deviceCode, deviceType and both push ids; the login
        // fields are added next to them.
        Map<String, String> param = initParam(mActivity);
        param.put("username", mNickname);
        param.put("password", mPassword);
        param.put("autoLogin", AUTOLOGIN);
        CookieHttpUtils mCookieHttpUtils = new CookieHttpUtils();
        return mCookieHttpUtils.doPost(LOGIN, param, "utf-8", mActivity);
    }

    /**
     * 重设密码，发送请求
     *
     * @param mActivity 当前界面activity
     * @param stPhone 用户电话
     * @param stPassword 用户密码
     * @param stSurePassword 用户确认密码
     * @param stAuthcode 用户输入的验证码
     */
    public static String requestResetPassword(Activity mActivity,
                                              String stPhone, String stPassword, String stSurePassword, String stAuthcode) {
        //重设密码的url和参数列表
        Map<String, String> param = new HashMap<>();
        param.put("mobile", stPhone);
        param.put("newPassword", stPassword);
        param.put("confirmPassword", stSurePassword);
        param.put("captcha", stAuthcode);
        // The device fields are set here by hand because this request does not use initParam and
        // so sends no push ids.
        param.put("deviceCode", CommonUtils.getUUID());
        param.put("deviceType", DEVICETYPE);
        CookieHttpUtils mCookieHttpUtils = new CookieHttpUtils();
        return mCookieHttpUtils.doPost(RESETPASS, param, "utf-8", mActivity);
    }

    /**
     * 发送注册请求
     *
     * @param mActivity 当前界面activity
     * @param stName 用户昵称
     * @param stPhone 用户手机号
     * @param stBirthday 用户生日
     * @param stPassword 用户密码
     * @param stAuthcode 用户输入的验证码
     */
    public static String requestRegister(Activity mActivity, String stName, String stPhone, String stBirthday,
                                         String stPassword, String stAuthcode) throws Exception {
        Map<String, String> param = initParam(mActivity);
        param.put("nickname", stName);
        param.put("mobile", stPhone);
        param.put("birthDate", stBirthday);
        param.put("password", stPassword);
        param.put("captcha", stAuthcode);
        // These two puts replace the push ids that initParam stored, so registration always sends
        // "1" for both.
        param.put("pushChannelId", "1");
        param.put("pushUserId", "1");
        CookieHttpUtils mCookieHttpUtils = new CookieHttpUtils();
        return mCookieHttpUtils.doPost(REGISTER, param, "utf-8", mActivity);
    }

    /**
     * Shared base for login and registration; each call creates a fresh HashMap, so callers can
     * add or replace keys without affecting other requests.
     */
    private static Map<String, String> initParam(Activity mActivity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceCode", CommonUtils.getUUID());
        params.put("deviceType", DEVICETYPE);
        params.put("pushChannelId", PushUtils.getPushChannelId(mActivity));
        params.put("pushUserId", PushUtils.getPushUserId(mActivity));
        return params;
    }
}
