/*
 * A ViewPager subclass that adds only the two standard constructors, so it behaves exactly like
 * ViewPager and can be named in layouts.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 创作页的 ViewPager（内层 vp_cinema 能横向滑动时 ViewPager 先交给它）
 */
public class CreateViewPager extends ViewPager {

	public CreateViewPager(Context context) {
		super(context);
	}

	public CreateViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
