/*
 * Tests the gift page of CreateActivity against the stub server from ServerRule. hub saves the
 * gift flag and builds the activity; when asked, it also registers a user, logs in through
 * CommonRequest, and saves the login flag and a cookie. tapGift presses the page's button. Logged
 * in with the flag, a GiftShareDialog appears, and the title share icon on the fourth tab opens it
 * too. Without the flag, a browser intent opens the gift page. Logged out, the activity finishes
 * with result 1.
 */
package cn.com.norvivel.oneyear.fragment.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.CreateActivity;
import cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport;
import cn.com.norvivel.oneyear.fragment.register.CommonRequest;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.widgets.GiftShareDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class GiftViewpagerFragmentTest {

	@Rule
	public ServerRule server = new ServerRule();

	private CreateActivity hub(boolean login, boolean gift) {
		PreferencesUtils.setApplyGift(RuntimeEnvironment.getApplication(), gift);
		CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
		if (login) {
			server.addUser("13800000009", "123456", "宝宝", "2015-06-01");
			// requestLogin takes the activity as its context, so login happens after building; a
			// null result means the stub server refused the user.
			assertNotNull(CommonRequest.requestLogin(activity, "13800000009", "123456"));
			PreferencesUtils.saveBooleanToSP(activity, true);
			PreferencesUtils.setRequestCookie(activity, "cookie");
		}
		return activity;
	}

	private void tapGift(CreateActivity activity) {
		// The gift fragment is found by type among the hub's fragments; if it is absent, no click
		// happens and the later waits fail.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof GiftViewpagerFragment) {
				f.getView().findViewById(R.id.imbtn_do).performClick();
			}
		}
	}

	/** 已登录且开通了赠送，弹出礼物分享；标题栏的分享图标也弹出它 */
	@Test
	public void loggedInWithGiftOpensShareDialog() throws Exception {
		CreateActivity activity = hub(true, true);
		tapGift(activity);
		// The dialog appears only after the request completes, so the test polls. Dismissing it
		// lets the later isShowing check prove that the share icon opened it again.
		MySpaceTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GiftShareDialog);
		ShadowDialog.getLatestDialog().dismiss();

		activity.findViewById(R.id.id_indicator_four).performClick();
		activity.findViewById(R.id.title_right_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GiftShareDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 已登录没开通：在浏览器里打开开通页 */
	@Test
	public void loggedInWithoutGiftOpensGiftPage() throws Exception {
		final CreateActivity activity = hub(true, false);
		tapGift(activity);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
		// next.
		MySpaceTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.service.example/gift", page.getDataString());
	}

	/** 未登录：创作页以结果 1 结束，回主界面去登录 */
	@Test
	public void notLoggedInReturnsToLogin() throws Exception {
		final CreateActivity activity = hub(false, true);
		tapGift(activity);
		MySpaceTestSupport.waitUntil(() -> activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isFromCreatActivity", false));
	}
}
