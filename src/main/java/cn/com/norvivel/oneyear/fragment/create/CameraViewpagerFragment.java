/*
 * Entry page for photo creation: tapping either image opens PhotosAllActivity when the stored
 * login flag is true. Otherwise it sets result IS_NOT_LOGIN with a TabHostActivity intent and
 * finishes the host activity. Only the do button adds the isFromCreatActivity extra.
 */
package cn.com.norvivel.oneyear.fragment.create;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.photos.activity.PhotosAllActivity;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

/**
 * 拍照ViewpagerFragment
 */
public class CameraViewpagerFragment extends BaseFragment {
	private ImageView iv_center, iv_do;
	/**
	 * Result code the calling activity receives when no login is stored.
	 */
	private static final int IS_NOT_LOGIN = 1;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so root layout attributes are not resolved against the
		// container; the inherited onViewCreated still runs afterwards on this view.
		View view = inflater.inflate(R.layout.viewpager_camera_fragment, null);
		initView(view);
		return view;
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 */
	private void initView(View view) {
		iv_center = (ImageView) view.findViewById(R.id.iv_center);
		iv_do = (ImageView) view.findViewById(R.id.imbtn_do);
		iv_center.setOnClickListener(this);
		iv_do.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean isLogin = PreferencesUtils.getBooleanFromSP(this.getActivity());
		// Called first so the base back-button handling still applies to this page.
		super.onClick(v);
		// One intent serves both buttons, and it is built even on the not-logged-in path.
		Intent mIntent = new Intent(getActivity(), PhotosAllActivity.class);
		switch (v.getId()) {
		case R.id.imbtn_do:
			if (isLogin) {
				startActivity(mIntent);
			} else {
				Intent intent = new Intent(getActivity(), TabHostActivity.class);
				intent.putExtra("isFromCreatActivity", true);
				getActivity().setResult(IS_NOT_LOGIN, intent);
				getActivity().finish();
			}
			break;
		case R.id.iv_center:
			if (isLogin) {
				startActivity(mIntent);
			} else {
				Intent intent = new Intent(getActivity(), TabHostActivity.class);
				getActivity().setResult(IS_NOT_LOGIN, intent);
				getActivity().finish();
			}
			break;
		}
	}

}
