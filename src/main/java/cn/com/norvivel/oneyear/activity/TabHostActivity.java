/*
 * Runs the app's main screen: a bottom bar of three tab buttons plus a floating bubble, with
 * content fragments for login, the personal page and settings swapped in above it. onCreate builds
 * the views, starts the push service and reads the package version. It then opens login, selects
 * the plain tab state, or runs a one-time server version check. Tapping the personal tab reads a
 * stored login flag and asks the server for the login status before showing the personal page; the
 * create button and bubble start a separate activity whose result may lead to login. Each resume
 * decides on a download banner from the stored birthday and from a flag that a home-key broadcast
 * receiver sets; that receiver is registered from resume to pause.
 */
package cn.com.norvivel.oneyear.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.OneYearApplication;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.baidu.push.PushUtils;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.fragment.myspace.MyPageFragment;
import cn.com.norvivel.oneyear.fragment.register.LoginFragment;
import cn.com.norvivel.oneyear.fragment.settings.CheckUpdateFragment;
import cn.com.norvivel.oneyear.fragment.settings.DownloadService;
import cn.com.norvivel.oneyear.fragment.settings.FeedBackFragment;
import cn.com.norvivel.oneyear.fragment.settings.ProblemFragment;
import cn.com.norvivel.oneyear.fragment.settings.SettingFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.widgets.SplashScreenView;
import cn.com.norvivel.oneyear.widgets.UpdateDialog;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab总页面
 * 
 */
