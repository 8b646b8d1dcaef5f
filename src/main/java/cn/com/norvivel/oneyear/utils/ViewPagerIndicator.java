/*
 * A LinearLayout that paints a white bar one item wide over its children and slides it along with
 * a ViewPager. setViewPager registers a page listener that feeds scroll positions into scroll,
 * which stores them and redraws. dispatchDraw turns the stored position and offset into the bar's
 * left edge. The same callbacks are passed on to an optional PageChangeListener.
 */
package cn.com.norvivel.oneyear.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.norvivel.oneyear.R;

/**
 * 跟随 ViewPager 滑动的指示条，宽度为 1/item_count
 */
public class ViewPagerIndicator extends LinearLayout {

	/**
	 * 对外的页面变化回调
	 */
	public interface PageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private int mTabVisibleCount;
	/**
	 * Page index and fraction from the latest scroll callback; together they give the bar's
	 * position in item widths.
	 */
	private int mPosition;
	private float mOffset;
	private Paint mPaint;
	private PageChangeListener onPageChangeListener;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		mTabVisibleCount = a.getInt(R.styleable.ViewPagerIndicator_item_count, 3);
		a.recycle();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		// ViewGroups are marked as not drawing by default, and clearing the flag lets this view
		// draw.
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the bar sits on top of them.
		super.dispatchDraw(canvas);
		float tabWidth = getWidth() / (float) mTabVisibleCount;
		// For example, with width 300, three items, position 1 and offset 0.5: tabWidth is 100 and
		// left is 150, so the bar spans 150..250.
		float left = tabWidth * (mPosition + mOffset);
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), mPaint);
	}

	/**
	 * 指示条随页面滑动
	 */
	private void scroll(int position, float offset) {
		mPosition = position;
		mOffset = offset;
		invalidate();
	}

	/**
	 * 绑定 ViewPager 并显示第 pos 页
	 */
	public void setViewPager(ViewPager viewPager, int pos) {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The outer listener is read at each callback, so it may be set before or after
				// binding.
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Only scroll callbacks move the bar; onPageSelected merely forwards.
				scroll(position, positionOffset);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		viewPager.setCurrentItem(pos);
		// Places the bar at pos directly, without waiting for a scroll callback from
		// setCurrentItem.
		scroll(pos, 0);
	}

	public void setOnPageChangeListener(PageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}
}
