/*
 * Shows the frequently-asked-questions page from PROBLEM_URL in a WebView and sets the screen
 * title.
 */
package cn.com.norvivel.oneyear.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;

/**
 * 常见问题WebView
 */
public class ProblemFragment extends BaseFragment {
    private WebView webView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_problem, null);
        webView = (WebView) view.findViewById(R.id.wb_problem);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        // The page starts loading as soon as the layout is inflated, before the view is attached.
        webView.loadUrl(PROBLEM_URL);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set in onViewCreated, after onCreateView has returned the inflated layout.
        setTitleText(R.string.settings_problem);
    }
}
