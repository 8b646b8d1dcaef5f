/*
 * Container page that shows the two cinema template fragments in a ViewPager that is narrower than
 * the screen and centered, with the gap between pages derived from the leftover width. The pages
 * are children of this fragment's child FragmentManager. The parent layout is invalidated on every
 * scroll step, not only the pager.
 */
package cn.com.norvivel.oneyear.fragment.create;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 动感电影ViewpagerFragment
 */
public class CinemaViewpagerFragment extends BaseFragment {
	private RelativeLayout viewPagerParent;
	private ViewPager viewPager;
	private int screenWidth;
	private int viewPagerWidth;
	private List<Fragment> fragmentList;
	private FragmentPagerAdapter adapter;

	private static final String TAG = "CinemaViewpagerFragment";

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_cinema_fragment, null);
		initView(view);
		return view;
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 */
	private void initView(View view) {
		fragmentList = new ArrayList<Fragment>();
		// List order is page order: position 0 is CinemaOneFragment and 1 is CinemaTwoFragment,
		// and getItem returns these same instances.
		fragmentList.add(new CinemaOneFragment());
		fragmentList.add(new CinemaTwoFragment());
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		viewPagerWidth = getResources().getDrawable(R.drawable.create_video_bg1).getIntrinsicWidth();
		viewPagerParent = (RelativeLayout) view.findViewById(R.id.rl_view);
		viewPager = (ViewPager) view.findViewById(R.id.vp_cinema);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewPagerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Half the spare width on the left centers the pager; with a 1080 px screen and an 880 px
		// drawable, the margin is 100 and the page margin below is 50.
		params.leftMargin = (screenWidth - viewPagerWidth) / 2;
		viewPager.setLayoutParams(params);
		// 设置页卡间距
		viewPager.setPageMargin((screenWidth - viewPagerWidth) / 4);
		// getChildFragmentManager keeps the pages nested in this fragment, so they follow its
		// lifecycle rather than the activity's directly.
		adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};
		viewPager.setAdapter(adapter);
		// Keeps pages up to two positions from the current one, which with two pages holds both.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (viewPagerParent != null) {
					// Forces the parent to redraw on each scroll callback, so whatever it draws
					// around the narrower pager follows the pages.
					viewPagerParent.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

}