public class TabHostActivity extends BaseActivity implements View.OnClickListener,
        MyPageFragment.MypageListener, APIValue {
    private static final String TAG = "TabHostActivity";

    private RelativeLayout parentLayout = null;

    private LinearLayout tabhostBottomlayout = null;

    private SplashScreenView splashScreenView = null;

    private Button createBtn = null;

    private Button mySpaceBtn = null;

    private Button settingsBtn = null;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long clickTime = 0;

    /**
     * Status values shared by the login-status task and the create activity's result: IS_LOGIN is
     * compared with the is_login extra, and IS_NOT_LOGIN is handled as a result code in
     * onActivityResult.
     */
    private static final int IS_LOGIN = 0;
    private static final int IS_NOT_LOGIN = 1;

    // 判断用户是否点击了创作活动里面的创作空间（创作空间返回后要回到登陆页面）
    public static boolean isFromCreatActivity = false;
    /**
     * True only on a fresh create; onCreate sets it to false in both of its branches, and
     * onSaveInstanceState stores it so a re-created activity reads it back.
     */
    private boolean isFirstInit = true;

    private ImageView ivQiPao;
    private boolean login;

    private RelativeLayout rlbg;

    /**
     * Package version code read in onCreate and sent as versionNum in the version check; it stays
     * 0 if the package lookup throws.
     */
    int versionCode;

    /**
     * Download banner; its visibility is set by showAppDownloadBannerOrNot and by its own delete
     * button.
     */
    private RelativeLayout appBannerLayout;

    private Button appBannerDeleteBtn;

    private Button appBannerDownloadBtn;

    /*set to true when the HOME key is received; after that, the next time the activity
    enters resume state, the app download banner is evaluated again even if the user
    has deleted it*/
    private boolean homeKeyPressed = false;

    /**
     * Order matters: setContentView must come before initView, which looks up every view,
     * including rlbg, before its background is set. The is_login extra defaults to -1, so a
     * missing extra never matches IS_LOGIN (0); a match skips the version check and shows the
     * plain tab state with an empty back stack. A to_login extra opens login first, and the
     * is_login branch can still run after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity takes the saved flag, or false if the key is absent, so the version
        // check does not run again after re-creation.
        if (savedInstanceState != null)
            isFirstInit = savedInstanceState.getBoolean("isFirstInit", false);

        setContentView(R.layout.tab_host);
        AppManager.getAppManager().addActivity(this);
        /**
         * 此方法向百度申请推送服务。
         */
        PushManager.startWork(getApplicationContext(), 0,
                PushUtils.getMetaValue(this, "api_key"));
        initView();
        // 获取当前版本号
        try {
            // If the lookup throws, versionCode keeps its default 0 and the version check still
            // runs with that value.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException", e);
        }
        // 登录后的背景图
        rlbg.setBackgroundResource(R.drawable.welcome_bg);
        /**
         * 从创作空间返回，发现没有登录，则跳转到登陆界面，下次登陆成功直接跳到个人空间界面，用自动登陆界面
         */
        if (getIntent().getBooleanExtra("to_login", false)) {
            toLogin();
        }

        if (getIntent().getIntExtra("is_login", -1) == IS_LOGIN) {
            isFirstInit = false;
            setTabSelected(1);
            removeALlFragmentInBackStack();
        } else if (isFirstInit) {
            isFirstInit = false;
            // DEVICETYPE is parsed to an int here, so a non-numeric value throws; the task turns
            // it back into text for the deviceType parameter.
            checkVersion(versionCode, Integer.parseInt(DEVICETYPE));
        }
    }

    /**
     * The home-key receiver is registered only from resume to pause, so homeKeyPressed shows
     * whether home was pressed since the last resume; the banner decision reads it before it is
     * cleared.
     */
    @Override
    protected void onResume() {

    	registerHomeKeyReceiver(this);
    	
        super.onResume();
        showAppDownloadBannerOrNot();
        // The home key counts for this one resume only.
        homeKeyPressed = false;
    }

    /**
     * Hides the banner when the user has deleted it and no home press occurred. Otherwise it shows
     * the banner only for a user with the stored login flag whose birthday, parsed as yyyy-MM-dd,
     * plus one year is not after now. Showing the banner clears the app-wide deleted flag, so a
     * home press undoes an earlier deletion. A birthday that fails to parse returns early and
     * leaves the banner as it was.
     */
    public void showAppDownloadBannerOrNot() {
        Log.i(TAG, "appBannerDeleted = " + OneYearApplication.appBannerDeleted +
                ",isFirstInit = " + isFirstInit + ",homeKeyPressed = " + homeKeyPressed);
        
        /* when the user has deleted the banner, this is not the first init and
         * the system home key has not been clicked, the banner stays hidden*/
        if (OneYearApplication.appBannerDeleted && !isFirstInit && !homeKeyPressed) { // user has deleted banner.
        	appBannerLayout.setVisibility(View.GONE);
        	return;
        }
        
        // if logged in, check the create time, otherwise set the banner gone.
         if (PreferencesUtils.getBooleanFromSP(this)) { // has logged in at least.

            Date today = new Date(System.currentTimeMillis());
            String birthday = PreferencesUtils.getBirthday(this);
            Log.i(TAG, "birthday = " + birthday);

            if (!TextUtils.isEmpty(birthday)) {
                // The parsed date is midnight local time, so the later comparison switches at the
                // start of the anniversary day.
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
                Date oneyearDate = null;
                try {
                    oneyearDate = formater.parse(birthday);
                } catch (ParseException e) {
                    Log.e(TAG, "ParseException when parse date string " + birthday, e);
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(oneyearDate);
                // Calendar.add pins the day to the month's length, so a leap-day birthday becomes
                // the last day of February in the following year.
                calendar.add(Calendar.YEAR, 1);
                oneyearDate = calendar.getTime();
                Log.i(TAG, "oneyearDate = " + oneyearDate);

                // Using >= 0 counts the anniversary instant itself as reached.
                if (oneyearDate != null && today.compareTo(oneyearDate) >= 0) {
                    appBannerLayout.setVisibility(View.VISIBLE);
                    OneYearApplication.appBannerDeleted = false;
                } else {
                    appBannerLayout.setVisibility(View.GONE);
                }
            } else {
                appBannerLayout.setVisibility(View.GONE);
            }
        } else {
            appBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs with registerHomeKeyReceiver in onResume, which creates a new receiver instance each
     * time.
     */
    @Override
    protected void onPause() {
    	unregisterHomeKeyReceiver(this);
        super.onPause();
    }

    // 加载页面的Layout
    public void initView() {
        // Must run after setContentView; every click handler and the banner logic read these
        // fields.
        ivQiPao = (ImageView) findViewById(R.id.iv_qipao);
        tabhostBottomlayout = (LinearLayout) findViewById(R.id.tabhost_bottom);
        createBtn = (Button) findViewById(R.id.create_btn);
        mySpaceBtn = (Button) findViewById(R.id.my_space_btn);
        settingsBtn = (Button) findViewById(R.id.settings_btn);
        rlbg = (RelativeLayout) findViewById(R.id.rl); // 整个布局

        // app banner
        appBannerLayout = (RelativeLayout) findViewById(R.id.app_banner_layout);
        // The banner buttons are looked up inside the banner layout rather than the whole window.
        appBannerDeleteBtn = (Button) appBannerLayout.findViewById(R.id.app_banner_delete_btn);
        appBannerDownloadBtn = (Button) appBannerLayout.findViewById(R.id.app_banner_download_btn);

        // 私人空间，消息，登陆过后变成用户头像
        login = PreferencesUtils.getBooleanFromSP(this);

        // 第一次登录到主页面时候显示的Splash页面
        if (PreferencesUtils.getFirstLauncher(this)) {
            recordAppChannelIntoBaiduStatistics();//第一次安装后初始化百度统计的渠道信息
            parentLayout = (RelativeLayout) findViewById(R.id.parent);
            // The splash covers the screen while the bottom bar is hidden. Tapping it clears the
            // first-launch preference so it will not show again, removes the view and brings the
            // bar back.
            splashScreenView = new SplashScreenView(this, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    PreferencesUtils.setFirstLauncher(TabHostActivity.this, false);
                    parentLayout.removeView(splashScreenView);
                    splashScreenView = null;// Avoid leaking View
                    setTabhostBottomlayoutVisible(true);

                }
            });
            setTabhostBottomlayoutVisible(false);
            parentLayout.addView(splashScreenView);
        } else {
            setTabhostBottomlayoutVisible(true);
        }

        // The bubble shares the create button's handler, and both banner buttons go through the
        // same onClick switch.
        createBtn.setOnClickListener(this);
        mySpaceBtn.setOnClickListener(this);
        settingsBtn.setOnClickListener(this);
        ivQiPao.setOnClickListener(this);

        appBannerDownloadBtn.setOnClickListener(this);
        appBannerDeleteBtn.setOnClickListener(this);
    }

    // 底部3个按钮的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 私人空间
            case R.id.my_space_btn:
                // A true stored flag still leads to a server status check before the personal page
                // opens; false goes straight to login.
                if (PreferencesUtils.getBooleanFromSP(this)) {
                    checkLoginStatusAndGoToMyPage();
                } else {
                    toLogin();
                }

                break;
            // 我也要创作
            case R.id.create_btn:
            case R.id.iv_qipao:
                // Request code 0; onActivityResult handles whatever the create activity returns,
                // and that may open login.
                Intent i = new Intent(getApplicationContext(), CreateActivity.class);
                startActivityForResult(i, 0);

                break;
            // 设置
            case R.id.settings_btn:
                setTabSelected(2);
                removeALlFragmentInBackStack();
                SettingFragment settingFragment = new SettingFragment();
                replaceFragment(settingFragment);

                break;

            case R.id.app_banner_download_btn:
                // Opens the fixed download address in whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://shareclub.vendor.example/app/download/2"));
                startActivity(intent);
                break;
            case R.id.app_banner_delete_btn:
                appBannerLayout.setVisibility(View.GONE);
                // The deleted flag is a static on the application class, so it outlives this
                // activity and is read on each resume.
                OneYearApplication.appBannerDeleted = true;
                break;

        }
    }

    /**
     * 登录页面
     */
    private void startLogin() {
        // Unlike toLogin, this keeps the back stack, the stored login flag and the cookie, and
        // only swaps in the login fragment with the bar hidden.
        LoginFragment loginFragment = new LoginFragment();
        replaceFragment(loginFragment);
        setTabhostBottomlayoutVisible(false);
    }

    /**
     * 当显示内容碎片的时候就隐藏Tabhost底部Layout，反之则显示底部Layout
     */
    public void setTabhostBottomlayoutVisible(boolean isShow) {
        // The null check covers calls made before initView has found the bar. Besides visibility,
        // this resets the tab highlight from the current fragment: settings maps to the plain
        // state 1, and the settings sub-pages map to state 2.
        if (tabhostBottomlayout != null) {
            BaseFragment fragment = getFragment();
            if (fragment instanceof SettingFragment) {
                setTabSelected(1);
            }
            if (fragment instanceof ProblemFragment || fragment instanceof CheckUpdateFragment
                    || fragment instanceof FeedBackFragment) {
                setTabSelected(2);
            }

            if (isShow) {
                tabhostBottomlayout.setVisibility(View.VISIBLE);
                ivQiPao.setVisibility(View.VISIBLE);

            } else {
                tabhostBottomlayout.setVisibility(View.GONE);
                ivQiPao.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is always consumed (ret stays true). On the personal page, or with no fragment, it
        // goes to the double-press exit; otherwise it removes the top fragment. Other keys get the
        // default handling, and the home branch also sets homeKeyPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseFragment fragement = getFragment();
            if (fragement != null) {

            	if (fragement instanceof MyPageFragment) {
            		exit();
            	} else {
            		removeSingleFragment();
            	}
                
            } else {
                exit();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            homeKeyPressed = true;
            ret = super.onKeyDown(keyCode, event);
        } else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }

    /**
     * 状态栏退出
     */
    private void exit() {
        // Exit needs two back presses within 2000 ms: a press at t shows the toast and stores t; a
        // second press at t+1500 exits, while one at t+2500 shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - clickTime > 2 * 1000) {
            CommonUtils.showToastMessage(this, getResources()
                    .getString(R.string.tab_host_login_out_toast));
            clickTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().AppExit(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its code, first resets the tab highlight to the plain state.
        setTabSelected(1);
        if (data != null) {
            // Only a result that carries data updates the shared static flag; a null Intent leaves
            // its previous value.
            isFromCreatActivity = data.getBooleanExtra("isFromCreatActivity", false);
        }
        switch (resultCode) {
            // RESULT_CANCELED is 0 and IS_NOT_LOGIN is 1; any other code changes nothing beyond
            // the tab state and the flag.
            case RESULT_CANCELED:
                removeALlFragmentInBackStack();
                break;
            case IS_NOT_LOGIN:
                CommonUtils.showToastMessage(this,
                        getResources().getString(R.string.tab_host_please_login));
                startLogin();
                System.out.println(isFromCreatActivity);
                break;
        }
    }

    /**
     * Works as a logout plus login prompt: it clears the stored login flag and the cookie so later
     * checks see a logged-out user, empties the back stack, hides the tabs and shows the login
     * fragment.
     */
    @Override
    public void toLogin() {
        setTabSelected(1);
        /**
         * 当从个人也面返回后需要修改登陆状态
         */
        PreferencesUtils.saveBooleanToSP(this, false);
        // 清空cookie
        PreferencesUtils.setRequestCookie(this, null);
        removeALlFragmentInBackStack();
        CommonUtils.showToastMessage(this,
                getResources().getString(R.string.tab_host_login_back));
        setTabVisiable(false);
        LoginFragment loginFragment = new LoginFragment();
        replaceFragment(loginFragment);
    }

    /**
     * 控制底部的Tab中的button的颜色 每个页面显示的时候，都可以首先调用这个方法
     */
    private void setTabSelected(int position) {
        // 0 highlights the personal tab, 1 is the plain state and 2 the settings state; any other
        // value leaves the buttons unchanged.
        switch (position) {
            case 0: // 个人头像那个
                mySpaceBtn.setBackgroundResource(R.drawable.my_page_bottom_select_btn);
                createBtn.setBackgroundResource(R.drawable.create_bottom_normal_btn);
                settingsBtn.setBackgroundResource(R.drawable.setting_bottom_normal_btn);
                break;

            case 1: // 用户按钮，未点击时
                mySpaceBtn.setBackgroundResource(R.drawable.welcome_btn_user);
                createBtn.setBackgroundResource(R.drawable.welcome_btn_do);
                settingsBtn.setBackgroundResource(R.drawable.welcome_btn_setting);
                break;
            case 2: // 设置按钮选中时
                mySpaceBtn.setBackgroundResource(R.drawable.setting_select_user_btn);
                createBtn.setBackgroundResource(R.drawable.welcome_select);
                settingsBtn.setBackgroundResource(R.drawable.setting_select);
                break;
        }
    }

    /**
     * 获取当前用户登录状态
     */
    private void checkLoginStatusAndGoToMyPage() {
        // doInBackground writes the json field and onPostExecute reads it on the main thread.
        // IS_LOGIN here only means some body came back; the server's code field then decides.
        // Success opens the personal page, while any other code logs the user out through toLogin.
        // No body, or an exception during the request, ends in the network-failure dialog.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            private String json;

            protected void onPreExecute() {
                ProgressHelper.getInstance().show(TabHostActivity.this,
                        getString(R.string.myspace_loading_dote));
            };

            @Override
            protected Integer doInBackground(Void... arg0) {
                // Starts as IS_NOT_LOGIN so an exception during the request is reported as a
                // network failure.
                Integer status = IS_NOT_LOGIN;
                try {
                    CookieHttpUtils httpUtils = new CookieHttpUtils();
                    json = httpUtils.doGet("https://api.vendor.example/v1/user/login/status", null, "utf-8",
                            TabHostActivity.this);
                    Log.d(TAG, "API:https://api.vendor.example/v1/user/login/status");
                    Log.d(TAG, "result_json:" + json);
                    if (json != null) {
                        status = IS_LOGIN;
                    } else {
                        status = IS_NOT_LOGIN;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getLoginStatus() doInBackground error", e);
                }
                return status;
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    switch (result) {
                        case IS_LOGIN:
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String statusCodes = jsonObject.getString("code");
                                // The code is compared as a string and must equal
                                // REQUEST_RESULTCODE_SUCCESS exactly.
                                if (!statusCodes.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                    ProgressHelper.getInstance().cancel(TabHostActivity.this);
                                    toLogin();
                                } else {
                                    goToMyPage();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or has no "code", ends like a failed
                                // request: no page change, the network-failure dialog.
                                Log.e(TAG, "JSON-Error", e);
                                ProgressHelper.getInstance().cancel(TabHostActivity.this);
                                CommonUtils.showDialogMessage(TabHostActivity.this,
                                        getString(R.string.network_fail));
                            }

                            break;

                        case IS_NOT_LOGIN:
                            ProgressHelper.getInstance().cancel(TabHostActivity.this);

                            CommonUtils.showDialogMessage(TabHostActivity.this,
                                    getString(R.string.network_fail));
                            break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getLoginStatus onPostExecute error", e);
                }

            }

        };
        task.execute();
    }

    /**
     * 切换到个人中心页面
     */
    private void goToMyPage() {
        // Highlights the personal tab and clears the back stack, so the personal page sits alone
        // and a back press on it goes to the double-press exit.
        setTabSelected(0);
        removeALlFragmentInBackStack();
        MyPageFragment myPageFragment = new MyPageFragment();

        replaceFragment(myPageFragment);
    }

    /**
     * 从服务器上检测是不是有新的版本更新
     * 
     * @param versionNum
     * @param deviceType
     */
    private void checkVersion(final int versionNum, final int deviceType) {
        // When offline, no task runs and the network-failure dialog shows at once.
        if (CommonUtils.isNetworkAvailable(TabHostActivity.this)) {
            AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {

                private String json;

                protected void onPreExecute() {
                    ProgressHelper.getInstance().show(TabHostActivity.this,
                            getString(R.string.check_update_load));
                };

                @Override
                protected Boolean doInBackground(Integer... arg0) {
                    boolean flag = false;
                    try {
                        CookieHttpUtils httpUtils = new CookieHttpUtils();
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The execute arguments are positional: index 0 is the version number and
                        // index 1 the device type, matching the order passed to task.execute.
                        params.put("versionNum", "" + arg0[0]);
                        params.put("deviceType", "" + arg0[1]);
                        params.put("marketId", marketId);
                        json = httpUtils.doGet("https://api.vendor.example/v1/version/check", params, "UTF-8",
                                TabHostActivity.this);
                        Log.d(TAG, "API:https://api.vendor.example/v1/version/check");
                        Log.d(TAG, "return_json:" + json);
                        if (json != null) {
                            flag = true;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "checkVersion", e);
                    }
                    return flag;
                }

                @Override
                protected void onPostExecute(Boolean result) {

                    try {
                        // The progress dialog is closed before any branch is taken.
                        ProgressHelper.getInstance().cancel(TabHostActivity.this);
                        if (result) {

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String statusCodes = jsonObject.getString(CommonConst.APK_UPDATE_STATUS_CODE);
                                // The message field is read before the code is checked, so a body
                                // without it throws JSONException, which is only logged, even on a
                                // no-update reply.
                                String message = jsonObject.getString(CommonConst.APK_UPDATE_CONTENT);
                                // No update: nothing is shown. Update available: a toast, then an
                                // update dialog fed with the version string and download address
                                // from the nested result object. Any other code: the server's
                                // message in a dialog.
                                if (statusCodes.equals(REQUEST_RESULTCODE_NO_UPDATE)) {
                                    // do nothing
                                } else if (statusCodes.equals(REQUEST_RESULTCODE_HAVE_UPDATE)) {
                                    JSONObject resultJson = jsonObject.getJSONObject(CommonConst.APK_RESULT);
                                    CommonUtils.showToastMessage(TabHostActivity.this,
                                            getString(R.string.check_update_yes));
                                    String content = resultJson.getString(CommonConst.APK_VERSION_CODE);
                                    String apkUrl = resultJson.getString(CommonConst.APK_DOWNLOAD_URL);

                                    showDialog(content, apkUrl);
                                } else {
                                    CommonUtils.showDialogMessage(TabHostActivity.this, message);
                                }

                            } catch (JSONException e) {
                                Log.e(TAG, "checkupdate_json error", e);
                            }

                        } else {

                            // Reached when no body came back or the request threw.
                            CommonUtils.showDialogMessage(TabHostActivity.this,
                                    getString(R.string.check_update_error));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "checkVersion", e);
                    }
                };

            };
            task.execute(versionNum, deviceType);
        } else {

            CommonUtils.showDialogMessage(this, getString(R.string.network_fail));
        }
    }

    /**
     * Passes both values as fragment arguments, which the fragment manager keeps across
     * re-creation; the dialog is shown with no tag.
     */
    public void showDialog(String content, String apkUrl) {
        UpdateDialog d = new UpdateDialog();
        Bundle args = new Bundle();
        args.putString(CommonConst.APK_UPDATE_CONTENT, content);
        args.putString(CommonConst.APK_DOWNLOAD_URL, apkUrl);
        d.setArguments(args);
        d.show(getSupportFragmentManager(), null);
    }

    /**
     * Builds a notification whose tap starts DownloadService with the download address. Request
     * code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras, and
     * notification id 0 replaces any earlier one. FLAG_AUTO_CANCEL removes it when tapped, and the
     * plain assignment replaces any flags the builder set.
     */
    @SuppressLint("NewApi")
    public void showNotification(String content, String apkUrl) {
        Intent myIntent = new Intent(TabHostActivity.this, DownloadService.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra(CommonConst.APK_DOWNLOAD_URL, apkUrl);
        PendingIntent pendingIntent = PendingIntent.getService(TabHostActivity.this, 0, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int smallIconId = getApplicationInfo().icon;

        Notification noti = new NotificationCompat.Builder(TabHostActivity.this)
                .setTicker(getString(R.string.check_update_yes))
                .setContentTitle(getString(R.string.check_update_yes))
                .setContentText(content)
                .setSmallIcon(smallIconId)
                .setContentIntent(pendingIntent)
                .build();
        noti.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNM.notify(0, noti);
    }

    /**
     * 第一次安装后，如果是设置为360，安卓，91，豌豆荚版本，统计渠道号
     */
    private void recordAppChannelIntoBaiduStatistics() {
        // marketId is a string from APIValue parsed to an int, so a non-numeric value throws. Only
        // ids 2 to 5 record a channel name; any other id records nothing.
        int marketId = Integer.valueOf(APIValue.marketId);

        switch (marketId) {
            case 2:
                StatService.setAppChannel(this, "安卓市场", true);
                Log.d(CommonConst.BAIDU_STATISTIC_TAG, "setAppChannel 安卓市场");
                break;
            case 3:
                StatService.setAppChannel(this, "91市场", true);
                Log.d(CommonConst.BAIDU_STATISTIC_TAG, "setAppChannel 91市场");
                break;
            case 4:
                StatService.setAppChannel(this, "豌豆荚", true);
                Log.d(CommonConst.BAIDU_STATISTIC_TAG, "setAppChannel 豌豆荚");
                break;
            case 5:
                StatService.setAppChannel(this, "360市场", true);
                Log.d(CommonConst.BAIDU_STATISTIC_TAG, "setAppChannel 360市场");
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag goes into the same bundle that onCreate reads when the activity is re-created.
        outState.putBoolean("isFirstInit", isFirstInit);
    }
    
    /**
     * Values of the reason extra sent with ACTION_CLOSE_SYSTEM_DIALOGS; only the home-key value
     * changes state.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    /**
     * Replaced on each resume and not cleared on unregister, so the null check in
     * unregisterHomeKeyReceiver only matters before the first resume.
     */
    private HomeWatcherReceiver mHomeKeyReceiver = null;
    
    /**
     * A non-static inner class so it can set the activity's homeKeyPressed; the other reasons are
     * only logged.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
    	  
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Log.i(TAG, "reason: " + reason);

                // equals is called on the constant, so a missing reason extra simply matches
                // nothing.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // 短按Home键
                    Log.i(TAG, "homekey");
                    homeKeyPressed = true;
                }
                else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // 长按Home键 或者 activity切换键
                    Log.i(TAG, "long press home key or activity switch");

                }
                else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // 锁屏
                    Log.i(TAG, "lock");

                }
                else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    // samsung 长按Home键
                    Log.i(TAG, "assist");

                }
            }
        }
  
    }
    
    /**
     * Registered on the activity context in onResume and removed in onPause, so broadcasts arrive
     * only while the activity is resumed.
     */
    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }
}
