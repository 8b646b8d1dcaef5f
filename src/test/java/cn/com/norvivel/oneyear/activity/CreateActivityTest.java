/*
 * Drives CreateActivity's three-page pager under Robolectric on a single activity, step after
 * step, so each check starts from the page the previous one left. Tab clicks must switch page,
 * title, bottom bar colour and share button together. A fake drag then checks the colour blend on
 * a tab icon, and back must start TabHostActivity without finishing.
 */
package cn.com.norvivel.oneyear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {

	/** 三页（电影页先显示），tab 点击切页，标题和颜色跟着变，滑动时图标渐变，返回到主界面 */
	@Test
	public void pagesTabsTitleSwipeAndBack() {
		CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().visible().get();
		// Runs main-thread work posted during setup before the pager's state is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.id_vp);
		TextView title = (TextView) activity.findViewById(R.id.title_text);
		View share = activity.findViewById(R.id.title_right_share);
		// Page 1 is the cinema page, so the pager starts in the middle of its three pages.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(activity.getString(R.string.create_cinema_title), title.getText().toString());

		activity.findViewById(R.id.id_indicator_one).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(activity.getString(R.string.create_camera_title), title.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.create_top_bottom_photo),
				((ColorDrawable) activity.findViewById(R.id.buttom_icon_ll).getBackground()).getColor());
		assertEquals(View.GONE, share.getVisibility());

		activity.findViewById(R.id.id_indicator_four).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(activity.getString(R.string.create_gift_title), title.getText().toString());
		assertEquals(View.VISIBLE, share.getVisibility());

		// 从电影页往礼物页拖四分之一：礼物 tab 的图标是 0.75 的灰（#909090）上叠 0.25 的深蓝（#1F4E79）
		activity.findViewById(R.id.id_indicator_three).performClick();
		// Lets the page change from the click settle so the drag starts from the cinema page.
		shadowOf(Looper.getMainLooper()).idle();
		pager.beginFakeDrag();
		// A negative drag of a quarter width moves toward the next page, gift, to an offset of
		// 0.25.
		pager.fakeDragBy(-pager.getWidth() / 4f);
		// Sampled before endFakeDrag, while the drag is held at a quarter.
		int giftTab = centerPixel(activity.findViewById(R.id.id_indicator_four));
		pager.endFakeDrag();
		// Expected blend: red 0.75·0x90 + 0.25·0x1F = 108 + 7.75 ≈ 116, and blue 0.75·0x90 +
		// 0.25·0x79 = 108 + 30.25 ≈ 138. The ranges leave room for rounding and antialiasing.
		assertTrue(Color.red(giftTab) > 100 && Color.red(giftTab) < 140);
		assertTrue(Color.blue(giftTab) > 125 && Color.blue(giftTab) < 150);

		activity.onBackPressed();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check.
		assertEquals(0, next.getIntExtra("is_login", -1));
		// Back starts the main screen without finishing this one.
		assertFalse(activity.isFinishing());
	}

	/** 画出 tab，取图标中心的颜色 */
	private int centerPixel(View tab) {
		// The tab must be laid out, since createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
		tab.draw(new Canvas(bitmap));
		// Reads 6 pixels above the tab's centre.
		return bitmap.getPixel(tab.getWidth() / 2, tab.getHeight() / 2 - 6);
	}
}
