/*
 * Builds the personal space page: a header with the nickname, two tabs with counts, and a
 * ViewPager whose page 0 is MyMVFragment and page 1 is MyPhotoFragment. Tab clicks set the pager's
 * page, and page changes restyle the tabs, so both routes end in setTabSelected. The child pages
 * run under getChildFragmentManager, which lets them reach this fragment through getParentFragment
 * to update the counts and to ask the host activity for a login.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

/**
 * 个人空间：用户名、成长微电影/成长照片两个标签及其数量，下方ViewPager分别显示MyMVFragment和MyPhotoFragment
 */
public class MyPageFragment extends BaseFragment {

    /**
     * 登录失效时回调宿主Activity跳转到登录页面
     */
    public interface MypageListener {
        void toLogin();
    }

    /**
     * Package-private so that child pages can call toLogin when the server rejects the session.
     */
    MypageListener mListener;

    private TextView userNameTv;
    private RelativeLayout mvLayout;
    private RelativeLayout photoLayout;
    private TextView mvTv;
    private TextView mvNumTv;
    private TextView photoTv;
    private TextView photoNumTv;
    private View lineLeft;
    private View lineRight;
    private ViewPager viewPager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MypageListener; otherwise this cast throws
        // ClassCastException while attaching.
        mListener = (MypageListener) activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // 检查登录状态时显示的进度框在这里关闭
        ProgressHelper.getInstance().cancel(getActivity());
        View view = inflater.inflate(R.layout.my_page, null);
        userNameTv = (TextView) view.findViewById(R.id.tv_user_name);
        mvLayout = (RelativeLayout) view.findViewById(R.id.my_page_mv_rl);
        photoLayout = (RelativeLayout) view.findViewById(R.id.my_page_photo_rl);
        mvTv = (TextView) view.findViewById(R.id.tv_mv);
        mvNumTv = (TextView) view.findViewById(R.id.tv_mv_num);
        photoTv = (TextView) view.findViewById(R.id.tv_photo);
        photoNumTv = (TextView) view.findViewById(R.id.tv_photo_num);
        lineLeft = view.findViewById(R.id.v_line_left);
        lineRight = view.findViewById(R.id.v_line_right);
        viewPager = (ViewPager) view.findViewById(R.id.id_vp_mypage);

        userNameTv.setText(PreferencesUtils.getNickName(getActivity()));
        // this is registered as the click listener, so clicks arrive in onClick below, which first
        // passes them to BaseFragment.
        mvLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);

        // FragmentPagerAdapter calls getItem only for a position whose fragment the child fragment
        // manager does not already hold, so each call creates a fresh page fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MyMVFragment() : new MyPhotoFragment();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setTabSelected(position);
            }
        });
        // The pager starts at page 0 without calling onPageSelected, so the first tab is styled by
        // hand.
        setTabSelected(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.my_page_mv_rl:
            viewPager.setCurrentItem(0);
            break;
        case R.id.my_page_photo_rl:
            viewPager.setCurrentItem(1);
            break;
        default:
            break;
        }
    }

    /**
     * 切换标签的文字颜色、数量背景和下划线
     * 
     * @param position 0：微电影；1：照片
     */
    private void setTabSelected(int position) {
        // Any position other than 0 is styled as the photo tab.
        boolean mv = position == 0;
        mvTv.setTextColor(getResources().getColor(
                mv ? R.color.mypage_mv_text_select : R.color.mypage_text_normal));
        photoTv.setTextColor(getResources().getColor(
                mv ? R.color.mypage_text_normal : R.color.mypage_photo_text_select));
        mvNumTv.setBackgroundResource(mv ? R.drawable.mv_num_select_bg : R.drawable.my_page_num_bg);
        photoNumTv.setBackgroundResource(mv ? R.drawable.my_page_num_bg : R.drawable.photo_num_select_bg);
        // INVISIBLE rather than GONE keeps each underline's space, so the tab row does not shift
        // when switching.
        lineLeft.setVisibility(mv ? View.VISIBLE : View.INVISIBLE);
        lineRight.setVisibility(mv ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Counts are passed as text; MyMVFragment builds them by string concatenation, e.g. "" + 12.
     */
    public void setPhotoNum(String num) {
        photoNumTv.setText(num);
    }

    public void setMVNum(String num) {
        mvNumTv.setText(num);
    }
}
