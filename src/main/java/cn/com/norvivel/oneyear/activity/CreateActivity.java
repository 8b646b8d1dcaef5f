/*
 * Hosts three creation pages in a swipeable pager, with matching bottom tabs, a title bar and an
 * optional share button. The parallel arrays color, fragmentColor and titleInt are indexed by page
 * position, which also indexes mTabContents and mTabIndicator: 0 camera, 1 cinema, 2 gift. Swipes
 * drive onPageScrolled to cross-fade the tab icons and onPageSelected to recolor and retitle the
 * screen, while taps on tabs jump straight to a page. Page 1 is shown first, and the share button
 * appears only on page 2.
 */
package cn.com.norvivel.oneyear.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.create.CameraViewpagerFragment;
import cn.com.norvivel.oneyear.fragment.create.CinemaViewpagerFragment;
import cn.com.norvivel.oneyear.fragment.create.GiftViewpagerFragment;
import cn.com.norvivel.oneyear.utils.ChangeColorIconWithTextView;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.ProgressHelper;
import cn.com.norvivel.oneyear.utils.ViewPagerIndicator;
import cn.com.norvivel.oneyear.widgets.CreateViewPager;
import cn.com.norvivel.oneyear.widgets.GiftShareDialog;

import java.util.ArrayList;
import java.util.List;

public class CreateActivity extends BaseActivity implements ViewPagerIndicator.PageChangeListener, View.OnClickListener, CommonConst {


    private ViewPagerIndicator mIndicator;
    private CreateViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Fragment instances handed out by the adapter; position i returns the same object each time.
     */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    /**
     * Tab views in pager order, filled by initTabIndicator.
     */
    private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();
    private RelativeLayout titleBar;
    private ImageView ivTitleBack, titleBarShare;
    private TextView title;
    private LinearLayout tab;
    private Resources resources;
    private RelativeLayout titleRightLayout;
    private RelativeLayout imgBack;

    // 顶部颜色
    private static int[] color = new int[]{
            R.color.create_top_bottom_photo,
            R.color.create_top_bottom_movie,
            R.color.create_top_bottom_share};


    // fragment背景颜色
    private static int[] fragmentColor = new int[]{
            R.color.create_fragment_photo,
            R.color.create_fragment_movie,
            R.color.create_fragment_share
    };

