/*
 * Settings screen: three rows open other fragments with the tab bar hidden, one row wipes
 * application data on a background task, and one button either opens login or, after a confirm
 * dialog, posts a logout request. The boolean from PreferencesUtils.getBooleanFromSP picks between
 * the two button modes, and a successful logout writes it back as false. The resources field is
 * filled in onCreateView and read later by the dialog and both tasks, so those paths assume the
 * view was created first. Each task shows a ProgressHelper dialog in onPreExecute and cancels it
 * in onPostExecute before reporting the outcome.
 */
package cn.com.norvivel.oneyear.fragment.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.fragment.register.LoginFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.DataCleanManager;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
@SuppressWarnings("deprecation")
public class SettingFragment extends BaseFragment{

	private static final String TAG = "SettingFragment";
	private RelativeLayout rlProblem;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlUpdate;
	private RelativeLayout rlClear;
	private Button btnLoginOrExit;
	/**
	 * Cached in onCreateView; showDialog, loginOut and dataClean read their strings from it, so
	 * none of them may run before the view exists.
	 */
	private Resources resources;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// Inflated with a null parent, so the root's layout parameters from the XML are not
			// applied; the lint warning for that is suppressed above.
			View view = inflater.inflate(R.layout.settings, null);
			resources = getResources();
			initView(view);
			return view;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(R.string.settings_page);
		setTitleLeftButtonInvisible();
	}
	
	private void initView(View view) {
		
		rlProblem = (RelativeLayout) view.findViewById(R.id.rl_problem);
		rlFeedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rlUpdate = (RelativeLayout) view.findViewById(R.id.rl_update);
		rlClear = (RelativeLayout) view.findViewById(R.id.rl_clear);
		btnLoginOrExit = (Button) view.findViewById(R.id.btn_login_or_exit);
		
		rlProblem.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlUpdate.setOnClickListener(this);
		rlClear.setOnClickListener(this);
		btnLoginOrExit.setOnClickListener(this);
		
		// The label is set only here, from the stored flag at view creation, and is not refreshed
		// while this view lives.
		if(PreferencesUtils.getBooleanFromSP(getActivity())){
			btnLoginOrExit.setText(R.string.login_out);
		}
		else{
			btnLoginOrExit.setText(R.string.login);
		}
	}

	@Override
		public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			/**
			 * 常见问题
			 */
			case R.id.rl_problem:
				// Each navigation row hides the tab bar first, then replaces the content with the
				// target fragment.
				mActivity.setTabVisiable(false);
				ProblemFragment problemFragment = new ProblemFragment();
				mActivity.replaceFragment(problemFragment);
				break;

			/**
			 * 用户反馈
			 */
			case R.id.rl_feedback:
				mActivity.setTabVisiable(false);
				FeedBackFragment feedBackFragment = new FeedBackFragment();
				mActivity.replaceFragment(feedBackFragment);
				break;

			/**
			 * 检查更新
			 */
			case R.id.rl_update:
				mActivity.setTabVisiable(false);
				CheckUpdateFragment checkUpdateFragment = new CheckUpdateFragment();
				mActivity.replaceFragment(checkUpdateFragment);
				break;

			/**
			 * 清除所有数据
			 */
			case R.id.rl_clear:
                // Starts at once, with no confirmation step.
                dataClean();
				break;
				
			/**
			 * 登录或退出登录
			 */
			case R.id.btn_login_or_exit:
				// The tab bar is hidden before either branch; cancelling the logout dialog shows
				// it again.
				mActivity.setTabVisiable(false);
				/**
				 * 未登录显示登录
				 * 否则显示退出登录
				 */
				if(PreferencesUtils.getBooleanFromSP(getActivity())){
					// The flag is read again at click time; true asks for confirmation before any
					// logout request is sent.
					showDialog();
				}
				else{					
					// The back stack is cleared through the activity before the login fragment is
					// put in place.
					mActivity.removeALlFragmentInBackStack();
					LoginFragment loginFragment=new LoginFragment();
					mActivity.replaceFragment(loginFragment);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 显示提示对话框
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(resources.getString(R.string.setting_loginout));
		builder.setNegativeButton(resources.getString(R.string.setting_loginout_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both this button and the cancel listener below show the tab bar again,
						// because onClick hid it before opening the dialog.
						mActivity.setTabVisiable(true);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mActivity.setTabVisiable(true);
					}
				});
		builder.setPositiveButton(resources.getString(R.string.setting_loginout_submit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm the tab bar stays hidden while the request runs.
						loginOut();
					}
				});
		builder.show();
	}

	/**
	 * 退出登录
	 */
	private void loginOut() {
		// The code field is written in doInBackground and read in onPostExecute, which AsyncTask
		// runs on the main thread after the background step ends.
		new AsyncTask< Void, Void, Integer>() {
			// 服务端返回的状态码
			private String code;

			@Override
			protected void onPreExecute() {
				ProgressHelper.getInstance().show(getActivity(), "Load...");
				
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					CookieHttpUtils httpUtils = new CookieHttpUtils();
					// Null params make doPost send an empty form body; a null result means a
					// non-200 status or a failed request.
					String resut=httpUtils.doPost("https://api.app.example/user/logout", null, "utf-8",getActivity());
					Log.d(TAG, "API:https://api.app.example/user/logout");  
					Log.d(TAG, "return_json:"+resut);
					// 获取服务端的东西
					if (resut == null) {
						return REQUEST_FAIL;
					}
					try {
						JSONObject jsonObject = new JSONObject(resut);
						code = jsonObject.getString("code");
					} catch (JSONException e) {
						Log.e(TAG, "JSONException", e);
					}
					// Success here only means a body arrived: if parsing fails or "code" is
					// missing, code stays null and onPostExecute shows the logout error toast.
					return REQUEST_SUCCESS;

				} catch (Exception e) {
					Log.e(TAG,"loginOut doInBackground error", e);
				}
				return REQUEST_FAIL;
			}


			@Override
			protected void onPostExecute(Integer result) {
				try {
					// Any exception in these UI steps is logged and swallowed, and the rest of the
					// branch does not run.
					ProgressHelper.getInstance().cancel(getActivity());
					switch (result) {
					case REQUEST_SUCCESS:
						// Called on the constant, so a null code simply fails the comparison.
						if(REQUEST_RESULTCODE_SUCCESS.equals(code)){
							// 退出登录成功
							PreferencesUtils.saveBooleanToSP(getActivity(), false);
							mActivity.removeALlFragmentInBackStack();
							CommonUtils.showToastMessage(getActivity(), resources.getString(R.string.setting_loginout_success));
							LoginFragment loginFragment = new LoginFragment();
							mActivity.replaceFragment(loginFragment);
							mActivity.setTabVisiable(false);
							PreferencesUtils.setRequestCookie(getActivity(),null);
						}else{
							CommonUtils.showToastMessage(getActivity(), resources.getString(R.string.setting_loginout_error));
						}
						break;
						
					case REQUEST_FAIL:
						// Network or status failures show a dialog instead of a toast.
						CommonUtils.showDialogMessage(getActivity(), resources.getString(R.string.setting_loginout_internet_error));
						break;
						
					default:
						break;
					}
				} catch (Exception e) {
					Log.e(TAG,"onPostExecute", e);
				}
			}
		}.execute();
	}

	/**
	 * 清除数据
     */
	public void dataClean() {
		new AsyncTask< Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				ProgressHelper.getInstance().show(getActivity(), resources.getString(R.string.setting_clear));
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Any exception turns into false and the error toast; a clean run returns
					// true.
					DataCleanManager.cleanApplicationData(getActivity());
				} catch (Exception e) {
					Log.e(TAG, "dataClean",e);
					return false;
				}
                return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					ProgressHelper.getInstance().cancel(getActivity());
					// doInBackground returns only the literals true or false, so unboxing here
					// never meets null.
					if(result){
						CommonUtils.showToastMessage(getActivity(),resources.getString(R.string.setting_clear_success));
					}else{
						CommonUtils.showToastMessage(getActivity(), resources.getString(R.string.setting_clear_error));
					}
				} catch (Exception e) {
					Log.e(TAG,"dataClean-onPostExecute", e);
				}
			}
		}.execute();
	}

}
