/*
 * Shows the user agreement in a JavaScript-enabled WebView, loading the server copy when a network
 * is available and a bundled asset copy otherwise. initView must run before initDatas because it
 * assigns webView, and the progress dialog it opens is closed by the client's onPageFinished.
 */
package cn.com.norvivel.oneyear.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

/**
 * 用户协议WebView
 */
@SuppressLint("DefaultLocale")
public class UserAgreementFragment extends BaseFragment{
	private WebView webView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_agreement, null);
		initView(view);
		initDatas();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(R.string.user_agreement);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(View view) {
		// Shown before any load starts; only onPageFinished dismisses it.
		ProgressHelper.getInstance().show(getActivity(), "Load...");
		webView = (WebView) view.findViewById(R.id.wv_user_agreement);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
	}
	
	private void initDatas() {
		// Set before loadUrl so the first page's finish event reaches this client.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressHelper.getInstance().cancel(getActivity());
				}
		});
		// Uses CommonUtils for the network check, not CookieHttpUtils.isNetworkAvailable.
		if(CommonUtils.isNetworkAvailable(getActivity())){
			webView.loadUrl("https://api.app.example/resources/protocal.html");
		}else{
			webView.loadUrl("file:///android_asset/protocal.html");
		}
		webView.reload();
	}

}