    // 顶部标题
    private static int[] titleInt = new int[]{
            R.string.create_camera_title,
            R.string.create_cinema_title,
            R.string.create_gift_title
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vp_indicator);
        // Registers this activity with AppManager before any view setup.
        AppManager.getAppManager().addActivity(this);
        resources = getResources();
        // initView must run before initDatas, which uses the pager, indicator and tab bar found
        // there.
        initView();
        initDatas();
    }

    private void initDatas() {
        mTabContents.add(new CameraViewpagerFragment());
        // 创作
        mTabContents.add(new CinemaViewpagerFragment());
        // 分享
        mTabContents.add(new GiftViewpagerFragment());
        // The adapter reads mTabContents live, so getCount is 3 after the three adds above.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }

        };
        initTabIndicator();
        mViewPager.setAdapter(mAdapter);
        // 默认显示创作
        mIndicator.setViewPager(mViewPager, 1);
        // The listener is set after setViewPager with position 1, and the starting colors below
        // are applied by hand to match page 1.
        mIndicator.setOnPageChangeListener(this);

        // 默认使用创作页的颜色
        mViewPager.setBackgroundColor(resources.getColor(fragmentColor[1]));
        setTabColor(resources.getColor(color[1]));
    }

    private void initTabIndicator() {
        // Views are added in the order one, three, four, so they land at indices 0, 1 and 2 to
        // match the pager positions.
        ChangeColorIconWithTextView one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
        ChangeColorIconWithTextView three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
        ChangeColorIconWithTextView four = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_four);

        mTabIndicator.add(one);
        mTabIndicator.add(three);
        mTabIndicator.add(four);

        one.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);

        // Only the middle tab is lit here, matching the default page 1.
        three.setIconAlpha(1.0f);
    }

    private void initView() {
        // title
        ivTitleBack = (ImageView) findViewById(R.id.iv_title_left);
        titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_layout);
        titleBarShare = (ImageView) findViewById(R.id.title_right_share);
        imgBack = (RelativeLayout) findViewById(R.id.title_left_back);
        title = (TextView) findViewById(R.id.title_text);
        titleBar = (RelativeLayout) findViewById(R.id.title_include);

        mViewPager = (CreateViewPager) findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        tab = (LinearLayout) findViewById(R.id.buttom_icon_ll);

        // title
        ivTitleBack.setImageResource(R.drawable.white_back);
        // The title bar, title text and share visibility are set for page 1 here, since the pager
        // starts on it.
        titleBar.setBackgroundColor(resources.getColor(color[1]));
        title.setText(titleInt[1]);
        title.setTextColor(resources.getColor(R.color.white));
        // 右上角分享默认隐藏
        titleRightLayout.setVisibility(View.GONE);
        titleBarShare.setVisibility(View.GONE);

        // The share icon and its layout take the same click action, so either one opens the
        // dialog.
        titleRightLayout.setOnClickListener(this);
        titleBarShare.setOnClickListener(this);
        imgBack.setOnClickListener(this);

    }

    /**
     * 重置其他的Tab
     */
    private void resetOtherTabs() {
        // Sets every tab's icon alpha to 0, before the caller lights exactly one.
        for (int i = 0; i < mTabIndicator.size(); i++) {
            mTabIndicator.get(i).setIconAlpha(0);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish this activity; instead it
        // opens TabHostActivity with is_login set to 0 and slides in from the left.
        Intent intent = new Intent(this, TabHostActivity.class);
        intent.putExtra("is_login", 0);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                this.onBackPressed();
                break;
            case R.id.title_right_layout:
            case R.id.title_right_share:
                // A new dialog is built on each tap.
                GiftShareDialog giftShareDialog = new GiftShareDialog(this, true);
                giftShareDialog.show();
                break;
            case R.id.id_indicator_one:
                // Each tab case dims all tabs, lights its own, sets share visibility and tab color
                // itself, and jumps without a scroll animation. This branch does not touch the
                // title bar, title text or pager background.
                resetOtherTabs();
                titleRightLayout.setVisibility(View.GONE);
                titleBarShare.setVisibility(View.GONE);
                mTabIndicator.get(0).setIconAlpha(1.0f);
                mViewPager.setCurrentItem(0, false);
                setTabColor(resources.getColor(color[0]));
                break;
            case R.id.id_indicator_three:
                resetOtherTabs();
                titleRightLayout.setVisibility(View.GONE);
                titleBarShare.setVisibility(View.GONE);
                mTabIndicator.get(1).setIconAlpha(1.0f);
                mViewPager.setCurrentItem(1, false);
                setTabColor(resources.getColor(color[1]));
                break;
            case R.id.id_indicator_four:
                resetOtherTabs();
                titleRightLayout.setVisibility(View.VISIBLE);
                titleBarShare.setVisibility(View.VISIBLE);
                mTabIndicator.get(2).setIconAlpha(1.0f);
                mViewPager.setCurrentItem(2, false);
                setTabColor(resources.getColor(color[2]));
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 滑动时按偏移量渐变左右两个tab的图标
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A positive offset means the pager sits between position and position + 1, which happens
        // only below the last page, so position + 1 is at most 2. Example: position 0 with offset
        // 0.25 gives tab 0 alpha 0.75 and tab 1 alpha 0.25.
        if (positionOffset > 0) {
            ChangeColorIconWithTextView left = mTabIndicator.get(position);
            ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);

            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);

        }

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes all three arrays, so it must be 0 to 2; a fourth page would need a
        // fourth entry in each.
        mViewPager.setBackgroundColor(resources.getColor(fragmentColor[position]));

        setTabColor(resources.getColor(color[position]));
        titleBar.setBackgroundColor(resources.getColor(color[position]));
        title.setText(titleInt[position]);
        if (position == 2) {
            titleRightLayout.setVisibility(View.VISIBLE);
            titleBarShare.setVisibility(View.VISIBLE);
        } else {
            titleRightLayout.setVisibility(View.GONE);
            titleBarShare.setVisibility(View.GONE);
        }
    }

    private void setTabColor(int mColor) {
        tab.setBackgroundColor(mColor);
    }

    @Override
    public void onResume() {
        // ProgressHelper is cancelled for this activity on each resume, before BaseActivity's
        // statistics reporting.
        ProgressHelper.getInstance().cancel(this);
        super.onResume();
    }

}
