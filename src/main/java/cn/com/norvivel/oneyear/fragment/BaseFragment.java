/*
 * Base fragment for the app's screens. onAttach keeps the host as a BaseActivity. onCreate turns
 * on Baidu page statistics when this subclass's simple class name appears in the
 * FRAGMENTS_NEED_BAIDU_STATISTIC constant. onViewCreated looks up the optional title bar views by
 * ID and routes the back and camera buttons to onClick. Title setters must be called after
 * onViewCreated, because before then the fields are null and the null-checked setters do nothing.
 * onResume and onPause report to StatService only while the flag is set.
 */
package cn.com.norvivel.oneyear.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.BaseActivity;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.baidu.mobstat.StatService;

/**
 * 基类Fragment
 */
public class BaseFragment extends Fragment implements OnClickListener, APIValue, CommonConst {
	protected BaseActivity mActivity;
	private TextView title;
	private RelativeLayout titleLeftBtn;
	private RelativeLayout titleRightLayout;
	protected Button titleRightPhotoBtn;
	protected TextView titleRightTv;
	protected Button titleRightChangeBtn;
	protected Button titleRightFlashBtn;

	/**
	 * Set once in onCreate and read in onResume and onPause; it stays false for any class not
	 * named in the constant list.
	 */
	protected boolean baiduStatisticEnable = false;

	protected void setBaiduStatisticEnable(boolean isEnable) {
		baiduStatisticEnable = isEnable;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host extends BaseActivity, and onClick
		// relies on it to remove this fragment.
		mActivity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaiduStatisticEnable();
	}

	private void setBaiduStatisticEnable() {
		// Matches on getSimpleName of the runtime subclass, so a subclass is enabled only if its
		// exact short name is listed; the first match sets the flag and stops the loop.
		if (FRAGMENTS_NEED_BAIDU_STATISTIC != null && FRAGMENTS_NEED_BAIDU_STATISTIC.length > 0) {
			for (String fragmentName : FRAGMENTS_NEED_BAIDU_STATISTIC) {
				if (fragmentName.equals(this.getClass().getSimpleName())) {
					setBaiduStatisticEnable(true);
					return;
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		title = (TextView) view.findViewById(R.id.title_text);
		titleLeftBtn = (RelativeLayout) view.findViewById(R.id.title_left_back);
		titleRightLayout = (RelativeLayout) view.findViewById(R.id.title_right_layout);
		titleRightPhotoBtn = (Button) view.findViewById(R.id.title_right_cameraBtn);
		titleRightTv = (TextView) view.findViewById(R.id.title_right_textTv);
		titleRightFlashBtn=(Button)view.findViewById(R.id.title_right_flashBtn);
		titleRightChangeBtn=(Button)view.findViewById(R.id.title_right_changecameraBtn);
		// Layouts without a title bar leave these lookups null, so listeners are attached only to
		// views that were found.
		if (titleLeftBtn != null)
			titleLeftBtn.setOnClickListener(this);
		if (titleRightPhotoBtn != null)
			titleRightPhotoBtn.setOnClickListener(this);

	}

	public void setTitleText(int resid) {
		if (title != null)
			title.setText(resid);
	}

	public void setTitleColor(int color) {
		if (title != null)
			title.setTextColor(color);
	}

	public void setTitleLeftButtonInvisible() {
		if (titleLeftBtn != null)
			titleLeftBtn.setVisibility(View.INVISIBLE);
	}
	
	public void setTitleRightText(int resId){
		if(titleRightTv != null)
			titleRightTv.setText(resId);
	}
	/**
	 * 显示标题右边按钮
	 * 
	 * @param tag
	 *            按钮标志 ：0：相机； 1：文字； 2：闪光灯和切换相机
	 */
	public void setTitleRightButtonVisible(int tag){
		if(titleRightLayout != null){
			titleRightLayout.setVisibility(View.VISIBLE);
		}
		// Each branch needs its button to have been found in onViewCreated; any tag other than 0,
		// 1 or 2 shows only the container.
		if(tag == 0){
			titleRightPhotoBtn.setVisibility(View.VISIBLE);
		}else if(tag == 1){
			titleRightTv.setVisibility(View.VISIBLE);
		}else if(tag == 2){
			titleRightFlashBtn.setVisibility(View.VISIBLE);
			titleRightChangeBtn.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Subclasses call super.onClick first, so the back button still removes the fragment
		// through the host; other IDs are left to the subclass.
		case R.id.title_left_back:
			mActivity.removeSingleFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		if (baiduStatisticEnable) {
			StatService.onResume(this);
			Log.d(BAIDU_STATISTIC_TAG, this.getClass().getSimpleName() + ".onResume()");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (baiduStatisticEnable) {
			StatService.onPause(this);
			Log.d(BAIDU_STATISTIC_TAG, this.getClass().getSimpleName() + ".onPause()");
		}
		super.onPause();
	}
}
