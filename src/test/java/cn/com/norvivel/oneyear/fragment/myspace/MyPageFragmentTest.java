/*
 * Checks the header and the two tabs of the personal space page against the stub server. It
 * verifies the user's name, the photo and film counts taken from server data, and a switch to the
 * photo tab with the underline moving. It then ends the session on the server, refreshes the
 * photos, and expects the saved login flag to be cleared and LoginFragment shown.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import static cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.fragment.register.LoginFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MyPageFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a TextView's text by id; the cast fails if the id names another kind of view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myPageShowsNameCountsAndTabsThenADeadSessionGoesToLogin() throws Exception {
        final TabHostActivity a = startLoggedIn(server);
        File photo = jpeg(tmp.getRoot(), "p", "red");
        server.addPhoto(MOBILE, "周岁照", photo, photo);
        server.addPhoto(MOBILE, "抓周", photo, photo);
        server.addFilm(MOBILE, "我的微电影", "一岁了", clip(tmp.getRoot(), "v"), photo, photo);

        MyPageFragment page = openMyPage(a);
        final View v = page.getView();
        // The name is asserted without waiting, while the counts come from the server and are
        // polled.
        assertEquals("小明", text(v, R.id.tv_user_name));
        waitUntil(() -> "2".equals(text(v, R.id.tv_photo_num)) && "1".equals(text(v, R.id.tv_mv_num)));

        ViewPager pager = (ViewPager) v.findViewById(R.id.id_vp_mypage);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, v.findViewById(R.id.v_line_left).getVisibility());
        v.findViewById(R.id.my_page_photo_rl).performClick();
        // Running the queued main-looper work lets the click's page change take effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, v.findViewById(R.id.v_line_right).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.v_line_left).getVisibility());

        // 服务器上的会话结束后，下拉刷新照片时回到登录页
        new CookieHttpUtils().doPost(APIValue.LOGIN_OUT, null, "utf-8", a);
        assertFalse(server.isLoggedIn(MOBILE));
        for (android.support.v4.app.Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof MyPhotoFragment) {
                ((MyPhotoFragment) f).onRefresh();
            }
        }
        // Advancing the looper by 3 s runs delayed work from the failed refresh before polling for
        // the login page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> a.getFragment() instanceof LoginFragment);
        // The saved login flag must be cleared too, not only the screen switched.
        assertFalse(PreferencesUtils.getBooleanFromSP(a));
        assertTrue(a.getFragment() instanceof LoginFragment);
    }
}
