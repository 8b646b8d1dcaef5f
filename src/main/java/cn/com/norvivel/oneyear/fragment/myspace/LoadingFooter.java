/*
 * Holds the footer view shown under a list and switches its progress bar and text between three
 * states. setState keeps the state field and the views in step, and list code reads the state back
 * through getState to avoid starting duplicate loads.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;

/**
 * 列表底部的加载提示：Idle 不显示内容，Loading 显示进度与“加载中”，TheEnd 显示“没有更多了”
 */
public class LoadingFooter {

    protected View mLoadingFooter;
    protected ProgressBar mProgress;
    protected TextView mLoadingText;
    protected State mState = State.Idle;

    public static enum State {
        Idle, TheEnd, Loading
    }

    public LoadingFooter(Context context) {
        // The footer is inflated without a parent, so the list that receives it through
        // addFooterView supplies the layout params.
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        mProgress = (ProgressBar) mLoadingFooter.findViewById(R.id.pb_load);
        mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.tv_tip);
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    /**
     * 延时设置状态
     */
    public void setState(final State status, long delay) {
        // The change is posted to the footer view's own queue, so it runs on the UI thread, and
        // getState keeps returning the old state until the delay ends.
        mLoadingFooter.postDelayed(new Runnable() {

            @Override
            public void run() {
                setState(status);
            }
        }, delay);
    }

    public void setState(State status) {
        mState = status;
        switch (status) {
        case Loading:
            mProgress.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            mLoadingText.setText(R.string.myspace_loading);
            break;
        case TheEnd:
            mProgress.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.VISIBLE);
            mLoadingText.setText(R.string.myspace_no_more);
            break;
        // Idle lands here: both views are GONE, so the footer shows no content.
        default:
            mProgress.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            break;
        }
    }
}
