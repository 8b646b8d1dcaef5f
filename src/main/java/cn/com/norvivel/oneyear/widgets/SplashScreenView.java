/*
 * Builds the first-launch guide by inflating the splash layout into itself and giving a ViewPager
 * one full-bleed image for each entry of CommonConst.SPLASH_PICS. It also adds one dot per picture
 * to the dot row. Both the page-change listener and the constructor's final call go through
 * selectPage, which selects the matching dot and shows the start button only on the last page. The
 * caller's listener is attached to that button, so leaving the guide is up to the caller.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.utils.CommonConst;

/**
 * 第一次启动时的引导页：左右滑动的图片、圆点指示，最后一页显示“开始体验”按钮
 */
public class SplashScreenView extends RelativeLayout {

    private LinearLayout llPoint;
    private Button btStart;

    public SplashScreenView(Context context, View.OnClickListener startListener) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // attachToRoot true puts the layout's children directly under this RelativeLayout, so the
        // findViewById calls below search this view's own tree.
        LayoutInflater.from(context).inflate(R.layout.splash_screen, this, true);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        llPoint = (LinearLayout) findViewById(R.id.ll_point);
        btStart = (Button) findViewById(R.id.bt_start);
        btStart.setOnClickListener(startListener);

        final int[] pics = CommonConst.SPLASH_PICS;
        // One dot per picture keeps the dot row's child count equal to the page count, which
        // selectPage uses to find the last page.
        for (int i = 0; i < pics.length; i++) {
            ImageView point = new ImageView(context);
            point.setImageResource(R.drawable.splash_point);
            // Padding is in raw pixels, not dp.
            point.setPadding(8, 0, 8, 0);
            llPoint.addView(point);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its own ImageView, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(pics[position]);
                // The adapter adds each page to the container itself, and destroyItem removes it
                // again when the pager drops it.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        // onPageSelected does not fire for the first page, so this sets the first dot and the
        // button up front. With a single picture the button shows at once, since position 0 is
        // also the last page.
        selectPage(0);
    }

    private void selectPage(int position) {
        for (int i = 0; i < llPoint.getChildCount(); i++) {
            llPoint.getChildAt(i).setSelected(i == position);
        }
        // Example: with 4 pictures the button is visible only at position 3. With no pictures,
        // childCount - 1 is -1 and the button stays gone.
        btStart.setVisibility(position == llPoint.getChildCount() - 1 ? View.VISIBLE : View.GONE);
    }
}
