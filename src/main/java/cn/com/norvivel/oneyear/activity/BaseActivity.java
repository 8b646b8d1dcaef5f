/*
 * Base for screens that stack fragments into R.id.container. It mirrors the fragment back stack in
 * its own list, so the list's top entry can be read as the current fragment. Adding or replacing
 * pushes onto both the manager's back stack and the list, and removing pops both. Each change
 * refreshes the current fragment, which on a TabHostActivity also re-checks the download banner.
 * Lifecycle callbacks report resume and pause to Baidu statistics.
 */
package cn.com.norvivel.oneyear.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.fragment.myspace.MyPageFragment;
import cn.com.norvivel.oneyear.fragment.myspace.PhotoBigFragment;
import cn.com.norvivel.oneyear.fragment.register.LoginFragment;
import cn.com.norvivel.oneyear.fragment.settings.CheckUpdateFragment;
import cn.com.norvivel.oneyear.fragment.settings.FeedBackFragment;
import cn.com.norvivel.oneyear.fragment.settings.ProblemFragment;
import cn.com.norvivel.oneyear.fragment.settings.SettingFragment;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 界面布局统一管理
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Set in onCreate; adding, replacing or removing a fragment before that throws
     * NullPointerException.
     */
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    /**
     * 保存自己的fragment
     */
    private ArrayList<BaseFragment> fragmentsList;
    /**
     * Last element of fragmentsList, or null when the list is empty or not yet created.
     */
    private BaseFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = this.getSupportFragmentManager();
    }



    // 替换fragment
    public void replaceFragment(BaseFragment newFragment) {
        // The list is created lazily here, so the remove methods must tolerate a null list.
        if (fragmentsList == null) {
            fragmentsList = new ArrayList<BaseFragment>();
        }
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.container, newFragment);
        mFragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if state was already saved, but the change may be
        // lost if the activity is later recreated.
        mFragmentTransaction.commitAllowingStateLoss();
        fragmentsList.add(newFragment);
        setCurrentFragment();
    }

    // 添加fragment
    public void addFragment(BaseFragment newFragment) {
        if (fragmentsList == null) {
            fragmentsList = new ArrayList<BaseFragment>();
        }
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.add(R.id.container, newFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commitAllowingStateLoss();
        fragmentsList.add(newFragment);
        setCurrentFragment();
    }



    /**
     * 点击返回键退出当前的fragment
     */
    public void removeSingleFragment(){
        // The check runs before the list is popped, so it tests the fragment being closed. For
        // these types setTabVisiable shows the tab bar, and it casts to TabHostActivity, so other
        // subclasses must not reach it.
        if(fragment instanceof PhotoBigFragment
                ||fragment instanceof LoginFragment
                ||fragment instanceof SettingFragment
                ||fragment instanceof MyPageFragment
                ||fragment instanceof ProblemFragment
                ||fragment instanceof FeedBackFragment
                ||fragment instanceof CheckUpdateFragment){
            setTabVisiable(true);
        }
        if (fragmentsList!=null&&fragmentsList.size()>0) {
            fragmentsList.remove(fragmentsList.size() - 1);
        }
        setCurrentFragment();
        // Pops synchronously so the manager's stack matches the list that was just shortened; with
        // one pop per recorded push, the two stay in step.
        mFragmentManager.popBackStackImmediate();

    }

    public void removeALlFragmentInBackStack() {
        if (fragmentsList!=null) {
            fragmentsList.clear();
        }
        // The list is cleared first, so the current fragment becomes null and the banner check
        // runs before the pops take effect.
        setCurrentFragment();
        // With a null name it pops every entry, asynchronously.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 更新当前的显示的fragment
     */
    private void setCurrentFragment(){
        if(fragmentsList!=null&&fragmentsList.size()>0){
            fragment = fragmentsList.get(fragmentsList.size()-1);
        }else{
            fragment = null;
        }
        if(fragment != null ){
            Log.i(TAG,"current fragment:"+ fragment.toString());

        }else{
            Log.i(TAG, "点击了tab,加载新的一轮");
        }

        if(this instanceof TabHostActivity) {
            ((TabHostActivity) this).showAppDownloadBannerOrNot();
        }

    }

    /**
     * 改变tab显示还是隐藏，在消灭掉fragment时需要调节tabhost是否显示
     */
    public void setTabVisiable(boolean isVisible) {
        ((TabHostActivity)this).setTabhostBottomlayoutVisible(isVisible);
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * 百度统计代码
     */
    @Override
    protected void onResume() {
        // 在onResume中调用此方法
        StatService.onResume(this);
        // Statistics are reported before the superclass call, in both onResume and onPause.
        Log.d(CommonConst.BAIDU_STATISTIC_TAG, getLocalClassName() + ".onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        //在onPause中调用此方法
        StatService.onPause(this);
        Log.d(CommonConst.BAIDU_STATISTIC_TAG, getLocalClassName() + ".onPause()");
        super.onPause();
    }
}
